/*
 * A Robolectric shadow that swaps the framework's static sandbox-intent check for one that ignores
 * both arguments, so every activity start in these tests takes the ordinary path.
 */
package com.sohu.newsclientcankaoxiaoxi;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A fault of the host: on SDK 35 Robolectric's ActivityThread has no system context, and
 * ActivityGroup's LocalActivityManager fails in this check. No intent here is an SDK sandbox's.
 */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	/**
	 * Robolectric runs this body in place of the framework's static method, and only when the
	 * signature matches exactly.
	 */
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
