package com.melvatia.jds.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Turns a picture into the Base64 text that the uploads carry.
 */
public class ImageFormatChanger {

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
