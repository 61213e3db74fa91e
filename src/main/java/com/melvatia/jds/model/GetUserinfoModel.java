/*
 * Fetches the signed-in user's profile and caches it locally. get posts uid and token from the
 * stored access token. onResponse parses the reply into UserinfoResult, writes its inner result
 * through UserinfoKeeper, and then notifies the listener, so listeners can read the updated stored
 * profile. A failed request yields a no-data result and leaves the stored profile untouched.
 */
package com.melvatia.jds.model;

import android.content.Context;

import com.android.volley.Request;
import com.melvatia.jds.bean.AccessToken;
import com.melvatia.jds.bean.BaseResult;
import com.melvatia.jds.bean.UserinfoResult;
import com.melvatia.jds.http.HttpRequest;
import com.melvatia.jds.http.UrlCreator;
import com.melvatia.jds.sharedpreferences.AccessTokenKeeper;
import com.melvatia.jds.sharedpreferences.UserinfoKeeper;
import com.melvatia.jds.util.FastJsonUtils;

import java.util.HashMap;
import java.util.Map;

public class GetUserinfoModel implements HttpRequest.OnResponseListener{
    public static final String TAG = GetUserinfoModel.class.getSimpleName();

    /**
     * Identity verification states, compared as strings against the values the server returns.
     */
    public static final String STATUS_AUTHED = "1";//已通过
    public static final String STATUS_AUTHING = "0";//审核中
    public static final String STATUS_NOT_AUTHED = "-1";//未认证（未通过）
    public static final String STATUS_LOCKED = "-2";//已锁定

    public static final String KEY_UID = "uid";
    public static final String KEY_TOKEN = "token";

    private Context mContext;
    private OnGetUserinfoListener mListener;

    public GetUserinfoModel(Context context) {
        mContext = context;
    }

    public void get(OnGetUserinfoListener listener) {
        AccessToken aToken = AccessTokenKeeper.getAccessToken(mContext);
        if(aToken == null) return;

        // The listener is replaced only after a token is found, so a call without a token keeps
        // any earlier listener.
        mListener = listener;
        Map<String,String> params = new HashMap<>();
        params.put(KEY_UID, aToken.getUid());
        params.put(KEY_TOKEN, aToken.getToken());
        new HttpRequest(mContext.getApplicationContext())
                .request(Request.Method.POST, params, UrlCreator.getUserinfo(), this);
    }

    @Override
    public void onResponse(boolean getDataSucceed, String responseStr) {
        BaseResult result;
        if(getDataSucceed){
            UserinfoResult userinfoResult = FastJsonUtils.getResult(responseStr, UserinfoResult.class);
            // Written before the listener runs, so code that reads UserinfoKeeper during the
            // callback sees the new data.
            UserinfoKeeper.writeUserinfo(mContext, userinfoResult.getResult());
            result = userinfoResult;
        } else {
            result = BaseResult.getNoDataResult();
        }

        mListener.onGetUserinfo(getDataSucceed, result);
    }

    public interface OnGetUserinfoListener{
        void onGetUserinfo(boolean getDataSucceed, BaseResult result);
    }
}
