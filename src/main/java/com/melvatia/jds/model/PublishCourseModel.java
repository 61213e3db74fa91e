/*
 * Sends a publish-course POST for a course id using the cached access token, then reports the
 * parsed outcome through OnPublishListener. publish builds the uid, token and cid parameters and
 * hands this object to HttpRequest as its response callback. onResponse later runs and forwards
 * the result to whichever listener publish last stored.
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
 * 发布课程
 * 
 */
public class PublishCourseModel implements HttpRequest.OnResponseListener {

	public static final String TAG = PublishCourseModel.class.getSimpleName();

	public static final String KEY_UID = "uid";
	public static final String KEY_TOKEN = "token";
	public static final String KEY_CID = "cid";

	private Context mContext;

	/**
	 * 监听发布
	 * 
	 */
	public interface OnPublishListener {
		/**
		 * 返回发布结果
		 * 
		 * @param result
		 */
		abstract void onPublish(boolean isGetDataSucceed, BaseResult result);
	}

	/**
	 * Single slot shared by publish and onResponse. A second publish before the first response
	 * arrives replaces it, so both responses reach the newer listener.
	 */
	private OnPublishListener mListener;

	public PublishCourseModel(Context context) {
		mContext = context;
	}

	/**
	 * 发布课程，请求数据
	 * 
	 * @param cid
	 *            课程id
	 * @param listener
	 *            发布监听
	 */
	public void publish(String cid, OnPublishListener listener) {
		// 获取缓存的访问令牌
		AccessToken aToken = AccessTokenKeeper.getAccessToken(mContext);
		// Without a cached token nothing is sent and the listener is never called.
		if (aToken != null) {
			mListener = listener;
			// 构造请求参数
			Map<String, String> params = new HashMap<String, String>();
			params.put(KEY_UID, aToken.getUid());
			params.put(KEY_TOKEN, aToken.getToken());
			params.put(KEY_CID, cid);

			new HttpRequest(mContext.getApplicationContext())
					.request(Request.Method.POST, params,
							UrlCreator.publishCourseUrl(), this);
		}
	}

	@Override
	public void onResponse(boolean isGetDataSucceed, String responseStr) {
		BaseResult result = null;
		if (isGetDataSucceed) {
			result = FastJsonUtils.getResult(responseStr, BaseResult.class);
		} else {
			// A failed request is reported with the no-data result rather than a parsed body.
			result = BaseResult.getNoDataResult();
		}
		// 返回发布结果
		mListener.onPublish(isGetDataSucceed, result);
	}
}
