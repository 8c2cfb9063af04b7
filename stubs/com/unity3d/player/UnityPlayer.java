/*
 * Stand-in for the Unity engine's UnityPlayer. UnitySendMessage stands for the game receiving a
 * message: it writes the game object, the method and the message to Android's log under TAG, where
 * a run prints it and a test reads it.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
	public static final String TAG = "UnitySendMessage";

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i(TAG, gameObject + "." + method + " " + message);
	}
}
