/*
 * Stand-in for Twitter Kit's core (no longer served by any registry): initialize only logs that
 * the kit was set up for the application.
 */
package com.twitter.sdk.android.core;

import android.content.Context;
import android.util.Log;

public class Twitter {
	public static void initialize(Context context) {
		// Only logs, unlike Twitter Kit, which sets up the kit.
		Log.i("Twitter", "initialize " + context.getPackageName());
	}
}
