/*
 * Stops a trial lesson for a booking id and reports the outcome through OnStopedListener. stop
 * sends uid, token and bid from the cached access token as a POST, with this object as the
 * callback. onResponse turns the body into a BaseResult, or the no-data result on failure, and
 * passes it to the listener that stop stored.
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
 * 停止试课
 * 
 */
public class StopCourseModel implements HttpRequest.OnResponseListener {

	public static final String TAG = StopCourseModel.class.getSimpleName();

	public static final String KEY_UID = "uid";
	public static final String KEY_TOKEN = "token";
	public static final String KEY_BID = "bid";

	private Context mContext;

	/**
	 * 监听停止试课
	 * 
	 */
	public interface OnStopedListener {
		/**
		 * 返回查询结果
		 * 
		 * @param result
		 */
		abstract void onStoped(boolean isGetDataSucceed, BaseResult result);
	}

	/**
	 * Shared by stop and onResponse; only the most recent stop call's listener is kept.
	 */
	private OnStopedListener mListener;

	public StopCourseModel(Context context) {
		mContext = context;
	}

	/**
	 * 停止试课
	 * 
	 * @param bid
	 *            预约id
	 * @param listener
	 *            停止试课监听
	 */
	public void stop(String bid, OnStopedListener listener) {
		// 获取缓存的访问令牌
		AccessToken aToken = AccessTokenKeeper.getAccessToken(mContext);
		// With no cached token the request is skipped and the listener is never called, so a
		// caller waiting on onStoped gets nothing.
		if (aToken != null) {
			mListener = listener;
			// 构造请求参数
			Map<String, String> params = new HashMap<String, String>();
			params.put(KEY_UID, aToken.getUid());
			params.put(KEY_TOKEN, aToken.getToken());
			params.put(KEY_BID, bid);

			new HttpRequest(mContext.getApplicationContext())
					.request(Request.Method.POST, params,
							UrlCreator.stopCourseUrl(), this);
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
		// 返回查询结果
		mListener.onStoped(isGetDataSucceed, result);
	}
}
