/*
 * Stand-in for the Unity engine's UnityPlayerActivity, which hosts the game. Here it is a plain
 * Activity, so the plug-in's activities start and run without the engine.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
