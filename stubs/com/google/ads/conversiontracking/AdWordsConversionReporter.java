/*
 * Stand-in for the AdWords conversion tracking SDK (an ad service, not rebuilt): logs, under the
 * tag "AdWords", what it is given.
 */
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public class AdWordsConversionReporter {
	public static void reportWithConversionId(Context context, String conversionId, String label,
			String value, boolean isRepeatable) {
		// Only logs, unlike the SDK, which sends the conversion.
		Log.i("AdWords", "conversion " + conversionId + " " + label + " " + value + " " + isRepeatable);
	}
}
