/*
 * Uploads bank card details for the signed-in user. post takes a caller-filled map keyed by the
 * KEY_ constants for bank, card number and image, adds uid and token from the stored access token,
 * and posts it. onResponse parses the reply as BaseResult, or a no-data result on failure, and
 * passes it to the listener saved by post.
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

import java.util.Map;

public class PostBankCardModel implements HttpRequest.OnResponseListener{
    public static final String TAG = PostBankCardModel.class.getSimpleName();

    public static final String KEY_UID = "uid";
    public static final String KEY_TOKEN = "token";

    public static final String KEY_BANK_ADDRESS = "bankAddress";
    public static final String KEY_BANK_ID = "bankId";
    public static final String KEY_CARD_NUM = "cardNum";
    public static final String KEY_CARD_IMAGE = "cardImage";

    private Context mContext;
    private OnPostBankCardListener mListener;
    public PostBankCardModel(Context context){
        mContext = context;
    }

    public void post(Map<String,String> params, OnPostBankCardListener listener) {
        // Stored before the checks, so a null map or a missing token leaves this listener set with
        // no callback ever made.
        mListener = listener;

        if(params == null) return;

        AccessToken aToken = AccessTokenKeeper.getAccessToken(mContext);
        if (aToken == null) return;

        // Adds to the caller's map in place, overwriting any uid or token already in it.
        params.put(KEY_UID, aToken.getUid());
        params.put(KEY_TOKEN, aToken.getToken());
        new HttpRequest(mContext.getApplicationContext())
                .request(Request.Method.POST, params, UrlCreator.postUserBankCardUrl(), this);
    }

    @Override
    public void onResponse(boolean getDataSucceed, String responseStr) {
        BaseResult result;
        if(getDataSucceed){
            // Parsed as BaseResult, so only its generic fields reach the listener.
            result = FastJsonUtils.getResult(responseStr, BaseResult.class);
        }else {
            result = BaseResult.getNoDataResult();
        }
        mListener.onPostBankCard(getDataSucceed, result);
    }

    public interface OnPostBankCardListener{
        void onPostBankCard(boolean getDataSucceed, BaseResult result);
    }
}
