/*
 * Downloads a new app package to jds.apk at the external storage root through DownloadTask, with a
 * dialog whose progress follows each chunk. Completion closes the dialog and opens the package
 * installer. Failure closes it and shows a toast. The dialog's cancel stops the download and
 * closes the dialog.
 */
package com.melvatia.jds.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.melvatia.jds.R;
import com.melvatia.jds.bean.VersionInfo;
import com.melvatia.jds.http.UrlCreator;
import com.melvatia.jds.util.Logger;
import com.melvatia.jds.view.dialog.DownloadDialog;

import java.io.File;

public class VersionUpdateTask extends DownloadTask implements
		DownloadDialog.OnDownloadCancelListener {
	public static final String TAG = VersionUpdateTask.class.getSimpleName();
	private static final String FILE_NAME = "jds.apk";
	
	private VersionInfo mVersion;
	private Context mContext;
	private DownloadDialog mDDialog;
	private int fileSize;

	public VersionUpdateTask(Context context, VersionInfo version) {
		super(context);
		mContext = context;
		this.mVersion = version;
	}

	public void update() {
		// Throws NumberFormatException before any dialog shows if the reported size is not an
		// integer.
		fileSize = Integer.parseInt(mVersion.getSize());
		mDDialog = new DownloadDialog(mContext, mVersion, this);
		Logger.e(TAG, fileSize + UrlCreator.downloadApkUrl(mVersion.getVersionName()));
		mDDialog.show();
		execute(UrlCreator.downloadApkUrl(mVersion.getVersionName()), FILE_NAME);
	}

	@Override
	public void onProgressUpdate(int loadFileSize) {
		mDDialog.setProgress(loadFileSize);
	}

	@Override
	public void onDownloadComplete() {
		mDDialog.cancel();
		install(mContext);
	}

	@Override
	public void onDownloadFailed() {
		mDDialog.cancel();
		Toast.makeText(mContext, R.string.download_failed, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDownloadCancel() {
		cancel();
		mDDialog.cancel();
	}

	/**
	 * Starts the installer only when the context is an Activity; with any other context the
	 * downloaded file is left unopened. The path must match the file DownloadTask wrote, so both
	 * use the same FILE_NAME at the external storage root.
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
