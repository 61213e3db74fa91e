package com.melvatia.jds.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Turns a picture into the Base64 text that the uploads carry, and reads pictures small enough to
 * show.
 */
public class ImageFormatChanger {

	/**
	 * Reads the picture at path, halved as often as needed so that its longer side is not over
	 * maxSide by a factor of two or more. Returns null when the file is no picture.
	 */
	public static Bitmap decodeFile(String path, int maxSide) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / maxSide);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * The bitmap is used when given, else the file at imgPath. The format is "png" or, by
	 * default, JPEG. Returns null when there is no picture.
	 */
	public static String imgToBase64(String imgPath, Bitmap bitmap, String imgFormat) {
		if (bitmap == null && imgPath != null) {
			bitmap = BitmapFactory.decodeFile(imgPath);
		}
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.CompressFormat format = "png".equalsIgnoreCase(imgFormat)
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		bitmap.compress(format, 90, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
