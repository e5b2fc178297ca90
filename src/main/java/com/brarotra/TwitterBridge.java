/*
 * Static bridge that Unity calls to log under one tag, report initialization back to a Unity
 * object, and open the Twitter tweet composer. Initialize must run first, because it records the
 * Unity object and method that SendMessageToUnity targets; until then, messages are dropped.
 * ShareToTwitter initializes the Twitter SDK itself when Initialize has not run.
 */
package com.brarotra;

import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.unity3d.player.UnityPlayer;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class TwitterBridge {	
	private static final String _LOG_TAG = "BraroTra.TwitterBridge";
	/**
	 * Set only by Initialize; ShareToTwitter never sets it, so each share made before Initialize
	 * initializes the SDK again.
	 */
	private static boolean _initialized = false;	
	private static boolean _debug = false;
	
	public static void SetDebug(boolean isDebug) {
		Log.d(_LOG_TAG, "DEBUG=" + isDebug);
		_debug = isDebug;
	}
	
	public static void LogDebug(String msg) {
		if(_debug) {
			Log.d(_LOG_TAG, msg);
		}
	}
	
	/**
	 * Errors are also written only in debug mode; a null exception logs the message alone.
	 */
	public static void LogError(String msg, Exception e) {
		if(_debug) {
			if(e == null) {
				Log.e(_LOG_TAG, msg);
			} else {
				Log.e(_LOG_TAG, msg, e);
			}
		}
	}
	
	private static String _unityNotifyClass;
	private static String _unityNotifyMethod;	
	
	/**
	 * Delivers the result only when both target names are non-null and non-empty; any exception
	 * from UnitySendMessage is caught and logged instead of reaching the caller.
	 */
	private static void SendMessageToUnity(String result) {
		LogDebug("SendMessageToUnity 1");
		if(_unityNotifyClass != null && _unityNotifyMethod != null
				&& 1 <= _unityNotifyClass.length() 
				&& 1 <= _unityNotifyMethod.length()) {
			try {
				LogDebug("SendMessageToUnity 3");
				UnityPlayer.UnitySendMessage(_unityNotifyClass, _unityNotifyMethod, result);
			} catch (Exception e) {
				LogError("SendMessageToUnity 4", e);
			}
		} else {
			LogDebug("SendMessageToUnity 2");
		}
		LogDebug("SendMessageToUnity 5");
	}
		
	public static void Initialize(String unityNotifyClass, String unityNotifyMethod) {
		LogDebug("Initialize 1");
		_unityNotifyClass = unityNotifyClass;
		_unityNotifyMethod = unityNotifyMethod;		
		JSONObject jsonRet = new JSONObject();

        try {
        	LogDebug("Initialize 2");
			// Reports act 1, err 1 and supportGP false; this message goes out before the Twitter
			// SDK is initialized.
			jsonRet.put("act", 1);
			jsonRet.put("err", 1); 			
			jsonRet.put("supportGP", false); 
			SendMessageToUnity(jsonRet.toString());
			
			_initialized = true;
			Twitter.initialize(UnityPlayer.currentActivity.getApplicationContext());
		} catch (JSONException e1) {
			LogDebug("Initialize 3");
		}
	}
			
	public static void ShareToTwitter(String status, String mediaFilePath) {
		if(!_initialized) {
			Twitter.initialize(UnityPlayer.currentActivity.getApplicationContext());
		}
		
		try {				
			TweetComposer.Builder builder = new TweetComposer.Builder(UnityPlayer.currentActivity);
	        builder.text(status == null ? "" : status);
	        if(mediaFilePath != null && !mediaFilePath.isEmpty()) {
		        File file = new File(mediaFilePath);
		        Uri uri = Build.VERSION.SDK_INT >= 24
		        		? FileProvider.getUriForFile(UnityPlayer.currentActivity, UnityPlayer.currentActivity.getApplicationContext().getPackageName() + ".fileprovider", file)
		        		: Uri.fromFile(file);
		        builder.image(uri);
	        }
	        builder.show();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
