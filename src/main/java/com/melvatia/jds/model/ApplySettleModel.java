/*
 * Posts a cash application to the settle channel's apply endpoint for the stored user and reports
 * the result to an OnApplyListener. apply sends uid, token and a confirm flag through HttpRequest.
 * onResponse parses a successful reply with SettleResult as the target class and falls back to the
 * no-data BaseResult on failure.
 */
package com.melvatia.jds.model;

import android.content.Context;

import com.android.volley.Request;
import com.melvatia.jds.bean.AccessToken;
import com.melvatia.jds.bean.BaseResult;
import com.melvatia.jds.bean.SettleResult;
import com.melvatia.jds.http.HttpRequest;
import com.melvatia.jds.http.UrlCreator;
import com.melvatia.jds.sharedpreferences.AccessTokenKeeper;
import com.melvatia.jds.util.FastJsonUtils;

import java.util.HashMap;
import java.util.Map;

public class ApplySettleModel implements HttpRequest.OnResponseListener {

    public static final String TAG = ApplySettleModel.class.getSimpleName();
    private Context mContext;
    private OnApplyListener mListener;
    public static final String KEY_UID = "uid";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_CONFIRM = "confirm";

    public static final String ERROR_CODE_NO_BANK_ACCOUNT = "1";

    public ApplySettleModel(Context context) {
        mContext = context;
    }

    public void apply(OnApplyListener listener, boolean isConfirm) {
        // Set before the token check. Without a token no request is made, and this listener is
        // never called.
        mListener = listener;
        AccessToken aToken = AccessTokenKeeper.getAccessToken(mContext);
        if (aToken != null) {
            Map<String, String> params = new HashMap<>();
            params.put(KEY_UID, aToken.getUid());
            params.put(KEY_TOKEN, aToken.getToken());
            // String concatenation turns the flag into the text true or false.
            params.put(KEY_CONFIRM, isConfirm + "");
            HttpRequest request = new HttpRequest(mContext.getApplicationContext());
            request.request(Request.Method.POST, params, UrlCreator.apply2CashUrl(), this);
        }
    }


    @Override
    public void onResponse(boolean getDataSucceed, String responseStr) {
        BaseResult result;
        if (getDataSucceed) {
            // The target class here is SettleResult rather than the BaseResult the other models
            // use.
            result = FastJsonUtils.getResult(responseStr, SettleResult.class);
        } else {
            result = BaseResult.getNoDataResult();
        }

        mListener.onApply(getDataSucceed, result);
    }

    public interface OnApplyListener {
        void onApply(boolean getDataSucceed, BaseResult result);
    }
}
