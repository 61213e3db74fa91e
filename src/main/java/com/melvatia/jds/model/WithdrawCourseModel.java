/*
 * Withdraws a course by id for the logged-in user and reports the result through
 * OnWithdrawListener. withDraw builds uid, token and cid from the cached access token and POSTs
 * them, with this object as the HttpRequest callback. onResponse parses the body into a
 * BaseResult, or substitutes the no-data result when the request failed, and forwards it to the
 * listener that withDraw stored.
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
 * 撤销课程
 * 
 */
public class WithdrawCourseModel implements HttpRequest.OnResponseListener {

	public static final String TAG = WithdrawCourseModel.class.getSimpleName();

	public static final String KEY_UID = "uid";
	public static final String KEY_TOKEN = "token";
	public static final String KEY_CID = "cid";

	private Context mContext;

	/**
	 * 监听撤销
	 * 
	 */
	public interface OnWithdrawListener {
		/**
		 * 返回撤销结果
		 * 
		 * @param result
		 */
		abstract void onWithdraw(boolean isGetDataSucceed, BaseResult result);
	}

	/**
	 * Holds only the listener from the latest withDraw call; an earlier response still pending is
	 * delivered to it as well.
	 */
	private OnWithdrawListener mListener;

	public WithdrawCourseModel(Context context) {
		mContext = context;
	}

	/**
	 * 撤销课程，请求数据
	 * 
	 * @param cid
	 *            课程id
	 * @param listener
	 *            撤销监听
	 */
	public void withDraw(String cid, OnWithdrawListener listener) {
		// 获取缓存的访问令牌
		AccessToken aToken = AccessTokenKeeper.getAccessToken(mContext);
		// Without a cached token no request is sent and the listener is never called.
		if (aToken != null) {
			mListener = listener;
			// 构造请求参数
			Map<String, String> params = new HashMap<String, String>();
			params.put(KEY_UID, aToken.getUid());
			params.put(KEY_TOKEN, aToken.getToken());
			params.put(KEY_CID, cid);

			new HttpRequest(mContext.getApplicationContext()).request(
					Request.Method.POST, params,
					UrlCreator.withDrawCourseUrl(), this);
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
		// 返回撤销结果
		mListener.onWithdraw(isGetDataSucceed, result);
	}
}
