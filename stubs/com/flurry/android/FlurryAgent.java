/*
 * Stand-in for the Flurry analytics service: the two calls that App Firewall makes, which send
 * nothing anywhere.
 */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

	/**
	 * The body is empty in this stub, unlike Flurry, whose session calls record and report
	 * analytics.
	 */
	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}
}
