/*
 * Posts an edit of one saved address, identified by aid, for the stored user and reports the
 * outcome to an OnAlteredListener as a BaseResult. alter reads the token and sends uid, token, aid
 * and address through HttpRequest with this model as the callback. onResponse parses the reply, or
 * substitutes the no-data result on failure.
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

public class AlterCommonAddressModel implements HttpRequest.OnResponseListener {

    public static final String TAG = AlterCommonAddressModel.class.getSimpleName();
    private Context mContext;
    private OnAlteredListener mListener;
    public static final String KEY_UID = "uid";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_AID = "aid";
    public static final String KEY_ADDRESS = "address";


    public AlterCommonAddressModel(Context context) {
        mContext = context;
    }

    public void alter(String aid, String address, OnAlteredListener listener) {
        // Stored before the token check and shared by all calls, so the latest listener receives
        // every reply that arrives afterwards.
        mListener = listener;
        AccessToken aToken = AccessTokenKeeper.getAccessToken(mContext);
        // A missing token means no request and no callback.
        if (aToken != null) {
            Map<String, String> params = new HashMap<>();
            params.put(KEY_UID, aToken.getUid());
            params.put(KEY_TOKEN, aToken.getToken());
            params.put(KEY_AID, aid);
            params.put(KEY_ADDRESS, address);
            HttpRequest request = new HttpRequest(mContext.getApplicationContext());
            request.request(Request.Method.POST, params, UrlCreator.alterCommonAddressUrl(), this);
        }
    }

    @Override
    public void onResponse(boolean getDataSucceed, String responseStr) {
        BaseResult result;
        if (getDataSucceed) {
            result = FastJsonUtils.getResult(responseStr, BaseResult.class);
        } else {
            result = BaseResult.getNoDataResult();
        }

        mListener.onAltered(getDataSucceed, result);
    }

    public interface OnAlteredListener {
        void onAltered(boolean getDataSucceed, BaseResult result);
    }
}
