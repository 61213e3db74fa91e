/*
 * Registers a user by POSTing caller-supplied fields plus client details, then saves the returned
 * access token on success. register adds the client type, app version name, IMEI and an empty lbs
 * value to the caller's map, and passes this object as the HttpRequest callback. onResponse parses
 * the body as AuthResult and falls back to the no-data result. It writes the token through
 * AccessTokenKeeper when the status is "1", then notifies the listener.
 */
package com.melvatia.jds.model;

import android.content.Context;

import com.android.volley.Request;
import com.melvatia.jds.bean.AuthResult;
import com.melvatia.jds.bean.BaseResult;
import com.melvatia.jds.http.HttpRequest;
import com.melvatia.jds.http.UrlCreator;
import com.melvatia.jds.sharedpreferences.AccessTokenKeeper;
import com.melvatia.jds.util.AppUtils;
import com.melvatia.jds.util.FastJsonUtils;
import com.melvatia.jds.util.Logger;
import com.melvatia.jds.util.PhoneUtils;

import java.util.Map;

/**
 * 注册
 * 
 */
public class RegisterModel implements HttpRequest.OnResponseListener {

	public static final String TAG = RegisterModel.class.getSimpleName();

	public static final String KEY_CLIENT_VERSION = "clientVersion";
	public static final String KEY_IMEI = "imei";
	public static final String KEY_CLIENT_TYPE = "clientType";
	public static final String VALUE_CLIENT_TYPE = "2";
	public static final String KEY_LBS = "lbs"; // ：Lbs

	public static final String KEY_LOGIN_NAME = "loginName"; // 登录名
	public static final String KEY_VCODE = "vCode"; // 验证码
	public static final String KEY_PASSWORD = "password";

	private Context mContext;

	/**
	 * 监听注册，请求数据
	 * 
	 */
	public interface OnRegisteredListener {
		/**
		 * 返回注册结果
		 * 
		 * @param result
		 */
		abstract void onRegistered(boolean isGetDataSucceed, BaseResult result);
	}

	private OnRegisteredListener mListener;

	public RegisterModel(Context context) {
		mContext = context;
	}

	/**
	 * 注册
	 * 
	 * @param params
	 *            注册参数
	 * @param listener
	 *            注册监听
	 */
	public void register(Map<String, String> params,
			OnRegisteredListener listener) {

		// The caller's map is changed in place. With a null map nothing is sent and the listener
		// is not called.
		if (params != null) {
			mListener = listener;

			// 获取参数
			String clientVersion = AppUtils.getVersionName(mContext);
			String imei = PhoneUtils.getIMEI(mContext);

			params.put(KEY_CLIENT_TYPE, VALUE_CLIENT_TYPE);
			params.put(KEY_CLIENT_VERSION, clientVersion);
			params.put(KEY_IMEI, imei);
			// 经纬度留空
			params.put(KEY_LBS, "");

			new HttpRequest(mContext.getApplicationContext())
					.request(Request.Method.POST, params,
							UrlCreator.registerUrl(), this);
		}
	}

	@Override
	public void onResponse(boolean isGetDataSucceed, String responseStr) {
		BaseResult result = null;
		
		// The body is parsed whenever one is present, even if the request reported failure, so the
		// listener can get a parsed result together with isGetDataSucceed false.
		if (responseStr != null) {
			Logger.e(TAG, responseStr);
			result = FastJsonUtils.getResult(responseStr, AuthResult.class);
			Logger.e(TAG, "result==null ? " + (result == null) );
			if (result != null) {
				Logger.e(TAG,  result.getMessage());
			}
		}
		
		if (result == null) {
			result = BaseResult.getNoDataResult();
		}

		// 获取访问令牌
		if (isGetDataSucceed && result.getStatus().equals("1")) {
			AuthResult authResult = (AuthResult) result;
			if (authResult.getResult() != null) {
				AccessTokenKeeper.writeAccessToken(mContext,
						authResult.getResult());
			}
		}

		// 返回注册结果
		mListener.onRegistered(isGetDataSucceed, result);
	}
}
