/*
 * Drives FacebookActivity and FacebookActivityKindle under Robolectric and checks their jobs other
 * than billing: the billing bind at launch, alarms that post a notification and reopen the game
 * with a texture-reload flag, the push dialog, a wake lock tied to resume and pause, package and
 * device queries, and sharing intents. Each test starts from UnityHost.resetStatics because the
 * activities keep their state in static fields. It then launches through UnityHost and reads the
 * results from Robolectric's shadows of the system services. Most tests run both activities and
 * expect the same answer from each. Anything posted to the main looper happens only after
 * UnityHost.idle.
 */
package com.evviza.goldfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.android.vending.billing.StandInBillingService;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class ActivityJobsTest {
	/**
	 * The action AlarmReceiver acts on; one test sends it without the message extra to show that
	 * the action alone posts nothing.
	 */
	private static final String ALARM_ACTION = "com.evviza.goldfish.AlarmReceiver.BONUSGF";
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Runs before every test so that a reload flag, wake lock, cached SMS answer or listener left
	 * by an earlier test cannot change this one's outcome.
	 */
	@Before
	public void resetStatics() {
		UnityHost.resetStatics();
	}

	@Test
	public void launcherStartsFacebookActivityWhichBindsBilling() {
		// The manifest's launcher activity must be FacebookActivity, because UnityHost.launch
		// builds its activity from this intent.
		assertEquals(FacebookActivity.class.getName(), UnityHost.launcherIntent().getComponent().getClassName());
		StandInBillingService store = new StandInBillingService(app);
		UnityHost.launch(store);
		// assertSame expects the billing connection to keep, in the static mService, the very
		// binder registered for the bind intent.
		assertSame(store, FacebookActivity.mService);
		// A launch without an alarm extra leaves the reload flag off.
		assertFalse(FacebookActivity.getNeedReloadTextures());
	}

	@Test
	public void alarmPostsNotificationThatReopensWithReload() throws Exception {
		FacebookActivity act = UnityHost.launch(null).get();
		FacebookActivityKindle kindle = Robolectric.setupActivity(FacebookActivityKindle.class);
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		// queueAlarm takes seconds: 60 gives a trigger 60000 ms after now, and the 1000 ms delta
		// allows for the time the test itself takes.
		act.queueAlarm(60, "Bonus ready", act);
		assertEquals(System.currentTimeMillis() + 60000, alarms.peekNextScheduledAlarm().triggerAtTime, 1000);
		// Both copies share the request code, so the later alarm replaces the earlier one.
		kindle.queueAlarm(120, "Kindle bonus", kindle);
		// Only one alarm remains, so the Kindle call replaced the first alarm rather than adding a
		// second.
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(System.currentTimeMillis() + 120000, alarm.triggerAtTime, 1000);

		// Firing the PendingIntent broadcasts to AlarmReceiver, and idling the main looper
		// delivers it before the notification is read.
		alarm.operation.send();
		UnityHost.idle();
		// The receiver is expected to post under ID 54321 with the alarm's message as its text;
		// here that is the Kindle text, since that alarm won.
		Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(54321);
		assertEquals("Kindle bonus", notification.extras.getString(Notification.EXTRA_TEXT));
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		// The tap reopens FacebookActivity even though FacebookActivityKindle queued the alarm.
		assertEquals(FacebookActivity.class.getName(), tap.getComponent().getClassName());
		Robolectric.buildActivity(FacebookActivity.class, tap).setup();
		// Starting the activity with the tap intent sets the static reload flag, which stays set
		// until resetNeedReloadTextures clears it.
		assertTrue(FacebookActivity.getNeedReloadTextures());
		FacebookActivity.resetNeedReloadTextures();
		assertFalse(FacebookActivity.getNeedReloadTextures());
	}

	@Test
	public void reloadIsFlaggedOnlyForAnAlarmWithItsMessage() {
		AlarmReceiver receiver = new AlarmReceiver();
		// Two intents must both post nothing: one with the message but another action, and one
		// with the right action but no message.
		receiver.onReceive(app, new Intent("com.evviza.goldfish.OTHER").putExtra("alarm_message", "Bonus ready"));
		receiver.onReceive(app, new Intent(ALARM_ACTION));
		assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());

		// An alarmmessage extra whose value differs from what the alarm's tap intent carries must
		// not set the reload flag.
		Robolectric.buildActivity(FacebookActivity.class, new Intent(app, FacebookActivity.class).putExtra("alarmmessage", "OTHER")).setup();
		assertFalse(FacebookActivity.getNeedReloadTextures());
	}

	@Test
	public void pushScreenShowsMessageAndEitherButtonClosesIt() {
		// Each pass builds a new LocalPushActivity, so each button is tried on a fresh dialog.
		for (int button : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
			Intent intent = new Intent(app, LocalPushActivity.class).putExtra("alarm_message", "Bonus ready");
			LocalPushActivity screen = Robolectric.buildActivity(LocalPushActivity.class, intent).setup().get();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Bonus ready", shadowOf(dialog).getMessage());
			dialog.getButton(button).performClick();
			// The click's effect is posted to the main looper, so the looper must be idled before
			// isFinishing turns true.
			UnityHost.idle();
			assertTrue(screen.isFinishing());
		}
	}

	@Test
	public void wakeLockIsHeldOnlyWhileResumed() {
		ActivityController<FacebookActivity> play = UnityHost.launch(null);
		// aquirePartialWakeLock only creates the lock: the activity is already resumed, yet the
		// lock is not held until the next resume.
		FacebookActivity.aquirePartialWakeLock(play.get());
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertFalse(lock.isHeld());
		play.pause().resume();
		assertTrue(lock.isHeld());
		play.pause();
		assertFalse(lock.isHeld());
		play.resume();
		// Releasing while resumed drops the lock and clears the static wl, so a later resume has
		// nothing to acquire.
		FacebookActivity.releasePartialWakeLock(play.get());
		assertFalse(lock.isHeld());
		assertNull(FacebookActivity.wl);

		// FacebookActivityKindle keeps its own static wl, so its lock goes through the same cycle
		// separately.
		ActivityController<FacebookActivityKindle> kindle = Robolectric.buildActivity(FacebookActivityKindle.class).setup();
		FacebookActivityKindle.aquirePartialWakeLock(kindle.get());
		lock = ShadowPowerManager.getLatestWakeLock();
		kindle.pause().resume();
		assertTrue(lock.isHeld());
		kindle.pause();
		assertFalse(lock.isHeld());
		kindle.resume();
		FacebookActivityKindle.releasePartialWakeLock(kindle.get());
		assertFalse(lock.isHeld());
		assertNull(FacebookActivityKindle.wl);
	}

	@Test
	public void bundleVersionAndHashKeyComeFromThePackage() throws Exception {
		FacebookActivity act = UnityHost.launch(null).get();
		FacebookActivityKindle kindle = Robolectric.setupActivity(FacebookActivityKindle.class);
		// Gives the package one signature whose bytes are 10, 11 and 12, the same bytes the
		// expected hash key is built from.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { new Signature("0a0b0c") };
		// The expected key is the Base64 of the SHA-1 of those bytes followed by a newline: the
		// 20-byte digest gives 28 Base64 characters and then the line break.
		String hashKey = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(new byte[] { 10, 11, 12 })) + "\n";

		assertEquals("1.0", FacebookActivity.getBundleVersion(act));
		assertEquals("1.0", FacebookActivityKindle.getBundleVersion(kindle));
		assertEquals(hashKey, FacebookActivity.getHashKey(act));
		assertEquals(hashKey, FacebookActivityKindle.getHashKey(kindle));
		// With a null context both methods fall back: getBundleVersion gives "1.00" and getHashKey
		// an empty string.
		assertEquals("1.00", FacebookActivity.getBundleVersion(null));
		assertEquals("", FacebookActivityKindle.getHashKey(null));
	}

	@Test
	public void deviceTagHasTwelveFieldsFromAndroidIdAndImei() throws Exception {
		FacebookActivity act = UnityHost.launch(null).get();
		FacebookActivityKindle kindle = Robolectric.setupActivity(FacebookActivityKindle.class);
		// The mixed case and punctuation in these IDs show which tag fields are reduced or recased
		// and which are kept raw.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1B2c3");
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("35-12ab x");
		// The twelve fields, in order: the MD5 of the device ID reduced to "3512AB" with the key
		// appended; the raw Android ID; the SHA-1, MD5 and SHA-256 of the upper- and lower-case
		// Android ID; then the raw device ID and its MD5, SHA-1 and SHA-256.
		String tag = String.join(",", Arrays.asList(hash("MD5", "3512ABkey"), "a1B2c3",
				hash("SHA-1", "A1B2C3"), hash("SHA-1", "a1b2c3"), hash("MD5", "A1B2C3"), hash("MD5", "a1b2c3"),
				hash("SHA-256", "A1B2C3"), hash("SHA-256", "a1b2c3"),
				"35-12ab x", hash("MD5", "35-12ab x"), hash("SHA-1", "35-12ab x"), hash("SHA-256", "35-12ab x")));

		assertEquals(tag, FacebookActivity.getAndroidSUtag(act, "key"));
		assertEquals(tag, FacebookActivityKindle.getAndroidSUtag(kindle, "key"));
	}

	@Test
	public void sharingStartsViewMailAndSmsIntents() {
		FacebookActivity act = UnityHost.launch(null).get();
		FacebookActivityKindle kindle = Robolectric.setupActivity(FacebookActivityKindle.class);
		// Each call starts one activity, and the loops below take them back in the order started,
		// FacebookActivity's first.
		act.launchURL("https://example.com/goldfish");
		kindle.launchURL("https://example.com/goldfish");
		for (int i = 0; i < 2; i++) {
			Intent view = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(Uri.parse("https://example.com/goldfish"), view.getData());
		}
		act.emailAppToFriend("Come and play", "Gold Fish");
		kindle.emailAppToFriend("Come and play", "Gold Fish");
		for (int i = 0; i < 2; i++) {
			// The started intent is a chooser carrying the ACTION_SEND intent in EXTRA_INTENT; the
			// first argument becomes the body and the second the subject.
			Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, mail.getAction());
			assertEquals("Gold Fish", mail.getStringExtra(Intent.EXTRA_SUBJECT));
			assertEquals("Come and play", mail.getStringExtra(Intent.EXTRA_TEXT));
		}
		act.textAppToFriend("Come and play");
		kindle.textAppToFriend("Come and play");
		for (int i = 0; i < 2; i++) {
			Intent sms = shadowOf(app).getNextStartedActivity();
			assertEquals("vnd.android-dir/mms-sms", sms.getType());
			assertEquals("Come and play", sms.getStringExtra("sms_body"));
		}
	}

	@Test
	public void canTextOnlyWithAnSmsAppAndKeepsTheFirstAnswer() {
		FacebookActivity act = UnityHost.launch(null).get();
		FacebookActivityKindle kindle = Robolectric.setupActivity(FacebookActivityKindle.class);
		// The first answer is cached through the static bCheckedForSMS, and with no app for the
		// SMS type that answer is false.
		assertFalse(act.canTextAppToFriend());
		ResolveInfo smsApp = new ResolveInfo();
		smsApp.activityInfo = new ActivityInfo();
		smsApp.activityInfo.packageName = "com.example.sms";
		smsApp.activityInfo.name = "Compose";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW).setType("vnd.android-dir/mms-sms"), smsApp);
		// The result is still false after an SMS app is registered, because FacebookActivity
		// returns its cached answer.
		assertFalse(act.canTextAppToFriend());
		// FacebookActivityKindle has its own flag and asks only now, so it finds the app.
		assertTrue(kindle.canTextAppToFriend());
		FacebookActivity.bCheckedForSMS = false;
		// Clearing the flag makes FacebookActivity query the package manager again.
		assertTrue(act.canTextAppToFriend());
	}

	@Test
	public void deviceQueries() throws Exception {
		FacebookActivity act = UnityHost.launch(null).get();
		FacebookActivityKindle kindle = Robolectric.setupActivity(FacebookActivityKindle.class);
		assertFalse(FacebookActivity.facebookAppInstalled(act));
		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		facebook.applicationInfo = new ApplicationInfo();
		facebook.applicationInfo.packageName = facebook.packageName;
		shadowOf(app.getPackageManager()).installPackage(facebook);
		assertTrue(FacebookActivity.facebookAppInstalled(act));
		assertTrue(FacebookActivityKindle.facebookAppInstalled(kindle));

		ConfigurationInfo gl = new ConfigurationInfo();
		// reqGlEsVersion holds the major version in the high 16 bits and the minor in the low 16,
		// so 0x00010001 is 1.1, which falls short of 2.0.
		gl.reqGlEsVersion = 0x00010001;
		shadowOf(app.getSystemService(ActivityManager.class)).setDeviceConfigurationInfo(gl);
		assertFalse(act.supportsOpenGLES2());
		assertFalse(kindle.supportsOpenGLES2());
		// The shadow keeps this same object, so changing the field alone changes what the next
		// calls read.
		gl.reqGlEsVersion = 0x00020000;
		assertTrue(act.supportsOpenGLES2());
		assertTrue(kindle.supportsOpenGLES2());

		// GetCountryCode is expected to give the country of the default locale, so CANADA gives
		// "CA".
		Locale.setDefault(Locale.CANADA);
		assertEquals("CA", FacebookActivity.GetCountryCode());
		assertEquals("CA", FacebookActivityKindle.GetCountryCode());
	}

	/**
	 * Gives the digest as lower-case hex, zero-padded to two digits per byte: a 16-byte MD5 gives
	 * the format %032x, so a leading zero byte is kept, and BigInteger(1, ...) reads the bytes as
	 * a positive number.
	 */
	private static String hash(String algorithm, String text) throws Exception {
		byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes());
		return String.format("%0" + digest.length * 2 + "x", new BigInteger(1, digest));
	}
}
