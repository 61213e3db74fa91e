/*
 * Requests the signed-in user's schedule. get posts only the stored uid, with no token, to the
 * schedule endpoint. onResponse parses the reply into UserSchedule, or a no-data result when the
 * request failed, and passes it to the listener saved by get. Nothing is sent when no token is
 * stored, and the listener is then never called.
 */
package com.melvatia.jds.model;

import android.content.Context;

import com.android.volley.Request;
import com.melvatia.jds.bean.AccessToken;
import com.melvatia.jds.bean.BaseResult;
import com.melvatia.jds.bean.UserSchedule;
import com.melvatia.jds.http.HttpRequest;
import com.melvatia.jds.http.UrlCreator;
import com.melvatia.jds.sharedpreferences.AccessTokenKeeper;
import com.melvatia.jds.util.FastJsonUtils;

import java.util.HashMap;
import java.util.Map;

public class GetUserScheduleModel implements HttpRequest.OnResponseListener{
    public static final String TAG = GetUserScheduleModel.class.getSimpleName();
    public static final String KEY_UID = "uid";



    private Context mContext;
    private OnGetListener mListener;


    public GetUserScheduleModel(Context context) {
        mContext = context;
    }

    public void get(OnGetListener listener) {
        mListener = listener;
        AccessToken aToken = AccessTokenKeeper.getAccessToken(mContext);
        if(aToken == null) return;

        Map<String,String> params = new HashMap<>();
        params.put(KEY_UID, aToken.getUid());
        new HttpRequest(mContext.getApplicationContext())
                .request(Request.Method.POST, params, UrlCreator.getUserScheduleUrl(), this);
    }

    @Override
    public void onResponse(boolean getDataSucceed, String responseStr) {
        BaseResult result;
        if(getDataSucceed){
            // The parsed UserSchedule is delivered typed as BaseResult, so receivers cast it to
            // read the schedule.
            result = FastJsonUtils.getResult(responseStr, UserSchedule.class);
        }else {
            result = BaseResult.getNoDataResult();
        }
        // mListener holds the listener from the most recent get call.
        mListener.onGet(getDataSucceed, result);
    }

    public interface OnGetListener{
        void onGet(boolean getDataSucceed, BaseResult result);
    }
}
