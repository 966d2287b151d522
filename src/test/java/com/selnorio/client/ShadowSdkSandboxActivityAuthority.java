/*
 * A Robolectric shadow for a hidden platform class on SDK 35 and later, whose static check is
 * answered without reading any context.
 */
package com.selnorio.client;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's ActivityThread has no system context, which SDK 35 reads when an ActivityGroup
 * (HouseActivityGroup) starts its child; no app intent is an SDK sandbox activity intent.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false, minSdk = 35)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// Always false, so every activity start takes the ordinary path; neither argument is read.
		return false;
	}
}
