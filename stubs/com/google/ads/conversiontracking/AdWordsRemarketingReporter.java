/*
 * Stand-in for the AdWords remarketing SDK (an ad service, not rebuilt): logs, under the tag
 * "AdWords", what it is given.
 */
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Both overloads only log, unlike the SDK, which sends remarketing hits.
 */
public class AdWordsRemarketingReporter {
	public static void reportWithConversionId(Context context, String conversionId) {
		Log.i("AdWords", "remarketing " + conversionId);
	}

	public static void reportWithConversionId(Context context, String conversionId,
			Map<String, Object> customParameters) {
		Log.i("AdWords", "remarketing " + conversionId + " " + customParameters);
	}
}
