/*
 * Fetches the user's real-name verification details, caches a successful result locally, and
 * reports it to a listener. get posts the saved uid and token. onResponse parses the reply as a
 * RealUserinfoResult, writes its inner result through RealUserinfoKeeper, and then calls
 * onGetRealUserinfo. Failed requests skip the cache write.
 */
package com.melvatia.jds.model;

import android.content.Context;

import com.android.volley.Request;
import com.melvatia.jds.bean.AccessToken;
import com.melvatia.jds.bean.BaseResult;
import com.melvatia.jds.bean.RealUserinfoResult;
import com.melvatia.jds.http.HttpRequest;
import com.melvatia.jds.http.UrlCreator;
import com.melvatia.jds.sharedpreferences.AccessTokenKeeper;
import com.melvatia.jds.sharedpreferences.RealUserinfoKeeper;
import com.melvatia.jds.util.FastJsonUtils;

import java.util.HashMap;
import java.util.Map;

/** <p>通过 Http 获取实名认证信息的 Model</p> */
public class GetRealUserinfoModel implements HttpRequest.OnResponseListener {

    /** 日志TAG */
    public static final String TAG = GetRealUserinfoModel.class.getSimpleName();

    /** 由用户id分配的唯一id，用于一些接口的验证 */
    public static final String KEY_UID = "uid";

    /** 用户token，用于登录验证的接口 */
    public static final String KEY_TOKEN = "token";

    private Context mContext;
    /**
     * Set by get only after the login check passes; onResponse calls whichever listener was stored
     * last.
     */
    private OnGetRealUserinfoListener mListener;

    /**
     * 构造方法，初始化一些属性
     * 
     * @param context
     */
    public GetRealUserinfoModel(Context context) {
        this.mContext = context;
    }

    /**
     * 从网络获取数据，结果由监听器回调
     * 
     * @param listener
     */
    public void get(OnGetRealUserinfoListener listener) {
        // 读取登录信息
        AccessToken aToken = AccessTokenKeeper.getAccessToken(mContext);
        // With no saved login, nothing is sent and no callback happens.
        if (aToken == null) {
            return;
        }
        this.mListener = listener;

        // 准备参数
        Map<String, String> params = new HashMap<>();
        params.put(KEY_UID, aToken.getUid());
        params.put(KEY_TOKEN, aToken.getToken());

        // 获取数据
        HttpRequest request = new HttpRequest(mContext.getApplicationContext());
        // The reply arrives at this object's onResponse because this model is passed as the
        // response listener.
        request.request(Request.Method.POST, params, UrlCreator.getRealUserinfo(), this);
    }

    /**
     * @see com.melvatia.jds.http.HttpRequest.OnResponseListener#onResponse(boolean,
     *      java.lang.String)
     */
    @Override
    public void onResponse(boolean getDataSucceed, String responseStr) {
        BaseResult result;
        if (getDataSucceed) {
            // The cache is written before the listener runs, and the cast relies on getResult
            // returning the class it was asked for.
            result = FastJsonUtils.getResult(responseStr, RealUserinfoResult.class);
            // 将此次获取的数据缓存
            RealUserinfoKeeper.writeUserinfo(mContext,
                    ((RealUserinfoResult) result).getResult());
        } else {
            // The cache is left untouched when the request fails.
            result = BaseResult.getNoDataResult();
        }
        mListener.onGetRealUserinfo(getDataSucceed, result);
    }

    public interface OnGetRealUserinfoListener {
        public void onGetRealUserinfo(boolean getDataSucceed, BaseResult result);
    }
}
