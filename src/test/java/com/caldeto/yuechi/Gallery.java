package com.caldeto.yuechi;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import host.MediaStoreProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Images on the device: files written and added to the media store stand-in as an app would. */
public class Gallery {

	/** Mounts the device's storage and registers the media store stand-in. */
	public static void install() {
		// Mounted so that code which checks external storage goes on to query the media store.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registered under the "media" authority, so MediaStore.Images uris resolve to
		// MediaStoreProvider.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
	}

	/** Writes a 300x200 image at file and adds it, modified at the given time; returns its id. */
	public static long addImage(File file, long modified) throws IOException {
		// Creates folders such as Camera or Download before writing into them.
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(file);
		// The bytes are always JPEG; only the MIME type follows a ".png" name.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file.getPath());
		values.put(MediaStore.Images.Media.MIME_TYPE, file.getName().endsWith(".png") ? "image/png" : "image/jpeg");
		// This time is what orders listings newest first.
		values.put(MediaStore.Images.Media.DATE_MODIFIED, modified);
		// The inserted row's uri ends with its new id.
		return Long.parseLong(insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values).getLastPathSegment());
	}

	/** Adds a thumbnail row for the image; returns the thumbnail's uri. */
	public static String addThumbnail(long imageId) {
		ContentValues values = new ContentValues();
		// A row with only IMAGE_ID; its uri is what listings should give as that image's
		// thumbnail.
		values.put(MediaStore.Images.Thumbnails.IMAGE_ID, imageId);
		return insert(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, values).toString();
	}

	private static Uri insert(Uri uri, ContentValues values) {
		return RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
	}
}
