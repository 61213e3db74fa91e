/*
 * Sends a user-level upgrade application to the server and reports the outcome to a listener.
 * apply reads the saved login token and posts its uid and token. The reply comes back to
 * onResponse on this same object, which turns it into a BaseResult and forwards it with the
 * success flag.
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

/** 用户等级升级申请的Model */
public class ApplyUpgradeModel implements HttpRequest.OnResponseListener {
    public static final String TAG = ApplyUpgradeModel.class.getSimpleName();

    public static final String KEY_UID = "uid";
    public static final String KEY_TOKEN = "token";

    /**
     * Set by apply only after a token is found, so onResponse reports to the listener of the
     * latest apply that actually sent a request.
     */
    private OnAppliedUpgradeListener mListener;

    private Context mContext;

    public ApplyUpgradeModel(Context context) {
        this.mContext = context;
    }

    public void apply(OnAppliedUpgradeListener listener) {
        AccessToken aToken = AccessTokenKeeper.getAccessToken(mContext);
        // With no saved login, nothing is sent and the listener is never called.
        if (aToken == null) {
            return;
        }
        mListener = listener;
        Map<String, String> params = new HashMap<>();
        params.put(KEY_UID, aToken.getUid());
        params.put(KEY_TOKEN, aToken.getToken());
        // The request is built on the application context rather than on the caller's context.
        HttpRequest request = new HttpRequest(mContext.getApplicationContext());
        request.request(Request.Method.POST, params, UrlCreator.postUserLevelUpgradeUrl(), this);
    }

    @Override
    public void onResponse(boolean getDataSucceed, String responseStr) {
        BaseResult result;
        // On failure the listener still gets a result, the one from BaseResult.getNoDataResult,
        // together with false.
        if (getDataSucceed) {
            result = FastJsonUtils.getResult(responseStr, BaseResult.class);
        } else {
            result = BaseResult.getNoDataResult();
        }
        mListener.onAppliedUpgrade(getDataSucceed, result);
    }

    /** 申请升级监听器 */
    public interface OnAppliedUpgradeListener {
        /**
         * 当提交申请后的回调方法
         * 
         * @param getDataSucceed 是否成功获取数据
         * @param result 获取到的结果
         */
        public void onAppliedUpgrade(boolean getDataSucceed, BaseResult result);
    }
}
