package com.ixrofen.apppickimagev3;

import android.os.Environment;

import java.util.Locale;

public class Utility {

	/**
	 * 外部存储是否可用
	 */
	public static boolean isSDcardOK() {
		// Locale.ROOT keeps the lower-casing independent of the device language, so "a2.PNG"
		// matches ".png". The name must not be null.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 是否是图片: the types that the gallery queries ask for (jpg, jpeg, png)
	 */
	public static boolean isImage(String name) {
		String lower = name.toLowerCase(Locale.ROOT);
		return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png");
	}
}
