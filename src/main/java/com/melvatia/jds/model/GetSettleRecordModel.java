package com.melvatia.jds.model;

import android.content.Context;

import com.android.volley.Request;
import com.melvatia.jds.bean.AccessToken;
import com.melvatia.jds.bean.BaseResult;
import com.melvatia.jds.bean.SettleRecordResult;
import com.melvatia.jds.http.HttpRequest;
import com.melvatia.jds.http.UrlCreator;
import com.melvatia.jds.sharedpreferences.AccessTokenKeeper;
import com.melvatia.jds.util.FastJsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取提现记录结果
 */
public class GetSettleRecordModel implements HttpRequest.OnResponseListener {
    /** 日志Tag */
    public static final String TAG = GetSettleRecordModel.class.getSimpleName();

    public static final String KEY_UID = "uid";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_STATUS = "status";
    public static final String KEY_PAGE = "page";
    public static final String KEY_COUNT = "count";

    /** 每页条目数 */
    public static final String VALUE_COUNT = "10";

    /** 认证中 */
    public static final String STATUS_CERTIFYING = "0";

    /** 已认证 */
    public static final String STATUS_CERTIFIED = "1";

    /** 已提现 */
    public static final String STATUS_CASHED = "2";

    /** 被拒认证 */
    public static final String STATUS_REFUSED = "-1";

    /** 未认证 */
    public static final String STATUS_DEFALT = "-2";

    private Map<String, String> mParams;
    private String mUrl;

    private Context mContext;

    private HttpRequest mRequest;

    private boolean mIsGetNew;
    private int mPage;
    private OnGetSettleRecordListener mListener;

    /**
     * 构造器，初始化一些参数
     *
     * @param context
     * @param listener
     */
    public GetSettleRecordModel(Context context, OnGetSettleRecordListener listener) {
        // The listener is stored before the token check, but it can only be called after a request
        // is sent.
        this.mContext = context;
        this.mListener = listener;

        AccessToken aToken = AccessTokenKeeper.getAccessToken(mContext);
        // With no token, mParams, mRequest and mUrl all stay null. The null check on mParams in
        // getNew and getMore covers all three.
        if (aToken == null) {
            return;
        }

        mParams = new HashMap<>();
        mParams.put(KEY_UID, aToken.getUid());
        mParams.put(KEY_TOKEN, aToken.getToken());
        mParams.put(KEY_COUNT, VALUE_COUNT);

        mRequest = new HttpRequest(mContext.getApplicationContext());
        mUrl = UrlCreator.getUserSettleRecordListUrl();
    }

    /**
     * 获取第一页提现记录
     *
     * @param status
     */
    public void getNew(String status) {
        // 未登录时不请求
        if (mParams == null) {
            return;
        }
        // Starts again from page 1. The status filter is written into the shared map on every
        // call.
        mPage = 1;
        mParams.put(KEY_PAGE, mPage + "");
        mParams.put(KEY_STATUS, status);
        // Each request sends its own copy of the parameters, and its reply comes back marked as
        // the reply to this call, even when a getMore follows before it arrives.
        mRequest.request(Request.Method.POST, new HashMap<>(mParams), mUrl, new PageListener(true));
    }

    /**
     * 获取下一页提现记录
     *
     * @param status
     */
    public void getMore(String status) {
        if (mParams == null) {
            return;
        }
        // The page advances here and goes back if its request fails, so the next getMore asks for
        // it again. getMore needs the same status as getNew, or later pages come from a different
        // filter than page 1.
        mPage++;
        mParams.put(KEY_PAGE, mPage + "");
        // Overwrites the status left by the previous call in the shared map.
        mParams.put(KEY_STATUS, status);
        mRequest.request(Request.Method.POST, new HashMap<>(mParams), mUrl, new PageListener(false));
    }

    @Override
    public void onResponse(boolean getDataSucceed, String responseStr) {
        BaseResult result;
        if (getDataSucceed) {
            result = FastJsonUtils.getResult(responseStr, SettleRecordResult.class);
        } else {
            result = BaseResult.getNoDataResult();
            if (!mIsGetNew) {
                mPage--;
            }
        }
        mListener.onGetSettleRecord(getDataSucceed, result, mIsGetNew);
    }

    /** Hands a reply to onResponse as the reply to a getNew (isNew) or to a getMore. */
    private class PageListener implements HttpRequest.OnResponseListener {
        private final boolean mIsNew;

        PageListener(boolean isNew) {
            mIsNew = isNew;
        }

        @Override
        public void onResponse(boolean getDataSucceed, String responseStr) {
            mIsGetNew = mIsNew;
            GetSettleRecordModel.this.onResponse(getDataSucceed, responseStr);
        }
    }

    /** 用来获取提现记录的监听器 */
    public interface OnGetSettleRecordListener {
        /**
         * 当从网络获取到最新数据时调用此接口，将结果以参数形式传入
         *
         * @param getDataSucceed 是否成功获取数据
         * @param result 获取到的结果
         * @param isNew 是否是获取的第一页
         */
        public void onGetSettleRecord(boolean getDataSucceed, BaseResult result, boolean isNew);
    }

    /**
     * 按status获得状态字符串
     *
     * @param status
     * @return
     */
    public static String getStatusStr(String status) {
        // Certified and certifying share the label "提现中". The labels are padded with spaces to a
        // fixed width. Refused, default and unknown codes give an empty string, and a null status
        // throws NullPointerException.
        if (status.equals(STATUS_CASHED)) {
            return "    已提现    ";
        } else if (status.equals(STATUS_CERTIFIED) || status.equals(STATUS_CERTIFYING)) {
            return "    提现中    ";
        } else if (status.equals(STATUS_DEFALT)) {
            return "";
        } else {
            return "";
        }
    }
}
