/*
 * Puts GoogleConnector's shared Play services code back to ConnectionResult.UNKNOWN, the value it
 * holds before any check.
 */
package com.brarotra;

import com.brarotra.googleplatform.GoogleConnector;
import com.google.android.gms.common.ConnectionResult;

/**
 * Ends the Google side when the activity is destroyed; the next start checks Play services again.
 */
public class GoogleBridge {
	public static void quit() {
		GoogleConnector.errorcode = ConnectionResult.UNKNOWN;
	}
}
