/*
 * Requests a verification code for a phone number. getVCode posts the number, with no access
 * token, to the code endpoint. onResponse parses the reply as a plain BaseResult carrying only the
 * server status, or a no-data result on failure, and passes it to the listener saved by the latest
 * call.
 */
package com.melvatia.jds.model;

import android.content.Context;

import com.android.volley.Request;
import com.melvatia.jds.bean.BaseResult;
import com.melvatia.jds.http.HttpRequest;
import com.melvatia.jds.http.UrlCreator;
import com.melvatia.jds.util.FastJsonUtils;

import java.util.HashMap;
import java.util.Map;

public class GetVCodeModel implements HttpRequest.OnResponseListener {
    public static final String TAG = GetVCodeModel.class.getSimpleName();
    public static final String KEY_PHONE_NUM = "phoneNum";

    private Context mContext;
    private OnVCodeSentListener mListener;
    public GetVCodeModel(Context context){
        mContext = context;
    }

    /**
     * Needs no stored login, so it can run before the user has signed in.
     */
    public void getVCode(String phoneNum, OnVCodeSentListener listener) {
        mListener = listener;
        Map<String,String> params = new HashMap<>();
        params.put(KEY_PHONE_NUM, phoneNum);
        new HttpRequest(mContext.getApplicationContext()).request(Request.Method.POST, params, UrlCreator.getVCodeUrl(), this);
    }

    @Override
    public void onResponse(boolean getDataSucceed, String responseStr) {
        BaseResult result;
        if(getDataSucceed){
            result = FastJsonUtils.getResult(responseStr, BaseResult.class);
        }else {
            result = BaseResult.getNoDataResult();
        }
        // The callback's name starts with a capital letter, matching the interface declaration.
        mListener.OnVCodeSent(getDataSucceed, result);
    }

    public interface OnVCodeSentListener{
        void OnVCodeSent(boolean getDataSucceed, BaseResult result);
    }
}
