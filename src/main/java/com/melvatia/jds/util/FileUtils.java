package com.melvatia.jds.util;

import android.os.Environment;

import java.io.File;

public class FileUtils {

	public static final String FILE_IMAGES_CACHE = "imgscache";

	public static final String FILE_XDS = "jds";

	public static final File FILE_SDCARD = Environment
			.getExternalStorageDirectory();

	public static final File FILE_XDS_PATH = new File(FILE_SDCARD, FILE_XDS);

	public static File getImageCachePath() {
		File path = new File(FILE_XDS_PATH, FILE_IMAGES_CACHE);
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

}
