/*
 * Checks the tweet bridge under Robolectric. Initialize answers the game once with a JSON status
 * and sets up the kit, and ShareToTwitter starts a send intent whose image is a FileProvider
 * content URI.
 */
package com.brarotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TwitterBridgeTest {
	/**
	 * Keeps only the UnitySendMessage lines, so other calls logged on the player do not count.
	 */
	private static List<String> sent() {
		return UnityPlayerActivityTest.logged(UnityPlayer.TAG).stream().filter(m -> m.startsWith("UnitySendMessage")).collect(Collectors.toList());
	}

	@Test
	public void initializeAnswersTheGameAndSetsUpTheKit() {
		// Launching creates the player, which sets UnityPlayer.currentActivity.
		UnityPlayerActivityTest.launch();
		TwitterBridge.SetDebug(true);
		TwitterBridge.Initialize("Social", "OnTwitter");
		assertEquals(List.of("UnitySendMessage Social.OnTwitter {\"act\":1,\"err\":1,\"supportGP\":false}"),
				sent());
		assertEquals("initialize com.brarotra.aoz.arabic", UnityPlayerActivityTest.logged("Twitter").get(0));

		// An empty method name or a null object sends no further message, so the count stays at
		// the first one.
		TwitterBridge.Initialize("Social", "");
		TwitterBridge.Initialize(null, "OnTwitter");
		assertEquals(1, sent().size());
	}

	@Test
	public void shareOpensTheComposerWithTextAndAProviderUri() throws Exception {
		UnityPlayerActivity activity = UnityPlayerActivityTest.launch();
		File shot = new File(activity.getFilesDir(), "shot.png");
		shot.createNewFile();
		TwitterBridge.ShareToTwitter("My score", shot.getPath());
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals("My score", share.getStringExtra(Intent.EXTRA_TEXT));
		Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(String.valueOf(image), image.toString().startsWith("content://com.brarotra.aoz.arabic.fileprovider/"));
		assertTrue(image.toString().endsWith("/shot.png"));

		// Null text becomes an empty string, and an empty path adds no image.
		TwitterBridge.ShareToTwitter(null, "");
		share = shadowOf(activity).getNextStartedActivity();
		assertEquals("", share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(null, share.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
