/*
 * Uploads the push device token to the server until it is accepted, without notifying any caller.
 * update does nothing when the token is already marked uploaded, when the stored device token is
 * empty, or when no access token is cached. Otherwise it POSTs uid, token and jPushId, with this
 * object as the callback. onResponse sets the uploaded flag only for a successful request whose
 * status is "1". Failed uploads leave the flag unset, so a later update sends the token again.
 */
package com.melvatia.jds.model;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.melvatia.jds.bean.AccessToken;
import com.melvatia.jds.bean.BaseResult;
import com.melvatia.jds.http.HttpRequest;
import com.melvatia.jds.http.UrlCreator;
import com.melvatia.jds.sharedpreferences.AccessTokenKeeper;
import com.melvatia.jds.sharedpreferences.DeviceTokenKeeper;
import com.melvatia.jds.util.FastJsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 更新极光推送设备号
 * 
 */
public class UpdateJpushDeviceTokenModel implements HttpRequest.OnResponseListener {

	public static final String TAG = UpdateJpushDeviceTokenModel.class
			.getSimpleName();

	public static final String KEY_UID = "uid";
	public static final String KEY_TOKEN = "token";
	public static final String KEY_DEVICE_TOKEN = "jPushId";

	private Context mContext;

	public UpdateJpushDeviceTokenModel(Context context) {
		mContext = context;
	}

	/**
	 * 更新极光推送设备号
	 * 
	 */
	public void update() {
		// 设备号尚未上传时才更新
		if (!DeviceTokenKeeper.isUploaded(mContext)) {
			String deviceToken = DeviceTokenKeeper.getDeviceToken(mContext);
			// An empty or null device token ends the call with no request sent.
			if (TextUtils.isEmpty(deviceToken)) {
				return;
			}

			// 获取缓存的访问令牌
			AccessToken aToken = AccessTokenKeeper.getAccessToken(mContext);
			if (aToken != null) {
				// 构造请求参数

				Map<String, String> params = new HashMap<String, String>();
				params.put(KEY_UID, aToken.getUid());
				params.put(KEY_TOKEN, aToken.getToken());
				params.put(KEY_DEVICE_TOKEN, deviceToken);

				new HttpRequest(mContext.getApplicationContext()).request(
						Request.Method.POST, params,
						UrlCreator.updateJpushDeviceUrl(), this);
			}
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

		// 保存更新结果
		if (isGetDataSucceed && result.getStatus().equals("1")) {
			DeviceTokenKeeper.setIsLoaded(mContext, true);
		}
	}
}
