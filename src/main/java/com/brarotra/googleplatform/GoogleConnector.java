/*
 * Keeps one static, process-wide result code, which reads ConnectionResult.UNKNOWN until a check
 * stores a real value.
 */
package com.brarotra.googleplatform;

import com.google.android.gms.common.ConnectionResult;

/**
 * Holds the Play services availability code that UnityPlayerActivity checks at start.
 */
public class GoogleConnector {
	public static int errorcode = ConnectionResult.UNKNOWN;
}
