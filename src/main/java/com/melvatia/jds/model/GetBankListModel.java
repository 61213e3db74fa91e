/*
 * Fetches the list of banks from the server for the logged-in user and hands it to a listener. get
 * posts the saved uid and token. onResponse receives the reply, parses a successful one as a
 * GetBankListResult, and calls onGetBankList with the flag and that result.
 */
package com.melvatia.jds.model;

import android.content.Context;

import com.android.volley.Request;
import com.melvatia.jds.bean.AccessToken;
import com.melvatia.jds.bean.BaseResult;
import com.melvatia.jds.bean.GetBankListResult;
import com.melvatia.jds.http.HttpRequest;
import com.melvatia.jds.http.UrlCreator;
import com.melvatia.jds.sharedpreferences.AccessTokenKeeper;
import com.melvatia.jds.util.FastJsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取银行列表的 Model
 */
public class GetBankListModel implements HttpRequest.OnResponseListener {

    /** 日志TAG */
    public static final String TAG = GetBankListModel.class.getSimpleName();

    /** uid */
    public static final String KEY_UID = "uid";
    /** 用户token */
    public static final String KEY_TOKEN = "token";

    /**
     * Only the listener from the most recent get is kept, and onResponse reports to it.
     */
    private OnGetBankListListener mListener;

    private Context mContext;

    public GetBankListModel(Context context) {
        this.mContext = context;
    }

    /**
     * 获取银行列表
     * 
     * @param listener 监听回调数据的对象
     */
    public void get(OnGetBankListListener listener) {
        mListener = listener;
        AccessToken aToken = AccessTokenKeeper.getAccessToken(mContext);
        // No saved login means no request and no callback, though the listener has already been
        // replaced above.
        if (aToken == null) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put(KEY_UID, aToken.getUid());
        params.put(KEY_TOKEN, aToken.getToken());
        HttpRequest request = new HttpRequest(mContext.getApplicationContext());
        request.request(Request.Method.POST, params, UrlCreator.getBankListUrl(), this);
    }

    @Override
    public void onResponse(boolean getDataSucceed, String responseStr) {
        BaseResult result;
        if (getDataSucceed) {
            // The result is typed as BaseResult, so a listener reads the bank list by casting it
            // to GetBankListResult; on failure it is the BaseResult.getNoDataResult value instead.
            result = FastJsonUtils.getResult(responseStr, GetBankListResult.class);
        } else {
            result = BaseResult.getNoDataResult();
        }

        mListener.onGetBankList(getDataSucceed, result);
    }

    public interface OnGetBankListListener {
        /**
         * 获取到银行列表时调用此接口，将结果以参数形式传入
         * 
         * @param getDataSucceed 是否成功获取数据
         * @param result 获取到的结果
         */
        public void onGetBankList(boolean getDataSucceed, BaseResult result);
    }
}
