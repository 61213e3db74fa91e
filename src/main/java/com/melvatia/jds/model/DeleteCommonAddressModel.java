/*
 * Deletes one of the user's saved common addresses on the server and reports the outcome through a
 * listener. delete posts the uid and token from the saved login plus the address id. The reply
 * returns to onResponse here, which builds a BaseResult and passes it on with the success flag.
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

/**
 * 删除用户常用地址的 Model
 */
public class DeleteCommonAddressModel implements HttpRequest.OnResponseListener {
    public static final String TAG = DeleteCommonAddressModel.class.getSimpleName();

    /** uid */
    public static final String KEY_UID = "uid";
    /** 用户token */
    public static final String KEY_TOKEN = "token";
    /** 常用地址的id */
    public static final String KEY_AID = "aid";

    private OnDeletedListener mListener;

    private Context mContext;

    public DeleteCommonAddressModel(Context context) {
        this.mContext = context;
    }

    /**
     * 删除常用地址
     * 
     * @param aid 常用地址的id
     * @param listener 监听回调数据的对象
     */
    public void delete(String aid, OnDeletedListener listener) {
        // The listener is stored before the login check, so it is replaced even when no request
        // goes out.
        mListener = listener;
        AccessToken aToken = AccessTokenKeeper.getAccessToken(mContext);
        // Without a saved login the call ends here and no callback follows.
        if (aToken == null) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put(KEY_UID, aToken.getUid());
        params.put(KEY_TOKEN, aToken.getToken());
        // aid is sent exactly as given; nothing here checks it for null or empty.
        params.put(KEY_AID, aid);
        HttpRequest request = new HttpRequest(mContext.getApplicationContext());
        request.request(Request.Method.POST, params, UrlCreator.deleteCommonAddressUrl(), this);
    }

    @Override
    public void onResponse(boolean getDataSucceed, String responseStr) {
        BaseResult result;
        // A failed request still reaches the listener, with false and the result from
        // BaseResult.getNoDataResult.
        if (getDataSucceed) {
            result = FastJsonUtils.getResult(responseStr, BaseResult.class);
        } else {
            result = BaseResult.getNoDataResult();
        }

        mListener.onDeleted(getDataSucceed, result);
    }

    public interface OnDeletedListener {
        /**
         * 当从网络获取到最新数据时调用此接口，将结果以参数形式传入
         * 
         * @param getDataSucceed 是否成功获取数据
         * @param result 获取到的结果
         */
        public void onDeleted(boolean getDataSucceed, BaseResult result);
    }
}
