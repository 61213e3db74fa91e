/*
 * Runs a subclass's getData on a new background thread, then posts to a handler bound to the main
 * looper, so handleDataInUIThread runs on the UI thread after getData returns. Subclasses pass
 * results between the two steps through their own fields, with getDataSucceed as a shared flag.
 */
package com.melvatia.jds.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melvatia.jds.bean.BaseResult;

public abstract class BaseTask {
	protected boolean getDataSucceed = false;

	/**
	 * 执行任务
	 */
	void execute() {
		NotUIThread thread = new NotUIThread();
		thread.start();
	}

	/**
	 * 线程类
	 */
	private class NotUIThread extends Thread {

		@Override
		public void run() {
			getData();

			UIHandler uiHandler = new UIHandler(BaseTask.this);
			uiHandler.removeMessages(0);
			uiHandler.sendMessage(uiHandler.obtainMessage());
		}
	}

	/**
	 * 在异步线程中执行操作
	 */
	public abstract void getData();

	/**
	 * UI线程
	 */
	private static class UIHandler extends Handler {
		private BaseTask baseTask;

		public UIHandler(BaseTask baseTask) {
			super(Looper.getMainLooper());
			this.baseTask = baseTask;
		}

		@Override
		public void handleMessage(Message msg) {
			baseTask.handleDataInUIThread();
		}
	}

	/**
	 * 在UI线程中处理getData()的返回值
	 */
	public abstract void handleDataInUIThread();

	/**
	 * Builds a failure result with status "-1" that carries the given message.
	 */
	public BaseResult getFailResult(String failStr) {
		BaseResult result = new BaseResult();
		result.setStatus("-1");
		result.setMessage(failStr);
		return result;
	}
}
