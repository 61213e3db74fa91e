/*
 * Adapts a list of image paths to a grid of thumbnails. An entry equal to
 * SelectImageActivity.PATH_CAMERA shows the camera drawable. Any other path is decoded with
 * ImageFormatChanger.decodeFile on the calling thread, every time its row is bound, with no cache.
 */
package com.melvatia.jds.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melvatia.jds.R;
import com.melvatia.jds.activity.SelectImageActivity;
import com.melvatia.jds.util.ImageFormatChanger;

import java.util.List;

/**
 * The album grid: the camera entry shows the camera picture, every other path a small copy of
 * its file.
 */
public class SelectPortraitAdapter extends BaseAdapter {
	/**
	 * Bound passed to decodeFile, which asks for a sample size of longer side / 200, at least 1. A
	 * 4000-pixel photo asks for 20, and the decoder rounds that down to the power of two 16.
	 */
	private static final int THUMBNAIL_SIZE = 200;

	private LayoutInflater mInflater;
	private List<String> mPaths;

	public SelectPortraitAdapter(Context context, List<String> paths) {
		mInflater = LayoutInflater.from(context);
		mPaths = paths;
	}

	@Override
	public int getCount() {
		return mPaths.size();
	}

	@Override
	public Object getItem(int index) {
		return mPaths.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_select_portrait, parent, false);
		}
		ImageView ivImage = (ImageView) convertView.findViewById(R.id.iv_image);
		String path = mPaths.get(position);
		// The marker is compared by value with equals, so the camera entry is found whichever
		// String instance the list holds.
		if (path.equals(SelectImageActivity.PATH_CAMERA)) {
			ivImage.setImageResource(R.drawable.camera);
		} else {
			// decodeFile returns null for a file that is not a picture, and a null bitmap leaves
			// this cell empty.
			ivImage.setImageBitmap(ImageFormatChanger.decodeFile(path, THUMBNAIL_SIZE));
		}
		return convertView;
	}
}
