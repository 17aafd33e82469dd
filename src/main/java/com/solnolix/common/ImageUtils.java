package com.solnolix.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	/**
	 * 压缩原图: writes a copy of srcPath, scaled down to fit width x height and turned by
	 * rotateDegrees, as a JPEG at destPath.
	 */
	public static void createImageThumbnail(Context context, String srcPath, String destPath,
			int width, int height, int rotateDegrees) throws IOException {
		Bitmap source = BitmapFactory.decodeFile(srcPath);
		// decodeFile gives null for a missing or undecodable file, which is reported as an
		// IOException.
		if (source == null) {
			throw new IOException("not an image: " + srcPath);
		}
		// Capped at 1 so an image is never enlarged. For example, 300x200 into 150x150 gives
		// min(0.5, 0.75) = 0.5, so 150x100.
		float scale = Math.min(1f, Math.min((float) width / source.getWidth(),
				(float) height / source.getHeight()));
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		// The rotation applies after scaling, so the width and height bounds are checked on the
		// unturned image.
		matrix.postRotate(rotateDegrees);
		Bitmap thumbnail = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
		FileOutputStream out = new FileOutputStream(destPath);
		try {
			thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
	}
}
