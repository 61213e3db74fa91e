/*
 * Loads album image paths through LoadAlbumTask and, when the context is a SelectImageActivity,
 * shows them there in reversed order.
 */
package com.melvatia.jds.model;

import android.content.Context;

import com.melvatia.jds.activity.SelectImageActivity;
import com.melvatia.jds.task.LoadAlbumTask;

import java.util.Collections;
import java.util.List;

/**
 * 选择头像
 * 
 */
public class SelectPortraitModel {

	private Context context;

	public SelectPortraitModel(Context context) {
		this.context = context;
	}

	/**
	 * 显示图片
	 * 
	 * @param imageUrls
	 *            图片路径列表
	 */
	private void showImages(List<String> imageUrls) {
		if (context instanceof SelectImageActivity) {
			// Reverses the task's list in place before it is displayed.
			Collections.reverse(imageUrls);
			((SelectImageActivity) context).showImages(imageUrls);
		}
	}

	/**
	 * 加载相册中的图片
	 */
	public void loadAlbum() {
		new LoadAlbumTask(context) {

			@Override
			public void handleResult(List<String> imageUrls) {
				// A null or empty result skips display, so showImages never receives an empty
				// list.
				if (imageUrls != null && imageUrls.size() > 0) {
					// 显示图片
					showImages(imageUrls);
				}
			}
		}.loadAlbum();
	}
}
