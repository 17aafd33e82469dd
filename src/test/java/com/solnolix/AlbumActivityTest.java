/*
 * Drives the album picker from start to delivery. AlbumActivity.openAlbum starts LocalAlbum for a
 * result, and the picker lists images that setUp registers through Gallery in a Camera folder,
 * with a thumbnail only for a1. The tests tick grid checkboxes, then finish or press back. They
 * hand the result to main.onActivityResult and read what reached the native side from
 * ShadowAlbumActivity.received, stored as "requestCode:json".
 */
package com.solnolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import com.caldeto.yuechi.Gallery;
import com.caldeto.yuechi.MainTest;
import com.caldeto.yuechi.R;
import com.caldeto.yuechi.main;
import com.solnolix.ui.LocalAlbum;

import host.ShadowAlbumActivity;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {
	private main activity;
	private File folder;
	private String thumbnail;

	@Before
	public void setUp() throws Exception {
		activity = MainTest.start();
		Gallery.install();
		folder = new File(Environment.getExternalStorageDirectory(), "Camera");
		// Only a1 gets a thumbnail, and its path is expected later as the shown path for a1.
		thumbnail = Gallery.addThumbnail(Gallery.addImage(new File(folder, "a1.jpg"), 1000));
		Gallery.addImage(new File(folder, "a2.jpg"), 2000);
		Gallery.addImage(new File(folder, "a3.jpg"), 3000);
	}

	/** openAlbum(2), then the picker it started, showing its only folder. */
	private LocalAlbum openPicker() {
		AlbumActivity.openAlbum(2);
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// The same code is later passed to onActivityResult and expected at the front of the
		// received entry.
		assertEquals(1002, started.requestCode);
		LocalAlbum album = Robolectric.buildActivity(LocalAlbum.class, started.intent).setup().get();
		ListView folders = (ListView) album.findViewById(R.id.local_album_list);
		// Clicks row 0, the only folder, which opens that folder's image grid.
		folders.performItemClick(null, 0, 0);
		return album;
	}

	private static CheckBox tick(LocalAlbum album, int position) {
		GridView grid = (GridView) album.findViewById(R.id.gridview);
		// getView builds a fresh row from the adapter, so the click goes through the adapter's own
		// checkbox handling.
		CheckBox checkBox = (CheckBox) grid.getAdapter().getView(position, null, grid).findViewById(R.id.checkbox);
		checkBox.performClick();
		return checkBox;
	}

	@Test
	public void deliversTheTickedImagesToTheEngine() throws Exception {
		LocalAlbum album = openPicker();
		assertTrue(tick(album, 0).isChecked());
		assertTrue(tick(album, 2).isChecked());
		// openAlbum(2) set a limit of two, so the third tick is refused and a toast gives the
		// limit.
		assertFalse("a third is refused", tick(album, 1).isChecked());
		assertEquals("最多选择2张图片", ShadowToast.getTextOfLatestToast());
		album.findViewById(R.id.album_finish).performClick();
		assertTrue(album.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());

		// The result is handed to main by hand with null data. The CrossAppGLSurfaceView here
		// posts queued events to the main looper, so idling that looper runs them before received
		// is read.
		activity.onActivityResult(1002, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowAlbumActivity.received.size());
		String[] call = ShadowAlbumActivity.received.get(0).split(":", 2);
		assertEquals("1002", call[0]);
		JSONObject images = new JSONObject(call[1]).getJSONObject("Image");
		// Two keys per ticked image: "n" for the path to show and "realn" for the original file.
		assertEquals(4, images.length());
		File copy = new File(activity.getCacheDir(), "sel0.jpg");
		assertEquals(copy.getPath(), images.getString("0"));
		// Grid position 0 holds a3, which has no thumbnail, so its shown path is a scaled copy in
		// the cache directory; position 2 holds a1, which uses its thumbnail.
		assertEquals(new File(folder, "a3.jpg").getPath(), images.getString("real0"));
		assertEquals(thumbnail, images.getString("1"));
		assertEquals(new File(folder, "a1.jpg").getPath(), images.getString("real1"));
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(copy.getPath(), size);
		// The cached copy is expected to be scaled so that its longer side is 100 pixels.
		assertEquals(100, Math.max(size.outWidth, size.outHeight));
	}

	@Test
	public void backDeliversNothingAndTheNextOpenStartsUnticked() {
		LocalAlbum album = openPicker();
		tick(album, 0);
		album.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(album).getResultCode());
		activity.onActivityResult(1002, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowAlbumActivity.received.isEmpty());

		// After a cancel, reopening the picker shows the first image unticked again, so the
		// earlier tick does not carry over.
		album = openPicker();
		GridView grid = (GridView) album.findViewById(R.id.gridview);
		assertFalse(((CheckBox) grid.getAdapter().getView(0, null, grid).findViewById(R.id.checkbox)).isChecked());
	}

	@Test
	public void givesTheCachePathAndWindowSizes() {
		// openAlbum runs before the getters, which are expected to echo main's external cache
		// directory and display metrics.
		AlbumActivity.openAlbum(1);
		assertEquals(activity.getExternalCacheDir().getPath(), AlbumActivity.getCachePath());
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		assertEquals(metrics.widthPixels, AlbumActivity.getWindowWidth());
		assertEquals(metrics.heightPixels, AlbumActivity.getWindowHeight());
		// Integer division: a width of 480 gives 240 and 120.
		assertEquals(metrics.widthPixels / 2, AlbumActivity.getHalfWidth());
		assertEquals(metrics.widthPixels / 4, AlbumActivity.getQuarterWidth());
	}
}
