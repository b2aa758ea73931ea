/*
 * Robolectric shadow that answers the sandbox-activity check with false, so every intent started
 * through LocalActivityManager is handled as an ordinary activity and the ActivityGroup pages can
 * open their child pages.
 */
package com.telbevex.newsmarthome.mp;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

// Robolectric lacks the package-manager call behind this check, so LocalActivityManager
// (every ActivityGroup page) could not start a child activity without it.
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context c, Intent i) {
		return false;
	}
}
