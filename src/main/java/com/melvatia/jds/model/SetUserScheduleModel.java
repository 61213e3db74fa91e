/*
 * Uploads a schedule string for the logged-in user and reports the outcome through OnSetListener.
 * set builds uid, token and schedule from the cached access token and passes this object to
 * HttpRequest as the callback. onResponse parses the body into a BaseResult, or uses the no-data
 * result on failure, and hands it to the listener stored by set.
 */
package com.melvatia.jds.model;

import android.content.Context;

import com.android.volley.Request;
import com.melvatia.jds.bean.AccessToken;
import com.melvatia.jds.bean.BaseResult;
import com.melvatia.jds.http.HttpRequest;
import com.melvatia.jds.http.UrlCreator;
import com.melvatia.jds.sharedpreferences.AccessTokenKeeper;
import com.melvatia.jds.util.FastJsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置课程安排
 * 
 */
public class SetUserScheduleModel implements HttpRequest.OnResponseListener {

	public static final String TAG = SetUserScheduleModel.class.getSimpleName();

	public static final String KEY_UID = "uid";
	public static final String KEY_TOKEN = "token";
	public static final String KEY_SCHEDULE = "schedule";

	private Context mContext;

	/**
	 * 监听设置课表
	 * 
	 */
	public interface OnSetListener {
		/**
		 * 返回设置结果
		 * 
		 * @param result
		 */
		abstract void onSet(boolean isGetDataSucceed, BaseResult result);
	}

	/**
	 * Holds only the listener from the latest set call; any response still pending is delivered to
	 * it.
	 */
	private OnSetListener mListener;

	public SetUserScheduleModel(Context context) {
		mContext = context;
	}

	/**
	 * 设置时间安排
	 * 
	 * @param schedule
	 *            时间安排
	 * @param listener
	 *            设置监听
	 */
	public void set(String schedule, OnSetListener listener) {
		// The listener is stored before the token check, yet without a token no request is made
		// and it is never called.
		mListener = listener;

		// 获取缓存的访问令牌
		AccessToken aToken = AccessTokenKeeper.getAccessToken(mContext);

		if (aToken != null) {
			// 构造请求参数
			Map<String, String> params = new HashMap<String, String>();
			params.put(KEY_UID, aToken.getUid());
			params.put(KEY_TOKEN, aToken.getToken());
			params.put(KEY_SCHEDULE, schedule);

			new HttpRequest(mContext.getApplicationContext()).request(
					Request.Method.POST, params,
					UrlCreator.setUserScheduleUrl(), this);
		}
	}

	@Override
	public void onResponse(boolean isGetDataSucceed, String responseStr) {
		BaseResult result = null;
		if (isGetDataSucceed) {
			result = FastJsonUtils.getResult(responseStr, BaseResult.class);
		} else {
			result = BaseResult.getNoDataResult();
		}

		// 返回设置结果
		mListener.onSet(isGetDataSucceed, result);
	}
}
