/*
 * Robolectric shadow of ContextImpl, for the tests and the example. Robolectric rejects every
 * implicit service intent; Android rejects one only from target SDK 21 on, and below that logs a
 * warning and goes on. This does what Android does for the manifest's target.
 */
package com.evviza.goldfish;

import android.content.Intent;
import android.os.Build;
import android.util.Log;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Shadows ContextImpl by class name because that class is not in the public SDK, and it takes
 * effect only where a test's Robolectric configuration lists it.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowImplicitServiceIntent extends ShadowContextImpl {
	@Implementation
	@Override
	protected void validateServiceIntent(Intent service) {
		// The target comes from the manifest. Below LOLLIPOP an intent that names a component or a
		// package passes silently, and only a fully implicit one logs the warning.
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP)
			super.validateServiceIntent(service);
		else if (service.getComponent() == null && service.getPackage() == null)
			Log.w("ContextImpl", "Implicit intents with startService are not safe: " + service);
	}
}
