/*
 * Posts a password change using parameters supplied entirely by the caller, and reports the parsed
 * BaseResult, or the no-data result on failure, to an OnAlteredListener.
 */
package com.melvatia.jds.model;

import android.content.Context;

import com.android.volley.Request;
import com.melvatia.jds.bean.BaseResult;
import com.melvatia.jds.http.HttpRequest;
import com.melvatia.jds.http.UrlCreator;
import com.melvatia.jds.util.FastJsonUtils;

import java.util.Map;

public class AlterPasswordModel implements HttpRequest.OnResponseListener {

    public static final String TAG = AlterPasswordModel.class.getSimpleName();
    private Context mContext;
    private OnAlteredListener mListener;
    public static final String KEY_PHONE_NUM = "phoneNum";

    public AlterPasswordModel(Context context) {
        mContext = context;
    }

    /**
     * Nothing is added to params and no stored token is needed, so the request is always sent,
     * with the map passed on unchanged.
     */
    public void alter(Map<String, String> params, OnAlteredListener listener) {
        mListener = listener;
        HttpRequest request = new HttpRequest(mContext.getApplicationContext());
        request.request(Request.Method.POST, params, UrlCreator.alterPassword(), this);
    }

    @Override
    public void onResponse(boolean getDataSucceed, String responseStr) {
        BaseResult result;
        if (getDataSucceed) {
           result = FastJsonUtils.getResult(responseStr, BaseResult.class);
        } else {
            result = BaseResult.getNoDataResult();
        }

        // Each reply goes to the listener from the most recent alter call.
        mListener.OnAltered(getDataSucceed, result);
    }

    public interface OnAlteredListener {
        void OnAltered(boolean getDataSucceed, BaseResult result);
    }
}
