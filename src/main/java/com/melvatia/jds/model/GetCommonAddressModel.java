/*
 * Loads the user's saved common addresses and passes them to a listener. get sends only the uid
 * from the saved login. onResponse parses a successful reply as a CommonAddressResult before
 * calling onGet with the success flag.
 */
package com.melvatia.jds.model;

import android.content.Context;

import com.android.volley.Request;
import com.melvatia.jds.bean.AccessToken;
import com.melvatia.jds.bean.BaseResult;
import com.melvatia.jds.bean.CommonAddressResult;
import com.melvatia.jds.http.HttpRequest;
import com.melvatia.jds.http.UrlCreator;
import com.melvatia.jds.sharedpreferences.AccessTokenKeeper;
import com.melvatia.jds.util.FastJsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取用户常用地址的 Model
 */
public class GetCommonAddressModel implements HttpRequest.OnResponseListener {
    public static final String TAG = GetCommonAddressModel.class.getSimpleName();

    /** uid */
    public static final String KEY_UID = "uid";

    /**
     * Replaced on each get, so replies go to the latest listener.
     */
    private OnGetListener mListener;

    private Context mContext;

    public GetCommonAddressModel(Context context) {
        this.mContext = context;
    }

    /**
     * 获取数据
     * 
     * @param listener 监听回调数据的对象
     */
    public void get(OnGetListener listener) {
        mListener = listener;
        AccessToken aToken = AccessTokenKeeper.getAccessToken(mContext);
        // Returns without a request or a callback when no login is saved.
        if (aToken == null) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        // Only the uid is sent; no token parameter is added to this request.
        params.put(KEY_UID, aToken.getUid());
        HttpRequest request = new HttpRequest(mContext.getApplicationContext());
        request.request(Request.Method.POST, params, UrlCreator.getCommonAddressUrl(), this);
    }

    @Override
    public void onResponse(boolean getDataSucceed, String responseStr) {
        BaseResult result;
        if (getDataSucceed) {
            // Failure yields false and the BaseResult.getNoDataResult result instead of a parsed
            // address list.
            result = FastJsonUtils.getResult(responseStr, CommonAddressResult.class);
        } else {
            result = BaseResult.getNoDataResult();
        }

        mListener.onGet(getDataSucceed, result);
    }

    public interface OnGetListener {
        /**
         * 当从网络获取到最新数据时调用此接口，将结果以参数形式传入
         * 
         * @param getDataSucceed 是否成功获取数据
         * @param result 获取到的结果
         */
        public void onGet(boolean getDataSucceed, BaseResult result);
    }
}
