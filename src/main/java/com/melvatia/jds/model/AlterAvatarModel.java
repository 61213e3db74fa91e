/*
 * Posts a new avatar image value for the stored user and reports the parsed BaseResult, or the
 * no-data result on failure, to an OnAlteredListener. A successful alter call must come before any
 * reply arrives, since it is the only place mListener is set.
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

public class AlterAvatarModel implements HttpRequest.OnResponseListener {

    public static final String TAG = AlterAvatarModel.class.getSimpleName();

    private Context mContext;
    private OnAlteredListener mListener;
    public static final String KEY_UID = "uid";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_AVATAR = "avatarImage";


    public AlterAvatarModel(Context context) {
        mContext = context;
    }

    public void alter(String avatarImage,  OnAlteredListener listener) {
        AccessToken aToken = AccessTokenKeeper.getAccessToken(mContext);
        // Without a token the new listener is not stored or called, and any listener from an
        // earlier call stays in place.
        if(aToken != null) {
            mListener = listener;
            Map<String, String> params = new HashMap<>();
            params.put(KEY_UID, aToken.getUid());
            params.put(KEY_TOKEN, aToken.getToken());
            // The image travels as an ordinary string form value under avatarImage; any encoding
            // it needs is up to the caller.
            params.put(KEY_AVATAR, avatarImage);
            HttpRequest request = new HttpRequest(mContext.getApplicationContext());
            request.request(Request.Method.POST, params, UrlCreator.alterAvatarUrl(), this);
        }
    }


    @Override
    public void onResponse(boolean getDataSucceed, String responseStr) {
        BaseResult result;
        if (getDataSucceed) {
            result = FastJsonUtils.getResult(responseStr, BaseResult.class);
        } else {
            result = BaseResult.getNoDataResult();
        }
        mListener.OnAltered(getDataSucceed, result);
    }

    public interface OnAlteredListener {
        void OnAltered(boolean getDataSucceed, BaseResult result);
    }
}
