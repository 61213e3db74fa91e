/*
 * Fetches the user's own course list, optionally filtered by course status, and hands it to a
 * listener. get posts the saved uid and token plus a status filter. onResponse parses a successful
 * reply as a CourseListResult before calling onGet. The VALUE_STATUS constants are the status
 * values callers pass to get.
 */
package com.melvatia.jds.model;

import android.content.Context;

import com.android.volley.Request;
import com.melvatia.jds.bean.AccessToken;
import com.melvatia.jds.bean.BaseResult;
import com.melvatia.jds.bean.CourseListResult;
import com.melvatia.jds.http.HttpRequest;
import com.melvatia.jds.http.UrlCreator;
import com.melvatia.jds.sharedpreferences.AccessTokenKeeper;
import com.melvatia.jds.util.FastJsonUtils;

import java.util.HashMap;
import java.util.Map;

public class GetUserCourseListModel implements HttpRequest.OnResponseListener {

    /** 日志TAG */
    public static final String TAG = GetUserCourseListModel.class.getSimpleName();

    /** 由用户id分配的唯一id，用于一些接口的验证 */
    public static final String KEY_UID = "uid";

    /** 用户token，用于登录验证的接口 */
    public static final String KEY_TOKEN = "token";

    /** 课程状态 */
    public static final String KEY_STATUS = "status";

    /** 不限 */
    public static final String VALUE_STATUS_ALL = "";

    /** 待审核 */
    public static final String VALUE_STATUS_TO_REVIEW = "0";

    /** 已审核 */
    public static final String VALUE_STATUS_REVIEWED = "1";

    /** 已发布 */
    public static final String VALUE_STATUS_PUBLISHED = "2";

    /** 草稿 */
    public static final String VALUE_STATUS_CACHE = "-1";

    /** 已下架 */
    public static final String VALUE_STATUS_OFF = "-2";

    /**
     * Overwritten on each get, so a reply is reported to the listener of the most recent call.
     */
    private OnGetListener mListener;

    private Context mContext;

    public GetUserCourseListModel(Context context) {
        this.mContext = context;
    }

    /**
     * 获取某状态课程列表
     *
     * @param status 课程状态
     * @param listener 监听回调数据的对象
     */
    public void get(String status, OnGetListener listener) {
        mListener = listener;
        AccessToken aToken = AccessTokenKeeper.getAccessToken(mContext);
        if (aToken == null) {
            // With no saved login nothing is sent and onGet is never called.
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put(KEY_UID, aToken.getUid());
        params.put(KEY_TOKEN, aToken.getToken());
        // A null status or VALUE_STATUS_ALL leaves the status key out entirely, so the request
        // carries no filter. For example, get(VALUE_STATUS_PUBLISHED, l) sends status "2", while
        // get(VALUE_STATUS_ALL, l) sends only uid and token.
        if (status != null && !status.equals(VALUE_STATUS_ALL)) {
            params.put(KEY_STATUS, status);
        }
        HttpRequest request = new HttpRequest(mContext.getApplicationContext());
        request.request(Request.Method.POST, params, UrlCreator.getUserCourseListUrl(), this);
    }

    @Override
    public void onResponse(boolean getDataSucceed, String responseStr) {
        BaseResult result;
        if (getDataSucceed) {
            // On failure listeners receive false and the BaseResult.getNoDataResult result rather
            // than a course list.
            result = FastJsonUtils.getResult(responseStr, CourseListResult.class);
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
