/*
 * Tests the folder and image lists that PhotoActivity returns as JSON. setUp starts main, mounts
 * storage and writes three images: a1.jpg modified at 1000 and a2.PNG at 2000 in Camera, and
 * b1.jpg at 3000 in Download, the only one with a thumbnail row, with a text file beside the
 * Camera images. Newest-first order and the thumbnail-or-path choice are what most assertions
 * check.
 */
package com.ixrofen.apppickimagev3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Environment;

import com.caldeto.yuechi.Gallery;
import com.caldeto.yuechi.MainTest;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {
	private File older;
	private File newer;
	private String thumbnail;

	@Before
	public void setUp() throws Exception {
		MainTest.start();
		Gallery.install();
		File root = Environment.getExternalStorageDirectory();
		older = new File(root, "Camera");
		newer = new File(root, "Download");
		Gallery.addImage(new File(older, "a1.jpg"), 1000);
		Gallery.addImage(new File(older, "a2.PNG"), 2000);
		// Not an image, so the Camera counts below stay at 2.
		new File(older, "note.txt").createNewFile();
		thumbnail = Gallery.addThumbnail(Gallery.addImage(new File(newer, "b1.jpg"), 3000));
	}

	@Test
	public void listsRecentPhotosThenEachFolderNewestFirst() throws Exception {
		JSONArray folders = new JSONObject(PhotoActivity.getAllImageFolders()).getJSONArray("Path");
		assertEquals(3, folders.length());
		// The first entry sums all folders: an empty path, 3 images, and the newest image b1,
		// given by its thumbnail uri.
		assertFolder(folders.getJSONObject(0), "最近照片", "", 3, thumbnail);
		assertFolder(folders.getJSONObject(1), "Download", newer.getAbsolutePath(), 1, thumbnail);
		// Download at 3000 comes before Camera at 2000, and a2.PNG, which has no thumbnail row, is
		// given by its file path.
		assertFolder(folders.getJSONObject(2), "Camera", older.getAbsolutePath(), 2, new File(older, "a2.PNG").getPath());
	}

	private static void assertFolder(JSONObject folder, String name, String path, int count, String firstImage)
			throws Exception {
		assertEquals(name, folder.getString("PathName"));
		assertEquals(path, folder.getString("AbsolutePath"));
		assertEquals(count, folder.getInt("FileCount"));
		assertEquals(firstImage, folder.getString("FirstImage"));
	}

	@Test
	public void countsNoImagesInAFolderItCannotList() throws Exception {
		File removed = new File(Environment.getExternalStorageDirectory(), "Removed");
		File image = new File(removed, "c1.jpg");
		// Its media row stays after the file and folder are deleted, so at 4000 it makes the
		// newest folder, right after the summary, with a count of 0 but its row's path as first
		// image.
		Gallery.addImage(image, 4000);
		image.delete();
		removed.delete();
		JSONArray folders = new JSONObject(PhotoActivity.getAllImageFolders()).getJSONArray("Path");
		assertEquals(4, folders.length());
		assertFolder(folders.getJSONObject(1), "Removed", removed.getAbsolutePath(), 0, image.getPath());
	}

	@Test
	public void givesNoFoldersWithoutStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertNull(PhotoActivity.getAllImageFolders());
	}

	@Test
	public void listsTheImageFilesOfAFolder() throws Exception {
		// Keys are the indexes "0" and "1"; their order isn't asserted, so the paths are compared
		// as a set.
		JSONObject images = new JSONObject(PhotoActivity.getAllImagePathsByFolder(older.getPath())).getJSONObject("Image");
		assertEquals(2, images.length());
		Set<String> paths = new HashSet<String>();
		paths.add(images.getString("0"));
		paths.add(images.getString("1"));
		Set<String> expected = new HashSet<String>();
		expected.add(older.getPath() + "/a1.jpg");
		expected.add(older.getPath() + "/a2.PNG");
		assertEquals(expected, paths);
		assertNull(PhotoActivity.getAllImagePathsByFolder(new File(older, "missing").getPath()));
	}

	@Test
	public void givesTheLatestImagesUpToTheIndexBound() throws Exception {
		// Four keys: paths "0" and "1" with "Thumbnail0" and "Thumbnail1", so a bound of 1 takes
		// both indexes 0 and 1; an image without a thumbnail gets its own path in that slot.
		JSONObject images = new JSONObject(PhotoActivity.getLatestImagePaths(1)).getJSONObject("Image");
		assertEquals(4, images.length());
		assertEquals(new File(newer, "b1.jpg").getPath(), images.getString("0"));
		assertEquals(thumbnail, images.getString("Thumbnail0"));
		assertEquals(new File(older, "a2.PNG").getPath(), images.getString("1"));
		assertEquals(images.getString("1"), images.getString("Thumbnail1"));
	}
}
