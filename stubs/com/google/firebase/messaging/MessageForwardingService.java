/*
 * Stand-in for the game's Firebase messaging plug-in service (no registry serves it): enqueueWork
 * hands the intent to this service, which logs what it received.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class MessageForwardingService extends Service {
	public static void enqueueWork(Context context, Intent intent) {
		// Starts the service directly, unlike the Firebase plug-in, which enqueues it as
		// JobIntentService work.
		context.startService(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("Firebase", "received " + intent);
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
