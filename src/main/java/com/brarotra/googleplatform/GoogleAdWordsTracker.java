/*
 * Reports Google AdWords conversion and remarketing events for Unity. Each report runs on the
 * current Unity activity's UI thread and uses the application context.
 */
package com.brarotra.googleplatform;

import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.ads.conversiontracking.AdWordsRemarketingReporter;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class GoogleAdWordsTracker {
	private GoogleAdWordsTracker(){
	}
	
	/**
	 * A repeat of exactly 1 marks the conversion as repeatable; any other value reports it as
	 * non-repeatable.
	 */
	public static void sendEventConversion(final String convId, final String eventLabel, final String eventVal, final int repeat)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){			
				AdWordsConversionReporter
					.reportWithConversionId(
						UnityPlayer.currentActivity.getApplicationContext(),
						convId,
	                    eventLabel,
	                    eventVal, 
	                    repeat == 1);			
			}
		});
	}
	
	public static void sendRemarketConversion(final String convId, final String extData)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				// Null or a one-character string sends the report with no custom parameters.
				if(extData == null || extData.length() <= 1){
					AdWordsRemarketingReporter
							.reportWithConversionId(
								UnityPlayer.currentActivity.getApplicationContext(),
								convId);
				}
				else {
					// extData is a semicolon list of key=value pairs; "a=1;b;c=2=3" gives {a=1,
					// c=2}. Entries without '=' are dropped, text after a second '=' is ignored,
					// and a later duplicate key overwrites an earlier one.
					String[] split = extData.split(";");
					if(split != null){
						Map<String, Object> extraData = new HashMap<String, Object>();
						for(String s : split){
							String[] kv = s.split("=");
							if(kv.length > 1){
								extraData.put(kv[0], kv[1]);
							}
						}
						
						AdWordsRemarketingReporter
								.reportWithConversionId(
										UnityPlayer.currentActivity.getApplicationContext(),
										convId,
										extraData);
					}
				}
			}
		});
	}
}
