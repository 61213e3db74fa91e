/*
 * Wraps the default org.simple.eventbus bus. Objects register and unregister as subscribers, and
 * each on-method posts its value under its own tag string, so only subscribers for that tag
 * receive it. The login, quit, identity and settle tags carry a boolean, avatar changes carry a
 * Bitmap, and course starts carry a BaseResult.
 */
package com.melvatia.jds.util;

import android.graphics.Bitmap;

import com.melvatia.jds.bean.BaseResult;

import org.simple.eventbus.EventBus;

public class EventBusController {
	public static final String TAG_LOGIN = "login";
	public static final String TAG_QUIT_LOG = "quit_log";
	public static final String TAG_CHANGE_AVATAR = "change_avatar";
	public static final String TAG_IDENTITY_AUTH = "identity_auth";
	public static final String TAG_START_COURSE = "start_course";
	public static final String TAG_SETTLE = "settle";

	/**
	 * Uses the same default bus as MessageController, so registering through either class covers
	 * both.
	 */
	public static void register(Object obj) {
		EventBus.getDefault().register(obj);
	}

	public static void unRegister(Object obj) {
		EventBus.getDefault().unregister(obj);
	}

	public static void onLogin(boolean isLogedIn) {
		EventBus.getDefault().post(isLogedIn, TAG_LOGIN);
	}
	
	public static void onQuitLog(boolean isLogedIn) {
		EventBus.getDefault().post(isLogedIn, TAG_QUIT_LOG);
	}
	
	public static void onChangeAvatar(Bitmap avatar) {
		EventBus.getDefault().post(avatar, TAG_CHANGE_AVATAR);
	}
	
	public static void onIdentityAuthApplied(boolean isApplied) {
		EventBus.getDefault().post(isApplied, TAG_IDENTITY_AUTH);
	}
	
	public static void onCourseStarted(BaseResult result) {
		EventBus.getDefault().post(result, TAG_START_COURSE);
	}
	
	public static void onSettleApplied(boolean isApplied) {
		EventBus.getDefault().post(isApplied, TAG_SETTLE);
	}
}
