/*
 * Application subclass that switches on JPush debug logging and initialises JPush when the app
 * process starts, before any other component runs.
 */
package com.melvatia.jds.application;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

public class JdsApplication extends Application {
	public static final String TAG = "JdsApplication";
	@Override
	public void onCreate() {
		super.onCreate();
		initialJPush();
	}
	
	private void initialJPush(){
		JPushInterface.setDebugMode(true); 	// 设置开启日志,发布时请关闭日志
        JPushInterface.init(this);     		// 初始化 JPush
	}
}
