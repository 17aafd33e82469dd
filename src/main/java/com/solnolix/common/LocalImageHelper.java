/*
 * Reads every image row in MediaStore into a folder-to-images map, pairing each image with its
 * thumbnail uri, and holds the picker's result. init creates the single instance once and rereads
 * the images on each call; LocalAlbum then reads getFolders, and its finish button appends the
 * ticked files to getCheckedItems before setting resultOk.
 */
package com.solnolix.common;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's images from MediaStore, grouped by folder, and the images that the last pick
 * returned.
 */
public class LocalImageHelper {
	/**
	 * Null until init runs, so getInstance returns null before that.
	 */
	private static LocalImageHelper instance;

	private final Map<String, List<LocalFile>> folders = new LinkedHashMap<String, List<LocalFile>>();
	private final List<LocalFile> checkedItems = new ArrayList<LocalFile>();
	private boolean resultOk;

	public static void init(Context context) {
		if (instance == null) {
			instance = new LocalImageHelper();
		}
		instance.readImages(context);
	}

	public static LocalImageHelper getInstance() {
		return instance;
	}

	/** Newest images first; each folder's list in that order. */
	private void readImages(Context context) {
		folders.clear();
		Map<String, String> thumbnails = new HashMap<String, String>();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Thumbnails._ID, MediaStore.Images.Thumbnails.IMAGE_ID },
				null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Keyed by image id as text; a second thumbnail row for the same image replaces
				// the first.
				thumbnails.put(cursor.getString(1), MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI
						.buildUpon().appendPath(cursor.getString(0)).build().toString());
			}
			cursor.close();
		}
		cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA },
				null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			String path = cursor.getString(1);
			String folder = new File(path).getParent();
			// A LinkedHashMap keeps first-insert order, so folders come in the order of their
			// newest image: with b1 at 3000 in Download and a2 at 2000 and a1 at 1000 in Camera,
			// Download comes first.
			if (!folders.containsKey(folder)) {
				folders.put(folder, new ArrayList<LocalFile>());
			}
			// The thumbnail is null when no thumbnail row names this image's id.
			folders.get(folder).add(new LocalFile(path, thumbnails.get(cursor.getString(0))));
		}
		cursor.close();
	}

	/** Folder path to its images. */
	public Map<String, List<LocalFile>> getFolders() {
		return folders;
	}

	public List<LocalFile> getCheckedItems() {
		// The list itself, which nothing here clears, so each pick's items are appended after
		// those of earlier picks unless a caller clears it.
		return checkedItems;
	}

	public boolean isResultOk() {
		return resultOk;
	}

	public void setResultOk(boolean ok) {
		resultOk = ok;
	}

	public static class LocalFile {
		private final String originalPath;
		private final String thumbnailPath;

		public LocalFile(String originalPath, String thumbnailPath) {
			this.originalPath = originalPath;
			this.thumbnailPath = thumbnailPath;
		}

		public String getOriginalPath() {
			return originalPath;
		}

		/** The MediaStore thumbnail's uri, or null where the image has none. */
		public String getThumbnailPath() {
			return thumbnailPath;
		}
	}
}
