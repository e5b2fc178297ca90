/*
 * Exercises the image bridge against a launched activity. It covers the permission requested per
 * API level, the picker started with ImageChoose_request, and the path sent to Gallery.OnImage for
 * picked, copied, unreadable or cancelled results. It also covers the media scan broadcast and
 * ExitGame. Tests that lower SDK_INT restore it to 35 in finally.
 */
package com.brarotra.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.brarotra.UnityPlayerActivity;
import com.brarotra.UnityPlayerActivityTest;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ImageBridgeTest {
	private UnityPlayerActivity activity;
	private ShadowActivity shadow;

	@Before
	public void launch() {
		activity = UnityPlayerActivityTest.launch();
		shadow = shadowOf(activity);
	}

	private String lastUnityMessage() {
		// The last line logged under the player tag, which is the newest message sent to the game.
		List<String> logs = UnityPlayerActivityTest.logged(UnityPlayer.TAG);
		return logs.get(logs.size() - 1);
	}

	/** Picks through the bridge as the game does, with the permission already granted. */
	private Intent pick(String rootPath) {
		// Grants both permissions, so the picker opens at once whichever one the API level asks
		// for.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ImageBridge.getLocalImagePath("Gallery", "OnImage", rootPath);
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		assertEquals(ImageBridge.ImageChoose_request, started.requestCode);
		return started.intent;
	}

	@Test
	public void grantedOpensThePickerElseAsksForTheMediaPermission() {
		// Without a grant, the bridge asks for READ_MEDIA_IMAGES with request code 1111; once
		// granted, it uses ACTION_PICK_IMAGES.
		ImageBridge.getLocalImagePath("Gallery", "OnImage", "/tmp");
		assertEquals(Manifest.permission.READ_MEDIA_IMAGES, shadow.getLastRequestedPermission().requestedPermissions[0]);
		assertEquals(1111, shadow.getLastRequestedPermission().requestCode);
		assertEquals(MediaStore.ACTION_PICK_IMAGES, pick("/tmp").getAction());
	}

	@Test
	public void belowApi33UsesStoragePermissionAndActionPick() {
		// Below API 33 the storage permission is requested, and the picker is an ACTION_PICK over
		// the external images table.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
		try {
			ImageBridge.getLocalImagePath("Gallery", "OnImage", "/tmp");
			assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadow.getLastRequestedPermission().requestedPermissions[0]);
			Intent picker = pick("/tmp");
			assertEquals(Intent.ACTION_PICK, picker.getAction());
			assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picker.getData());
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
		}
	}

	@Test
	public void pickedImageSendsItsFilePathAndCancelSendsEmpty() {
		Intent picker = pick("/tmp");
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, "cat.jpg");
		values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
		// A real media-store row, so the bridge can resolve the content URI to a file under
		// Pictures.
		Uri image = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(image));
		assertTrue(lastUnityMessage(), lastUnityMessage().matches("UnitySendMessage Gallery.OnImage /.*/Pictures/cat.*\\.jpg"));

		// A cancelled pick still answers the game, with an empty path after the space.
		shadow.receiveResult(pick("/tmp"), Activity.RESULT_CANCELED, null);
		assertEquals("UnitySendMessage Gallery.OnImage ", lastUnityMessage());
	}

	@Test
	public void onApi29ThePickedImageIsSavedUnderRootPath() throws Exception {
		File root = activity.getFilesDir();
		File source = new File(activity.getCacheDir(), "source.png");
		try (FileOutputStream out = new FileOutputStream(source)) {
			// A real 4x4 PNG, so the copied file is not empty.
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// At API 29 the picked image is copied into rootPath as wao_ followed by digits and .png,
		// and that path is sent. SDK_INT must still be 29 when the result arrives.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
		try {
			shadow.receiveResult(pick(root.getPath()), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(source)));
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
		}
		String path = lastUnityMessage().substring("UnitySendMessage Gallery.OnImage ".length());
		assertTrue(path, path.matches(root.getPath() + "/wao_\\d+\\.png"));
		assertTrue(new File(path).length() > 0);
	}

	@Test
	public void aPickThatCannotBeReadSendsEmpty() {
		// Each unreadable pick (a missing file, an unknown media row or an unknown provider) is
		// answered with an empty path.
		File missing = new File(activity.getCacheDir(), "missing.png");
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
		try {
			shadow.receiveResult(pick(activity.getFilesDir().getPath()), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(missing)));
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
		}
		assertEquals("UnitySendMessage Gallery.OnImage ", lastUnityMessage());

		Uri gone = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "404");
		shadow.receiveResult(pick("/tmp"), Activity.RESULT_OK, new Intent().setData(gone));
		assertEquals("UnitySendMessage Gallery.OnImage ", lastUnityMessage());
		shadow.receiveResult(pick("/tmp"), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://no.such.provider/1")));
		assertEquals("UnitySendMessage Gallery.OnImage ", lastUnityMessage());
	}

	@Test
	public void scanFileBroadcastsToTheMediaScanner() {
		// The path is sent as a file URI in a media scanner broadcast.
		ImageBridge.scanFile("/sdcard/Pictures/shot.png");
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent scan = sent.get(sent.size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals("file:///sdcard/Pictures/shot.png", scan.getDataString());
	}

	@Test
	public void exitGameFinishesThenKillsTheProcess() {
		// Stops System.exit, the last step, so that the test run goes on.
		System.setSecurityManager(new SecurityManager() {
			@Override public void checkPermission(Permission perm) {
			}
			@Override public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			ImageBridge.ExitGame();
		} catch (SecurityException expected) {
			assertEquals("exit 0", expected.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		// Before exiting, ExitGame must have finished the activity and killed this process.
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
