/*
 * Builds the app's storage paths once at class load, from the external storage directory to a jds
 * folder and its imgscache subfolder, and closes streams without throwing.
 */
package com.melvatia.jds.util;

import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public class FileUtils {

	public static final String FILE_IMAGES_CACHE = "imgscache";

	public static final String FILE_XDS = "jds";

	public static final File FILE_SDCARD = Environment
			.getExternalStorageDirectory();

	public static final File FILE_XDS_PATH = new File(FILE_SDCARD, FILE_XDS);

	public static File getImageCachePath() {
		File path = new File(FILE_XDS_PATH, FILE_IMAGES_CACHE);
		// Only a newly created folder gets the .nomedia marker that tells the media scanner to
		// skip it; a creation failure is printed and the path is still returned.
		if (!path.exists()) {
			path.mkdirs();

			File nomedia = new File(path + "/.nomedia");
			if (!nomedia.exists()) {
				try {
					nomedia.createNewFile();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return path;
	}

	/** Closes a stream that may be null or already closed, as a finally block needs. */
	public static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
