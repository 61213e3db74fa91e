/*
 * Posts city and signature changes for the stored user. The constructor prepares one parameter
 * map, URL and HttpRequest from the access token read at that moment, and every call reuses them.
 * Each alter method adds its keys to the shared map and posts it. onResponse parses the reply into
 * a BaseResult, or the no-data result on failure, for the listener given at construction.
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

public class AlterOtherInfoModel implements HttpRequest.OnResponseListener {

    public static final String TAG = AlterOtherInfoModel.class.getSimpleName();
    private Context mContext;
    private HttpRequest mRequest;
    private OnAlteredOtherInfoListener mListener;
    /**
     * Keys persist across calls: after alterCity("A") and then alterSign("B"), the second post
     * carries both city A and sign B. HttpRequest keeps a reference to this map rather than a
     * copy.
     */
    private Map<String, String> mParams;
    private String mUrl;


    public static final String KEY_UID = "uid";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_CITY = "city";
    public static final String KEY_SIGN = "sign";

    public AlterOtherInfoModel(Context context, OnAlteredOtherInfoListener listener) {
        mContext = context;
        mListener = listener;
        // The token is read only once, here, so a token stored later is not picked up. With no
        // token every field stays null, and all three alter methods return without sending.
        AccessToken aToken = AccessTokenKeeper.getAccessToken(mContext);
        if (aToken != null) {
            mParams = new HashMap<>();
            mParams.put(KEY_UID, aToken.getUid());
            mParams.put(KEY_TOKEN, aToken.getToken());
            mUrl = UrlCreator.alterOtherUserinfoUrl();
            mRequest = new HttpRequest(mContext.getApplicationContext());
        }
    }

    public void alterSign(String sign) {
        // Without a token there is nothing to send.
        if (mParams == null) {
            return;
        }
        mParams.put(KEY_SIGN, sign);
        mRequest.request(Request.Method.POST, mParams, mUrl, this);
    }

    public void alterCity(String city) {
        if (mParams == null) {
            return;
        }
        mParams.put(KEY_CITY, city);
        mRequest.request(Request.Method.POST, mParams, mUrl, this);
    }

    public void alterCityAndSign(String city, String sign) {
        if (mParams == null) {
            return;
        }
        mParams.put(KEY_CITY, city);
        mParams.put(KEY_SIGN, sign);
        mRequest.request(Request.Method.POST, mParams, mUrl, this);
    }


    @Override
    public void onResponse(boolean getDataSucceed, String responseStr) {
        BaseResult result;
        if (getDataSucceed) {
            result = FastJsonUtils.getResult(responseStr, BaseResult.class);
        } else {
            result = BaseResult.getNoDataResult();
        }

        mListener.onAlteredOtherInfo(getDataSucceed, result);
    }

    public interface OnAlteredOtherInfoListener {
        void onAlteredOtherInfo(boolean getDataSucceed, BaseResult result);
    }



}
