/*
 * Fetches the bank card bound to the logged-in user and delivers it to a listener. get posts the
 * saved uid and token. onResponse turns a successful reply into a UserBankResult, or takes
 * BaseResult.getNoDataResult on failure, before calling onGetBankCard.
 */
package com.melvatia.jds.model;

import android.content.Context;

import com.android.volley.Request;
import com.melvatia.jds.bean.AccessToken;
import com.melvatia.jds.bean.BaseResult;
import com.melvatia.jds.bean.UserBankResult;
import com.melvatia.jds.http.HttpRequest;
import com.melvatia.jds.http.UrlCreator;
import com.melvatia.jds.sharedpreferences.AccessTokenKeeper;
import com.melvatia.jds.util.FastJsonUtils;

import java.util.HashMap;
import java.util.Map;

public class GetUserBackCardModel implements HttpRequest.OnResponseListener {

    /** 日志TAG */
    public static final String TAG = GetUserBackCardModel.class.getSimpleName();

    public static final String KEY_UID = "uid";
    public static final String KEY_TOKEN = "token";

    /**
     * Holds the listener of the latest get call; onResponse reports to it.
     */
    private OnGetUserBankCardListener mListener;

    private Context mContext;

    public GetUserBackCardModel(Context context) {
        this.mContext = context;
    }

    /**
     * 获取用户银行卡
     *
     * @param  listener 监听回调数据的对象
     */
    public void get(OnGetUserBankCardListener listener) {
        mListener = listener;
        AccessToken aToken = AccessTokenKeeper.getAccessToken(mContext);
        // A missing login ends the call with no request and no callback.
        if (aToken == null) {
            return;
        }

        mListener = listener;
        Map<String, String> params = new HashMap<>();
        params.put(KEY_UID, aToken.getUid());
        params.put(KEY_TOKEN, aToken.getToken());
        // A new HttpRequest is built on the application context for each call.
        HttpRequest request = new HttpRequest(mContext.getApplicationContext());
        request.request(Request.Method.POST, params, UrlCreator.getUserBankCardUrl(), this);
    }

    @Override
    public void onResponse(boolean getDataSucceed, String responseStr) {
        BaseResult result;
        if (getDataSucceed) {
            result = FastJsonUtils.getResult(responseStr, UserBankResult.class);
        } else {
            result = BaseResult.getNoDataResult();
        }

        // The success flag is passed along so listeners can tell a parsed card result from the
        // no-data result.
        mListener.onGetBankCard(getDataSucceed, result);
    }

    public interface OnGetUserBankCardListener {
        /**
         * 当从网络获取到最新数据时调用此接口，将结果以参数形式传入
         *
         * @param getDataSucceed 是否成功获取数据
         * @param result 获取到的结果
         */
        public void onGetBankCard(boolean getDataSucceed, BaseResult result);
    }
}
