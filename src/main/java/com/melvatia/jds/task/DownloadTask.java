/*
 * Downloads a URL into a file at the root of external storage on a worker thread. Progress,
 * completion and failure reach the abstract callbacks through a Handler tied to the thread that
 * built the task. The volatile flag lets cancel stop the copy loop and silences later completion
 * or failure reports. Construct the task on a thread with a Looper, and call execute before
 * cancel.
 */
package com.melvatia.jds.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.melvatia.jds.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class DownloadTask {
	public static final String TAG = DownloadTask.class.getSimpleName();
	private static final String KEY_DOWNLOAD_FILE_SIZE = "fileSize";
	private static final int WHAT_PROGRESS = 1;
	private static final int WHAT_DOWNLOAD_COMPLETE = 2;
	private static final int WHAT_DOWNLOAD_FAILED = 3;

	private Context mContext;
	/**
	 * Created in the constructor with no looper argument, so its messages, and so all three
	 * callbacks, run on the constructing thread.
	 */
	private MyHandler mHandler;

	// Set before the worker starts and read by it, so a cancel at any time stops it.
	private volatile boolean mShouldDownload;

	private Thread mThread;

	public DownloadTask(Context context) {
		mContext = context;
		mHandler = new MyHandler();
	}

	public void execute(String urlStr, String fileName) {
		mShouldDownload = true;
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				download(urlStr, fileName);
			}
		});
		mThread.start();
	}

	/**
	 * Needs a prior execute, since it interrupts the thread that execute stored; clearing the flag
	 * first makes the loop stop on its next read.
	 */
	public void cancel() {
		mShouldDownload = false;
		mThread.interrupt();
	}

	@SuppressLint("NewApi")
	private void download(String urlStr, String fileName) {
		HttpURLConnection httpConn = null;
		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;
		try {
			// When storage is not mounted, nothing is downloaded and no callback fires at all.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				URL url = new URL(urlStr);
				httpConn = (HttpURLConnection) url
						.openConnection();
				// An error status throws here, and a dropped connection in the loop below.
				inputStream = httpConn.getInputStream();
				if (inputStream != null) {
					File downloadApk = new File(Environment
							.getExternalStorageDirectory().getAbsolutePath(),
							fileName);
					downloadApk.setWritable(true);
					fileOutputStream = new FileOutputStream(downloadApk);
					int ch = -1;
					byte[] buf = new byte[1024];
					int downloadFileSize = 0;
					// Each read of up to 1024 bytes is written and reported as a running total, so
					// after reads of 1024 and 500 bytes the callback sees 1024, then 1524.
					while ((ch = inputStream.read(buf)) != -1) {
						if (mShouldDownload) {
							fileOutputStream.write(buf, 0, ch);
							downloadFileSize += ch;
							publishLoadSize(downloadFileSize);
						} else {
							break;
						}
					}
				}
				fileOutputStream.flush();
				if (fileOutputStream != null) {
					fileOutputStream.close();
					inputStream.close();
				}
				// A cancelled copy breaks out early and reports neither completion nor failure.
				if (mShouldDownload) {
					publishDownloadComplete();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			publishDownloadFailed();
		} catch (NullPointerException e) {
			e.printStackTrace();
			publishDownloadFailed();
		} finally {
			// Runs on every path, including cancel and exceptions, so the streams and the
			// connection are released even when the explicit close above was skipped.
			FileUtils.closeQuietly(fileOutputStream);
			FileUtils.closeQuietly(inputStream);
			if (httpConn != null) {
				httpConn.disconnect();
			}
		}
	}

	/**
	 * 更新文件下载进度
	 * 
	 * @param downLoadFileSize
	 */
	private void publishLoadSize(int downLoadFileSize) {
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putInt(KEY_DOWNLOAD_FILE_SIZE, downLoadFileSize);
		msg.setData(b);
		msg.what = WHAT_PROGRESS;
		mHandler.sendMessage(msg);
	}

	private void publishDownloadComplete() {
		Message msg = new Message();
		msg.what = WHAT_DOWNLOAD_COMPLETE;
		mHandler.sendMessage(msg);
	}

	/** Reported unless the download was cancelled. */
	private void publishDownloadFailed() {
		if (mShouldDownload) {
			mHandler.sendEmptyMessage(WHAT_DOWNLOAD_FAILED);
		}
	}

	class MyHandler extends Handler {
		public MyHandler() {

		}

		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			switch (msg.what) {
			case WHAT_PROGRESS:
				// Progress arrives in the message bundle; a missing key yields 0.
				onProgressUpdate(b.getInt(KEY_DOWNLOAD_FILE_SIZE, 0));
				break;
			case WHAT_DOWNLOAD_COMPLETE:
				onDownloadComplete();
				break;
			case WHAT_DOWNLOAD_FAILED:
				onDownloadFailed();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	public abstract void onProgressUpdate(int loadFileSize);

	public abstract void onDownloadComplete();

	public abstract void onDownloadFailed();
}
