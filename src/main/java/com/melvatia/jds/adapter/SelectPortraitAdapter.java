package com.melvatia.jds.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melvatia.jds.R;
import com.melvatia.jds.activity.SelectImageActivity;

import java.util.List;

/**
 * The album grid: the camera entry shows the camera picture, every other path a small copy of
 * its file.
 */
public class SelectPortraitAdapter extends BaseAdapter {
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
		if (path.equals(SelectImageActivity.PATH_CAMERA)) {
			ivImage.setImageResource(R.drawable.camera);
		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / THUMBNAIL_SIZE);
			options.inJustDecodeBounds = false;
			ivImage.setImageBitmap(BitmapFactory.decodeFile(path, options));
		}
		return convertView;
	}
}
