/*
 * Reads the device media store and returns JSON strings about local JPEG and PNG images: a folder
 * list headed by a recent-photos entry, the image files of one folder, or the newest images with
 * their thumbnails. Init must store an Activity first, because each media-store query goes through
 * that activity's content resolver, which one static field holds. The queries sort by modification
 * date ascending and are read from the last row backward, so results come newest first.
 * getThumbnail supplies each preview: a thumbnail URI when the store has one, otherwise the
 * image's own path.
 */
package com.ixrofen.apppickimagev3;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoActivity {

	/**
	 * Set by Init and read by each method that queries the media store, so those methods fail on a
	 * null context if Init has not run.
	 */
	private static Activity s_pContext = null;

	/**
	 * 查询的图片字段
	 */
	private static final String[] STORE_IMAGES = { MediaStore.Images.Media._ID,
			MediaStore.Images.Media.DATA, // 图片绝对路径
			MediaStore.Images.Media.ORIENTATION // 旋转角度
	};

	/**
	 * getThumbnail reads column 0, the thumbnail row id, to build the thumbnail URI.
	 */
	private static final String[] THUMBNAIL_STORE_IMAGE = {
			MediaStore.Images.Thumbnails._ID, MediaStore.Images.Thumbnails.DATA };

	public static void Init(Activity context) {
		s_pContext = context;
	}

	/**
	 * 扫描所有图片文件夹
	 */
	public static String getAllImageFolders() {
		if (false == Utility.isSDcardOK()) {
			return null;
		}
		// 只查询jpeg和png的图片
		String foldersJson = null;
		Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String key_MIME_TYPE = MediaStore.Images.Media.MIME_TYPE;
		ContentResolver mContentResolver = s_pContext.getContentResolver();
		// Rows sort by DATE_MODIFIED ascending, so moveToLast starts at the newest image, and the
		// code reads columns 0 and 1 by position.
		Cursor mCursor = mContentResolver.query(mImageUri, STORE_IMAGES, key_MIME_TYPE + "=? or " + key_MIME_TYPE + "=? or "
				+ key_MIME_TYPE + "=?", new String[] { "image/jpg",
				"image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_MODIFIED);

		int index = 0;
		JSONArray imageFileFolder = new JSONArray();
		try {
			// Slot 0 holds the recent-photos entry, built from its own query, and real folders
			// start at slot 1.
			imageFileFolder.put(index, getLatestImagePathsByContentProvider());
			
			if (mCursor != null) {
				// 读取图片
				if (mCursor.moveToLast()) {
					// Folders are keyed by absolute parent path, so each appears once, at the
					// position of its newest image. For example, images that are newest-first in
					// folders A, B, A yield slot 1 = A and slot 2 = B.
					HashSet<String> cachePath = new HashSet<String>();

					do {
						int id = mCursor.getInt(0);
						String imagePath = mCursor.getString(1);

						File parentFile = new File(imagePath).getParentFile();
						String parentPath = parentFile.getAbsolutePath();
						String PathName = parentFile.getName();

						// 已经添加过了，则忽略
						if (cachePath.contains(parentPath)) {
							// A continue inside do-while still evaluates moveToPrevious, so the
							// cursor keeps advancing.
							continue;
						}

						index += 1;

						// 获取该目录下第一张图片
						JSONObject imageFilePaths = new JSONObject();
						imageFilePaths.put("PathName", PathName);
						imageFilePaths.put("AbsolutePath", parentPath);
						// FileCount comes from listing the folder on disk, not from media-store
						// rows, so it counts every direct child whose name Utility.isImage
						// accepts.
						imageFilePaths.put("FileCount", getImageCount(parentFile));
						imageFilePaths.put("FirstImage", getThumbnail(id, imagePath));
						imageFileFolder.put(index, imageFilePaths);
						cachePath.add(parentPath);
					} while (mCursor.moveToPrevious());
				}
				// 关闭游标
				mCursor.close();
				
				// The result is built only when the cursor was non-null, so a null cursor or a
				// JSONException leaves it null.
				foldersJson =  "{\"Path\":" + imageFileFolder.toString() + "}";
		
			}

		} catch (JSONException e) {
		}

		return foldersJson;
	}

	/**
	 * 获取特定文件夹下所有的文件
	 */
	public static String getAllImagePathsByFolder(String folderPath) {
		File folder = new File(folderPath);
		// A missing or unreadable folder (list() gives null) and an empty folder both return null,
		// while a folder with no images returns {"Image":{}}.
		String[] filenames = folder.list();

		String imagePaths = null;

		if (filenames != null && filenames.length != 0) {
			imagePaths = "";
			JSONObject imageFilePaths = new JSONObject();
			int index = 0;
			try {
				// Names are walked from last to first in list() order, which File.list does not
				// guarantee to be sorted. Keys count images only: names [a.jpg, b.txt, c.png] give
				// {"0":".../c.png","1":".../a.jpg"}.
				for (int i = filenames.length - 1; i >= 0; --i) {
					if (Utility.isImage(filenames[i])) {
						imageFilePaths.put(String.valueOf(index), folderPath
								+ File.separator + filenames[i]);
						index += 1;
					}
				}
				
				imagePaths = "{\"Image\":" + imageFilePaths.toString() + "}";

			} catch (JSONException e) {
			}

			
		}
		
		return imagePaths;
	}

	/**
	 * 最新的若干张图片
	 * 
	 * @param maxCount 最大索引
	 */
	public static String getLatestImagePaths(int maxCount) {
		if (false == Utility.isSDcardOK()) {
			return null;
		}
		// 只查询jpeg和png的图片
		String imagesJson = "";
		Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String key_MIME_TYPE = MediaStore.Images.Media.MIME_TYPE;
		ContentResolver mContentResolver = s_pContext.getContentResolver();
		Cursor mCursor = mContentResolver.query(mImageUri, STORE_IMAGES, key_MIME_TYPE + "=? or " + key_MIME_TYPE + "=? or "
				+ key_MIME_TYPE + "=?", new String[] { "image/jpg",
				"image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_MODIFIED);

		int index = 0;
		JSONObject imageFilePaths = new JSONObject();
		if (mCursor != null) {
			try {
				// 读取图片
				if (mCursor.moveToLast()) {
					do {
						int id = mCursor.getInt(0);
						String imagePath = mCursor.getString(1);

						// Each image adds two keys: its index, and "Thumbnail" followed by its
						// index.
						imageFilePaths.put(String.valueOf(index), imagePath);
						imageFilePaths.put("Thumbnail" + String.valueOf(index), getThumbnail(id, imagePath));
						
						// 够了
						if (index >= maxCount) {
							break;
						}
						
						index += 1;
					} while (mCursor.moveToPrevious());
				}
				// 关闭游标
				mCursor.close();
				
				// 嵌套返回
				imagesJson =  "{\"Image\":" + imageFilePaths.toString() + "}";
				
			} catch (JSONException e) {
				imagesJson = null;
			}
		}

		return imagesJson;
	}
	
	/**
	 * 用contentProvider查询最新照片，并封装成Json结构
	 */
	private static JSONObject getLatestImagePathsByContentProvider() {
		// 只查询jpeg和png的图片
		Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String key_MIME_TYPE = MediaStore.Images.Media.MIME_TYPE;
		ContentResolver mContentResolver = s_pContext.getContentResolver();
		Cursor mCursor = mContentResolver.query(mImageUri, STORE_IMAGES, key_MIME_TYPE + "=? or " + key_MIME_TYPE + "=? or "
				+ key_MIME_TYPE + "=?", new String[] { "image/jpg",
				"image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_MODIFIED);

		int fileCount = 0;
		
		int firstImageId = 0;
		String firstImagePath = "";
		
		if (mCursor != null) {
			// The count covers every matching image in the store, not one folder.
			fileCount = mCursor.getCount();
			// 读取第一张图片
			if (mCursor.moveToLast()) {
				// With no rows, id 0 and an empty path reach getThumbnail, which returns that
				// empty path unless a thumbnail row has IMAGE_ID 0.
				firstImageId = mCursor.getInt(0);
				firstImagePath = mCursor.getString(1);
			}
			// 关闭游标
			mCursor.close();
		}
		
		JSONObject imageFilePaths = new JSONObject();
		
		try {
			imageFilePaths.put("PathName", "最近照片");
			//绝对路径，判断是不是最新照片
			imageFilePaths.put("AbsolutePath", "");
			imageFilePaths.put("FileCount", fileCount);
			imageFilePaths.put("FirstImage", getThumbnail(firstImageId, firstImagePath));
		} catch (JSONException e) {
			// On a JSON error the method returns null instead of a partial object.
			imageFilePaths = null;
		}
	
		return imageFilePaths;
	}

	/**
	 * 获取该文件夹的图片总数
	 * 
	 * @param folder
	 */
	private static int getImageCount(File folder) {
		int count = 0;
		File[] files = folder.listFiles();
		// listFiles() returns null for an unreadable folder or a non-directory: it counts none.
		if (files == null) {
			return count;
		}
		// Only direct children are counted, and each is judged by its name alone.
		for (File file : files) {
			if (Utility.isImage(file.getName())) {
				count++;
			}
		}
		return count;
	}

	/**
	 * 获取该文件夹的第一张图片
	 * 
	 * @param folder
	 */
	private static String getFirstImagePath(File folder) {
		File[] files = folder.listFiles();
		if (files == null) {
			return null;
		}
		// Scans listFiles() from its end and returns the first entry named as an image. It returns
		// null when the folder cannot be listed or holds no image.
		for (int i = files.length - 1; i >= 0; i--) {
			File file = files[i];
			if (Utility.isImage(file.getName())) {
				return file.getAbsolutePath();
			}
		}
		return null;
	}

	/**
	 * 获取缩略图，不存在时返回原图路径
	 * 
	 * @param id
	 * @param imagePath
	 */
	private static String getThumbnail(int id, String imagePath) {

		ContentResolver cr = s_pContext.getContentResolver();
		// Looks up thumbnails whose IMAGE_ID equals the image's media-store id.
		Cursor mCursor = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
				THUMBNAIL_STORE_IMAGE, MediaStore.Images.Thumbnails.IMAGE_ID + " = ?",
				new String[] { id + "" }, null);
		
		String thumbnailPath = "";
		
		// 如果缩略图存在
		if (mCursor.getCount() > 0) {
			// Only the first matching row is used when several exist.
			mCursor.moveToFirst();
			int _id  = mCursor.getInt(0);
			// The result is a content URI string ending in the thumbnail row id, not a file path.
			// FirstImage and Thumbnail values can therefore be either form.
			Uri uri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI.buildUpon().appendPath(Integer.toString(_id)).build();
			thumbnailPath = uri.toString();
			mCursor.close();
			
		} else {
			// 原图
			mCursor.close();
			thumbnailPath = imagePath;
		}
		return thumbnailPath;
	}

}
