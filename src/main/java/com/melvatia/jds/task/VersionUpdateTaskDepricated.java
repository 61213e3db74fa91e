/*
 * An AsyncTask version of the update download. update shows the dialog and executes the task,
 * doInBackground fetches the package with Apache HttpClient into jds.apk at the external storage
 * root, and onProgressUpdate moves the dialog. onPostExecute closes the dialog and installs only
 * when a file name was returned. The dialog's cancel calls cancel(true), after which AsyncTask
 * calls onCancelled instead of onPostExecute.
 */
package com.melvatia.jds.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.melvatia.jds.bean.VersionInfo;
import com.melvatia.jds.http.UrlCreator;
import com.melvatia.jds.util.FileUtils;
import com.melvatia.jds.util.Logger;
import com.melvatia.jds.view.dialog.DownloadDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class VersionUpdateTaskDepricated extends
		AsyncTask<String, Integer, String> implements DownloadDialog.OnDownloadCancelListener {
	public static final String TAG = VersionUpdateTaskDepricated.class.getSimpleName();
	private static final String FILE_NAME = "jds.apk";
	
	private VersionInfo mVersion;
	private Context mContext;
	private DownloadDialog mDDialog;
	private int fileSize;

	public VersionUpdateTaskDepricated(Context context, VersionInfo version) {
		mContext = context;
		this.mVersion = version;
	}

	public void update() {
		// A size that is not an integer throws NumberFormatException before the dialog shows or
		// the task starts.
		fileSize = Integer.parseInt(mVersion.getSize());
		mDDialog = new DownloadDialog(mContext, mVersion, this);
		Logger.e(TAG, fileSize + UrlCreator.downloadApkUrl(mVersion.getVersionName()));
		mDDialog.show();
		this.execute(UrlCreator.downloadApkUrl(mVersion.getVersionName()));
	}

	@Override
	@SuppressLint("NewApi")
	protected String doInBackground(String... urlString) {
		Logger.e(TAG, urlString[0]);
		// Stays null for every outcome except a finished copy: unmounted storage, shared storage,
		// a non-200 status and any caught exception all return null, so onPostExecute only closes
		// the dialog.
		String result = null;
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(urlString[0]);
		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;
		try {
			String state = Environment.getExternalStorageState();
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				HttpResponse response = client.execute(get);
				// An error status brings no package: nothing is saved or installed.
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					return result;
				}
				HttpEntity entity = response.getEntity();

				inputStream = entity.getContent();
				if (inputStream != null) {
					File downloadApk = new File(Environment
							.getExternalStorageDirectory().getAbsolutePath(),
							FILE_NAME);
					downloadApk.setWritable(true);
					fileOutputStream = new FileOutputStream(downloadApk);
					int ch = -1;
					byte[] buf = new byte[1024];
					int downloadFileSize = 0;
					// Cancellation is checked after each read, so at most one more chunk of up to
					// 1024 bytes is written after it; progress carries the running byte total.
					while ((ch = inputStream.read(buf)) != -1 && !isCancelled()) {
						fileOutputStream.write(buf, 0, ch);
						downloadFileSize += ch;
						publishProgress(downloadFileSize);
					}
				}
				fileOutputStream.flush();
				if (fileOutputStream != null) {
					fileOutputStream.close();
					inputStream.close();
				}
				// Only a whole download is handed on to be installed.
				result = FILE_NAME;
			} else if (state.equals(Environment.MEDIA_SHARED)) {
				// The toast is shown on the main thread, and onPostExecute closes the dialog.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mContext, "请先退出USB模式！", Toast.LENGTH_SHORT).show();
					}
				});
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			FileUtils.closeQuietly(fileOutputStream);
			FileUtils.closeQuietly(inputStream);
		}

		return result;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		mDDialog.setProgress(progress[0]);
		if (this.isCancelled()) {
			mDDialog.cancel();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		mDDialog.cancel();
		// Null means no package was saved, so install is skipped and the user gets no message.
		if (result != null) {
			install(mContext);
		}
	}

	@Override
	public void onDownloadCancel() {
		// cancel(true) sets the cancelled state that the read loop checks and interrupts the
		// background thread.
		VersionUpdateTaskDepricated.this.cancel(true);
		mDDialog.cancel();
	}

	/**
	 * Opens the package installer only for an Activity context, reading the same file that
	 * doInBackground wrote.
	 */
	private void install(Context context) {
		if (context instanceof Activity) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(
					Uri.fromFile(new File(Environment.getExternalStorageDirectory(), FILE_NAME)),
					"application/vnd.android.package-archive");
			((Activity) context).startActivity(intent);
		}
	}
}
