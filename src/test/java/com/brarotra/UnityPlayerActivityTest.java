/*
 * Drives UnityPlayerActivity through its lifecycle, input, new intents, permission results and
 * activity results. It checks what reaches the logging UnityPlayer, the intents and services
 * started, the dialogs, and the shared static state in GoogleConnector and ImageBridge. Other test
 * classes reuse logged and launch from here.
 */
package com.brarotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.brarotra.googleplatform.GoogleConnector;
import com.brarotra.image.ImageBridge;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
	/** The messages logged under the tag, such as what the Unity stand-in was handed. */
	public static List<String> logged(String tag) {
		// Returns only the message text, in the order recorded; tag and level are dropped.
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			calls.add(item.msg);
		}
		return calls;
	}

	public static UnityPlayerActivity launch() {
		// setup() takes the activity through create, start and resume with no launch intent.
		return Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
	}

	@Test
	public void startShowsThePlayerAndStoresThePlayServicesCode() {
		UnityPlayerActivity activity = launch();
		FrameLayout content = activity.findViewById(android.R.id.content);
		// The player view must be the first child of the content frame, and constructing it
		// records the activity as currentActivity.
		assertSame(activity.mUnityPlayer, content.getChildAt(0));
		assertSame(activity, UnityPlayer.currentActivity);
		// A code other than UNKNOWN proves a check ran at start, and the equality proves the
		// stored code is what GoogleApiAvailability reports for this activity.
		assertNotEquals(ConnectionResult.UNKNOWN, GoogleConnector.errorcode);
		assertEquals(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity),
				GoogleConnector.errorcode);
	}

	@Test
	public void deepLinkKeepsGpath() {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("aoz://open?gpath=level/7"));
		Robolectric.buildActivity(UnityPlayerActivity.class, view).setup();
		// The gpath query parameter of a VIEW intent lands in the static deepPath.
		assertEquals("level/7", UnityPlayerActivity.deepPath);
	}

	@Test
	public void playerFollowsTheActivity() {
		ActivityController<UnityPlayerActivity> controller =
				Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		UnityPlayerActivity activity = controller.get();
		// Each pause and resume of the activity must reach the player as a logged call.
		controller.pause().resume();
		activity.onWindowFocusChanged(false);
		activity.onConfigurationChanged(new Configuration());
		long now = SystemClock.uptimeMillis();
		// KEYCODE_A is 29, which the logged KeyEvent text must contain.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		// An ACTION_MULTIPLE event with the characters "ab" must be passed on and reported as
		// handled, since the player's injectEvent returns true.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(now, "ab", 0, 0)));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		activity.onGenericMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, 1, 0));
		// destroy must end with a quit on the player and reset the Play services code to UNKNOWN,
		// both checked at the end.
		controller.pause().stop().destroy();

		List<String> calls = logged(UnityPlayer.TAG);
		String all = String.join("\n", calls);
		for (String call : new String[]{"pause", "resume", "windowFocusChanged false",
				"configurationChanged", "KeyEvent { action=ACTION_DOWN, keyCode=29", "ACTION_MULTIPLE",
				"MotionEvent { action=ACTION_DOWN", "MotionEvent { action=ACTION_MOVE"}) {
			assertTrue(call, all.contains(call));
		}
		assertEquals("quit", calls.get(calls.size() - 1));
		assertEquals(ConnectionResult.UNKNOWN, GoogleConnector.errorcode);
	}

	@Test
	public void newIntentGoesToTheMessagingService() {
		UnityPlayerActivity activity = launch();
		Intent push = new Intent(Intent.ACTION_VIEW, Uri.parse("aoz://push")).putExtra("msg", "hi");
		// A new intent is started as a service with action com.google.android.c2dm.intent.RECEIVE,
		// keeping its extras and data.
		activity.onNewIntent(push);
		Intent forwarded = shadowOf(activity).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.RECEIVE", forwarded.getAction());
		assertEquals("hi", forwarded.getStringExtra("msg"));
		assertEquals(push.getData(), forwarded.getData());
	}

	@Test
	public void grantedPermissionOpensThePendingAlbumOnly() {
		UnityPlayerActivity activity = launch();
		int[] granted = {PackageManager.PERMISSION_GRANTED};
		// With nothing pending, a granted result starts no activity. getLocalImagePath without the
		// permission leaves a pick pending, so the same result then opens the picker.
		ImageBridge.isRequestPermission = false;
		activity.onRequestPermissionsResult(1111, new String[]{"p"}, granted);
		assertNull(shadowOf(activity).getNextStartedActivity());

		ImageBridge.getLocalImagePath("Gallery", "OnImage", "/tmp");
		activity.onRequestPermissionsResult(1111, new String[]{"p"}, granted);
		assertEquals(ImageBridge.ImageChoose_request,
				shadowOf(activity).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void returningWithCode1111ReopensThePendingAlbumFromApi30() {
		UnityPlayerActivity activity = launch();
		ImageBridge.getLocalImagePath("Gallery", "OnImage", "/tmp");
		shadowOf(activity).clearNextStartedActivities();
		// Below API 30 a result with code 1111 is ignored. The finally block puts SDK_INT back to
		// 35 so the later steps see it.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
		try {
			activity.onActivityResult(1111, Activity.RESULT_OK, null);
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
		}
		assertNull(shadowOf(activity).getNextStartedActivity());
		// At API 35 the same result opens the pending picker.
		activity.onActivityResult(1111, Activity.RESULT_OK, null);
		assertEquals(ImageBridge.ImageChoose_request,
				shadowOf(activity).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void deniedPermissionAsksToOpenSettingsOrShowsTheToast() {
		UnityPlayerActivity activity = launch();
		// A denied grant shows a dialog with the perm_tip string, and its positive button must
		// open this app's details page in Settings.
		activity.onRequestPermissionsResult(1111, new String[]{"p"}, new int[]{PackageManager.PERMISSION_DENIED});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(activity.getResources().getIdentifier("perm_tip", "string",
				activity.getPackageName())), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted to the main looper before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
		assertEquals("package:com.brarotra.aoz.arabic", settings.getDataString());

		// An empty grant array also counts as denied, and here the negative button shows the
		// no_perm toast.
		activity.onRequestPermissionsResult(1111, new String[]{"p"}, new int[0]);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(activity.getResources().getIdentifier("no_perm", "string",
				activity.getPackageName())), ShadowToast.getTextOfLatestToast());
	}
}
