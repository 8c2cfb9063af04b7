/*
 * Does the host's part for the tests and the example: a device's Play store hands its billing
 * binder in for the bind intent, Android starts the launcher activity, and the game reads what
 * UnitySendMessage got.
 */
package com.evviza.goldfish;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.amazon.device.iap.PurchasingService;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

final class UnityHost {
	/**
	 * The action of the Play billing bind; launch registers the store's binder for an intent with
	 * this action.
	 */
	static final String BILLING_BIND = "com.android.vending.billing.InAppBillingService.BIND";

	static Intent launcherIntent() {
		Application app = RuntimeEnvironment.getApplication();
		// Resolves the launcher activity the manifest declares, so launch starts whatever class
		// that is.
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	// A null store leaves the bind unanswered, as on a device without the Play store.
	static ActivityController<FacebookActivity> launch(IBinder store) {
		// The binder is registered before setup, so it is already in place for any bind the
		// activity makes while starting.
		if (store != null)
			shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(new Intent(BILLING_BIND), new ComponentName("com.android.vending", "InAppBillingService"), store);
		// setup takes the activity through create, start, resume and becoming visible, so the
		// controller holds a resumed activity.
		return Robolectric.buildActivity(FacebookActivity.class, launcherIntent()).setup();
	}

	static void idle() {
		// Runs whatever was posted to the main looper, such as store answers, alarm broadcasts and
		// dialog clicks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// The messages that UnitySendMessage got, oldest first.
	static List<String> messages() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG))
			messages.add(item.msg.substring(item.msg.indexOf(' ') + 1));
		return messages;
	}

	static String lastMessage() {
		List<String> messages = messages();
		// Null when nothing was sent.
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	// The plug-in's state is static and outlives a test under Robolectric.
	static void resetStatics() {
		FacebookActivity.mService = null;
		FacebookActivity.bNeedReload = false;
		FacebookActivity.wl = null;
		FacebookActivity.bCheckedForSMS = false;
		FacebookActivityKindle.registeredListener = null;
		FacebookActivityKindle.wl = null;
		FacebookActivityKindle.bCheckedForSMS = false;
		// The Amazon service's purchase flag is static too, so it is turned back off to make
		// purchases fail by default.
		PurchasingService.letPurchasesThrough(false);
	}
}
