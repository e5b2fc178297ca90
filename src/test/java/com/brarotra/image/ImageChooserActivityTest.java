/*
 * Opens ImageChooserActivity over files made in the public Pictures and DCIM folders. It checks
 * the image count, the fifteen-per-page counter and paging, the path returned on a tap, and the
 * empty case.
 */
package com.brarotra.image;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageChooserActivityTest {
	/**
	 * Looks a view up by its id name, resolved in this package's resources at run time.
	 */
	private static <T extends View> T view(Activity activity, String name) {
		return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
	}

	private static ImageChooserActivity open() {
		return Robolectric.buildActivity(ImageChooserActivity.class).setup().get();
	}

	@Test
	public void listsImagesFifteenAPageAndReturnsTheTappedPath() throws Exception {
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File nested = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		nested.mkdirs();
		pictures.mkdirs();
		// Sixteen images in all: p0 to p13, IMG.JPEG in a subfolder (case and depth do not matter)
		// and shot.png. notes.txt and a file named just jpg do not count.
		for (int i = 0; i < 14; i++) {
			new File(pictures, "p" + i + ".jpg").createNewFile();
		}
		new File(pictures, "notes.txt").createNewFile();
		new File(pictures, "jpg").createNewFile();
		new File(nested, "IMG.JPEG").createNewFile();
		new File(nested, "shot.png").createNewFile();

		ImageChooserActivity activity = open();
		TextView count = view(activity, "count");
		GridView grid = view(activity, "grid_view");
		assertEquals("16", ((TextView)view(activity, "title")).getText().toString());
		// Sixteen images at fifteen a page gives two pages, the first holding 15.
		assertEquals("1/2", count.getText().toString());
		assertEquals(15, grid.getAdapter().getCount());

		((View)view(activity, "leftBtn")).performClick();
		// Left on the first page stays put, and two rights stop at the last page.
		assertEquals("1/2", count.getText().toString());
		((View)view(activity, "rightBtn")).performClick();
		((View)view(activity, "rightBtn")).performClick();
		assertEquals("2/2", count.getText().toString());
		ListAdapter page = grid.getAdapter();
		assertEquals(1, page.getCount());

		// Tapping a cell finishes with RESULT_OK and the cell's path under ImageBridge.ImagePath.
		page.getView(0, null, grid).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(page.getItem(0), shadowOf(activity).getResultIntent().getStringExtra(ImageBridge.ImagePath));
	}

	@Test
	public void noImagesShowsZeroAndBackCancels() {
		ImageChooserActivity activity = open();
		// With no images the counter shows 0/0; after a right press, back sets RESULT_CANCELED.
		assertEquals("0/0", ((TextView)view(activity, "count")).getText().toString());
		((View)view(activity, "rightBtn")).performClick();
		activity.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}
}
