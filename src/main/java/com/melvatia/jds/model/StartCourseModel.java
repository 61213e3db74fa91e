/*
 * Starts a trial lesson for a booking id, optionally as a confirmed start, and reports back
 * through OnStartedListener. start records the confirm flag and the listener, then POSTs uid,
 * token, bid and maybe confirm, with this object as the callback. onResponse parses the body as
 * StartCourseResult, or uses the no-data result on failure. It passes the saved flag back so the
 * listener can tell which kind of call answered.
 */
package com.melvatia.jds.model;

import android.content.Context;

import com.android.volley.Request;
import com.melvatia.jds.bean.AccessToken;
import com.melvatia.jds.bean.BaseResult;
import com.melvatia.jds.bean.StartCourseResult;
import com.melvatia.jds.http.HttpRequest;
import com.melvatia.jds.http.UrlCreator;
import com.melvatia.jds.sharedpreferences.AccessTokenKeeper;
import com.melvatia.jds.util.FastJsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 开始试课
 * 
 */
public class StartCourseModel implements HttpRequest.OnResponseListener {

	public static final String TAG = StartCourseModel.class.getSimpleName();

	public static final String KEY_UID = "uid";
	public static final String KEY_TOKEN = "token";
	public static final String KEY_BID = "bid";
	public static final String KEY_CONFIRM = "confirm";

	private Context mContext;

	/**
	 * 监听开始试课
	 * 
	 */
	public interface OnStartedListener {
		/**
		 * 返回查询结果
		 * 
		 * @param result
		 */
		abstract void onStarted(boolean isGetDataSucceed, boolean isConfirm,
				BaseResult result);
	}

	private OnStartedListener mListener;
	/**
	 * Set by start and read by onResponse. A second start before the first response overwrites it,
	 * and the listener then sees the later flag for both responses.
	 */
	private boolean mIsConfirm;

	public StartCourseModel(Context context) {
		mContext = context;
	}

	/**
	 * 开始试课，请求数据
	 * 
	 * @param bid
	 *            预约id
	 * @param isConfirm
	 *            是否确定开始试课
	 * @param listener
	 *            开始试课监听
	 */
	public void start(String bid, boolean isConfirm,
			OnStartedListener listener) {
		// 获取缓存的访问令牌
		AccessToken aToken = AccessTokenKeeper.getAccessToken(mContext);
		if (aToken != null) {
			mIsConfirm = isConfirm;
			mListener = listener;
			// 构造请求参数
			Map<String, String> params = new HashMap<String, String>();
			params.put(KEY_UID, aToken.getUid());
			params.put(KEY_TOKEN, aToken.getToken());
			params.put(KEY_BID, bid);
			// The confirm key is only ever sent as "true"; with isConfirm false it is left out of
			// the request rather than sent as "false".
			if (isConfirm) {
				params.put(KEY_CONFIRM, "true");
			}

			new HttpRequest(mContext.getApplicationContext())
					.request(Request.Method.POST, params,
							UrlCreator.startCourse(), this);
		}
	}

	@Override
	public void onResponse(boolean isGetDataSucceed, String responseStr) {
		BaseResult result = null;
		if (isGetDataSucceed) {
			result = FastJsonUtils
					.getResult(responseStr, StartCourseResult.class);
		} else {
			result = BaseResult.getNoDataResult();
		}
		// 返回查询结果
		mListener.onStarted(isGetDataSucceed, mIsConfirm, result);
	}
}
