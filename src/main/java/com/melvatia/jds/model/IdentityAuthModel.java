/*
 * Submits identity verification data. The caller fills a map with name, gender, ID number and
 * image fields under the KEY_ constants. auth adds uid and token from the stored access token and
 * posts the map, and onResponse parses the reply and tells the listener. When the request succeeds
 * with status "1", the stored access token is read and written back through AccessTokenKeeper.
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

public class IdentityAuthModel implements HttpRequest.OnResponseListener{
    public static final String TAG = IdentityAuthModel.class.getSimpleName();

    /**
     * Gender values sent under KEY_GENDER.
     */
    public static final String VALUE_GENDER_FEMALE = "1";
    public static final String VALUE_GENDER_MALE = "0";

    public static final String KEY_NAME = "userName";
    public static final String KEY_GENDER = "gender";
    public static final String KEY_ID_NUMBER = "idNum";
    public static final String KEY_ID_CARD = "idcardImage";
    public static final String KEY_AVATAR = "avatarImage";

    private Context mContext;
    private OnAuthedListener mOnAuthedListener;

    public IdentityAuthModel(Context context) {
        mContext = context;
    }

    /**
     * The caller's map is changed in place with uid and token added, so it must be mutable; a null
     * map throws once a token is found.
     */
    public void auth(Map<String,String> authParams, OnAuthedListener onAuthedListener) {
        mOnAuthedListener = onAuthedListener;

        AccessToken aToken = AccessTokenKeeper.getAccessToken(mContext);

        if(aToken == null) return;

        // These keys are written as literal strings "uid" and "token", not class constants.
        authParams.put("uid", aToken.getUid());
        authParams.put("token", aToken.getToken());

        new HttpRequest(mContext.getApplicationContext())
                .request(Request.Method.POST, authParams, UrlCreator.alterRealUserinfoUrl(), this);

    }

    @Override
    public void onResponse(boolean getDataSucceed, String responseStr) {
        // Parsing depends on whether a body arrived, not on getDataSucceed, so a failed request
        // that has a body is still parsed and passed on.
        BaseResult result = BaseResult.getNoDataResult();
        if(responseStr != null)
            result = FastJsonUtils.getResult(responseStr, BaseResult.class);

        // The status is read only after getDataSucceed passes, because of short-circuit
        // evaluation.
        if(getDataSucceed && result.getStatus().equals("1")) {
            AccessToken aToken = AccessTokenKeeper.getAccessToken(mContext);
            AccessTokenKeeper.writeAccessToken(mContext, aToken);
        }
        mOnAuthedListener.onAuthed(getDataSucceed, result);
    }

    public interface OnAuthedListener {
        void onAuthed(boolean getDataSucceed, BaseResult result);
    }

}
