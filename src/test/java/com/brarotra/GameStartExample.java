/*
 * Runs one scripted session with no assertions. In order, it does a deep-link launch, a tweet
 * share of a fresh file, an image pick answered with a media-store row, a media scan and two ad
 * conversions, printing each resulting intent.
 */
package com.brarotra;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.brarotra.googleplatform.GoogleAdWordsTracker;
import com.brarotra.googleplatform.GoogleConnector;
import com.brarotra.image.ImageBridge;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start: plays the engine's part under Robolectric. It launches UnityPlayerActivity from a deep
 * link, calls the bridges as the game's scripts do and prints what came back; the Android log,
 * with the messages the game receives (tag Unity), goes to standard output.
 * Run: mvn -q test -Dtest=GameStartExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameStartExample {
	@Test
	public void run() throws Exception {
		// Sends each log line to standard output as it is written, so the bridge messages appear
		// among the prints below.
		ShadowLog.stream = System.out;
		Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("aoz://open?gpath=shop/offers"));
		// setup() runs create, start and resume, so the deep link has been read and the Play
		// services check has run before the prints.
		UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class, launch).setup().get();
		ShadowActivity shadow = shadowOf(activity);
		System.out.println("deepPath: " + UnityPlayerActivity.deepPath);
		System.out.println("Play services code: " + GoogleConnector.errorcode);

		TwitterBridge.SetDebug(true);
		TwitterBridge.Initialize("Social", "OnTwitter");
		File score = new File(activity.getFilesDir(), "score.png");
		score.createNewFile();
		TwitterBridge.ShareToTwitter("I reached level 7", score.getPath());
		Intent share = shadow.getNextStartedActivity();
		System.out.println("started: " + share + " text=" + share.getStringExtra(Intent.EXTRA_TEXT)
				+ " image=" + share.getParcelableExtra(Intent.EXTRA_STREAM));

		// With the media permission granted, the bridge starts the picker at once instead of
		// asking for it.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
		ImageBridge.getLocalImagePath("Gallery", "OnImage", activity.getFilesDir().getPath());
		ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
		System.out.println("started: " + picker.intent + " for request " + picker.requestCode);
		ContentValues photo = new ContentValues();
		photo.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, "cat.jpg");
		// Adds a row to Robolectric's media store and uses its content URI as the picked image.
		Uri picked = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
		// Delivers the result to the activity as if the picker returned, which makes the bridge
		// send the file path to Gallery.OnImage.
		shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));

		ImageBridge.scanFile(score.getPath());
		for (Intent broadcast : shadowOf(activity.getApplication()).getBroadcastIntents()) {
			System.out.println("broadcast: " + broadcast.getAction() + " " + broadcast.getDataString());
		}
		// Repeatable 1 is reported as true, and the remarketing string becomes a map of lvl and
		// vip.
		GoogleAdWordsTracker.sendEventConversion("AW-100", "purchase", "0.99", 1);
		GoogleAdWordsTracker.sendRemarketConversion("AW-100", "lvl=7;vip=1");
	}
}
