/*
 * Shows a centred crop of a picture and saves it when the user confirms. onCreate reads the "path"
 * and "ratio" extras and decodes the file at reduced size. It cuts the picture with crop and keeps
 * the result in mCropped for the image view. If decoding fails it shows a toast and finishes. A
 * submit click runs save, which writes mCropped as JPEG into the image cache folder and returns
 * the file path as the result; the back area only finishes.
 */
package com.melvatia.jds.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.melvatia.jds.R;
import com.melvatia.jds.util.FileUtils;
import com.melvatia.jds.util.ImageFormatChanger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Cuts the largest centred part of the picture at extra "path" whose width:height is extra
 * "ratio", shows it, and on confirm saves it and returns the saved file's "path".
 */
@ContentView(R.layout.activity_crop_image)
public class CropImageActivity extends Activity {
	public static final String TAG = CropImageActivity.class.getSimpleName();
	/**
	 * Bound passed to decodeFile, so a large photo is read downsampled before it is cropped.
	 */
	private static final int MAX_SIDE = 1600;

	@ViewInject(R.id.tv_title_top_bar)
	private TextView mTvTopBarTitle;
	@ViewInject(R.id.iv_image)
	private ImageView mIvImage;

	/**
	 * Set only after a successful decode in onCreate; save relies on it being non-null, which
	 * holds because a failed decode finishes before any click can arrive.
	 */
	private Bitmap mCropped;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before ViewUtils.inject, which sets the layout from the ContentView annotation;
		// a window feature requested after the content is set is refused.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mTvTopBarTitle.setText(R.string.title_crop_image);

		String path = getIntent().getStringExtra("path");
		// Defaults to 1, a square crop, when the caller passes no ratio.
		float ratio = getIntent().getFloatExtra("ratio", 1f);
		Bitmap source = ImageFormatChanger.decodeFile(path, MAX_SIDE);
		if (source == null) {
			Toast.makeText(this, R.string.no_image, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		mCropped = crop(source, ratio);
		mIvImage.setImageBitmap(mCropped);
	}

	/**
	 * Keeps the whole side that limits the ratio, trims the other and cuts from the middle.
	 * Example: a 1200x800 source with ratio 1 gives 1200 > 800, so width becomes 800 and the cut
	 * starts at x=(1200-800)/2=200, y=0. With ratio 2 the test 1200 > 1600 fails, so height
	 * becomes round(1200/2)=600 and the cut starts at y=(800-600)/2=100.
	 */
	static Bitmap crop(Bitmap source, float ratio) {
		int width = source.getWidth();
		int height = source.getHeight();
		if (width > height * ratio) {
			width = Math.round(height * ratio);
		} else {
			height = Math.round(width / ratio);
		}
		return Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2,
				width, height);
	}

	@OnClick({ R.id.rl_back_top_bar, R.id.btn_submit })
	private void click(View v) {
		// Both the back area and the submit button come here; only submit saves.
		if (v.getId() == R.id.btn_submit) {
			save();
		} else {
			finish();
		}
	}

	private void save() {
		// The millisecond timestamp in the name gives each crop its own file.
		File file = new File(FileUtils.getImageCachePath(), "JDS_CROP" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			mCropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			// On a write failure the screen stays open with no result set, so the user can retry
			// or go back.
			Toast.makeText(this, R.string.save_image_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent data = new Intent();
		data.putExtra("path", file.getAbsolutePath());
		setResult(RESULT_OK, data);
		finish();
	}
}
