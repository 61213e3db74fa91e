package com.melvatia.jds.task;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the paths of the album's pictures off the main thread, oldest first, and hands them to
 * handleResult on the main thread.
 */
public abstract class LoadAlbumTask extends BaseTask {
	private Context mContext;
	private List<String> mImageUrls;

	public LoadAlbumTask(Context context) {
		mContext = context;
	}

	public void loadAlbum() {
		execute();
	}

	@Override
	public void getData() {
		mImageUrls = new ArrayList<>();
		Cursor cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] {MediaStore.Images.Media.DATA}, null, null,
				MediaStore.Images.Media.DATE_ADDED + " ASC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				mImageUrls.add(cursor.getString(0));
			}
			cursor.close();
			getDataSucceed = true;
		}
	}

	@Override
	public void handleDataInUIThread() {
		handleResult(mImageUrls);
	}

	public abstract void handleResult(List<String> imageUrls);
}
