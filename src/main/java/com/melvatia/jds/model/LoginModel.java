/*
 * Signs the user in and saves the returned access token. login adds client type, app version name,
 * device IMEI and a fixed location to the caller's map and posts it. onResponse parses the reply
 * as AuthResult; if the request succeeded with status "1" and a token is present, it stores the
 * token through AccessTokenKeeper before calling the listener. The other models here read that
 * stored token to authenticate their requests.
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
import com.melvatia.jds.util.PhoneUtils;

import java.util.Map;

public class LoginModel implements HttpRequest.OnResponseListener{
    public static final String TAG = LoginModel.class.getSimpleName();

    /**
     * Sent under clientType with every login.
     */
    public static final String VALUE_CLIENT_TYPE = "2";
    public static final String KEY_LOGIN_NAME = "loginName";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_VCODE = "vCode";
    public static final String KEY_CLIENT_TYPE = "clientType";
    public static final  String KEY_CLIENT_VERSION = "clientVersion";
    public static final String KEY_IMEI = "imei";
    public static final String KEY_LBS = "lbs";

    private Context mContext;

    private OnLogedInListener mOnLogedInListener;

    public LoginModel(Context context) {
        mContext = context;
    }

    /**登录信息*/
    public void login(Map<String,String> loginParams, OnLogedInListener onLogedInListener) {
        mOnLogedInListener = onLogedInListener;
        // The caller's map is changed in place, so it must be mutable; the caller supplies the
        // credential fields and these device fields are added.
        loginParams.put(KEY_CLIENT_TYPE, VALUE_CLIENT_TYPE);
        String clientVersion = AppUtils.getVersionName(mContext);
        loginParams.put(KEY_CLIENT_VERSION, clientVersion);
        String imei = PhoneUtils.getIMEI(mContext);
        loginParams.put(KEY_IMEI, imei);
        //TODO地理位置信息
        loginParams.put(KEY_LBS, "0,0");
        new HttpRequest(mContext.getApplicationContext())
                .request(Request.Method.POST, loginParams, UrlCreator.loginUrl(), this);
    }

    @Override
    public void onResponse(boolean getDataSucceed, String responseStr) {
        BaseResult result = null;
        if(responseStr != null){
            // A body that parses to null is replaced by a no-data result, so the status check
            // below has an object to read.
            result = FastJsonUtils.getResult(responseStr, AuthResult.class);
            if(result == null) result = BaseResult.getNoDataResult();
        }

        // The token is written only when the request succeeded, the status is "1" and the result
        // carries a token; other outcomes leave any stored token as it was.
        if(getDataSucceed && result.getStatus().equals("1")){
            AuthResult loginResult = (AuthResult)result;
            if(loginResult.getResult() != null)
                AccessTokenKeeper.writeAccessToken(mContext, loginResult.getResult());
        }
        mOnLogedInListener.onLogedIn(getDataSucceed, result);
    }

    public interface OnLogedInListener {
        void onLogedIn(boolean getDataSucceed, BaseResult result);
    }
}
