/*
 * Scans a QR code from the camera preview and returns its text. onResume opens the camera and
 * starts the preview with this activity as the frame callback. onPause detaches the callback and
 * releases the camera, so the camera is held only while the screen is in front. Each preview frame
 * goes to a ZXing QR reader, and the first frame that decodes sets the result and finishes.
 * surfaceCreated attaches the preview surface when a camera is open.
 */
package com.melvatia.jds.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.melvatia.jds.R;

import java.io.IOException;

/**
 * Reads a QR code from the camera's preview frames and returns its text under KEY_RESULT.
 */
@ContentView(R.layout.activity_scan)
public class ScanActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {
	public static final String TAG = ScanActivity.class.getSimpleName();
	/**
	 * Extra key under which the decoded text goes back to the caller.
	 */
	public static final String KEY_RESULT = "result";

	@ViewInject(R.id.tv_title_top_bar)
	private TextView mTvTopBarTitle;
	@ViewInject(R.id.sv_preview)
	private SurfaceView mSvPreview;

	private Camera mCamera;
	/**
	 * One reader serves every frame; the finally block resets it after each attempt, so nothing
	 * from one frame carries into the next.
	 */
	private final QRCodeReader mReader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mTvTopBarTitle.setText(R.string.title_scan);
		// The surface callbacks only attach the preview display; the camera itself is opened in
		// onResume.
		mSvPreview.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Camera.open throws a RuntimeException when the camera is busy or absent, and it returns
		// null when there is no back-facing camera; both cases end in the toast below.
		try {
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			mCamera = null;
		}
		if (mCamera == null) {
			Toast.makeText(this, R.string.no_camera, Toast.LENGTH_SHORT).show();
			// Without a camera the screen stays open and only the back button does anything.
			return;
		}
		mCamera.setPreviewCallback(this);
		mCamera.startPreview();
	}

	@Override
	protected void onPause() {
		if (mCamera != null) {
			// The callback is cleared before the preview stops, so no frame is delivered for a
			// camera that is being released.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		super.onPause();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The frame is read as luminance only, over the full preview size, with no crop and no
		// mirroring.
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			// decode throws a ReaderException subtype when the frame holds no readable code, so
			// only a successful read reaches the result and finish.
			String text = mReader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			Intent result = new Intent();
			result.putExtra(KEY_RESULT, text);
			setResult(RESULT_OK, result);
			finish();
		} catch (ReaderException e) {
			// No code in this frame: wait for the next one.
		} finally {
			mReader.reset();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Attaches the display only if onResume has already opened a camera; when mCamera is null
		// nothing is set here.
		if (mCamera != null) {
			try {
				mCamera.setPreviewDisplay(holder);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@OnClick(R.id.rl_back_top_bar)
	private void click(View v) {
		finish();
	}
}
