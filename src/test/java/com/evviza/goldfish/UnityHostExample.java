/*
 * The start: Robolectric stands in for Android and this class does the Unity game's part. The
 * Play store's stand-in hands its binder in, Android starts the launcher activity and the Kindle
 * one, the game calls a few plug-in methods, and the plug-in's log and what UnitySendMessage got
 * are printed.
 * Its name keeps it out of the default test run: mvn -q test -Dtest=UnityHostExample
 */
package com.evviza.goldfish;

import com.android.vending.billing.StandInBillingService;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	@Test
	public void run() {
		// Binding a StandInBillingService lets the Google Play calls below answer, while the
		// Kindle activity registers its own purchase listener when it starts.
		FacebookActivity act = UnityHost.launch(new StandInBillingService(RuntimeEnvironment.getApplication())).get();
		FacebookActivityKindle kindle = Robolectric.setupActivity(FacebookActivityKindle.class);

		System.out.println("getBundleVersion: " + FacebookActivity.getBundleVersion(act));
		// The 3600-second alarm is only scheduled here; nothing fires it, so no notification
		// appears.
		act.queueAlarm(3600, "Your daily bonus is ready", act);
		FacebookActivity.initiateGoogleIAP(act, new String[] { "gold_100", "gold_500" });
		FacebookActivityKindle.initiateKindleIAP(new String[] { "gold_100", "gold_500" });
		// Prints the RequestId, which is returned at once; the purchase's own answer comes later.
		System.out.println("purchaseKindleIAP: " + FacebookActivityKindle.purchaseKindleIAP("gold_100"));
		// Idling lets the Kindle answers run before the logs are read, so their lines are printed
		// too.
		UnityHost.idle();

		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// Keeps only the plug-in's "Unity" lines and what UnitySendMessage got.
			if (item.tag.equals("Unity") || item.tag.equals(UnityPlayer.TAG))
				System.out.println(item.tag + ": " + item.msg);
		}
	}
}
