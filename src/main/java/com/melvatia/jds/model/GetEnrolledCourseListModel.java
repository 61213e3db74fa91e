package com.melvatia.jds.model;

import android.content.Context;

import com.android.volley.Request;
import com.melvatia.jds.bean.AccessToken;
import com.melvatia.jds.bean.BaseResult;
import com.melvatia.jds.bean.EnrolledCourseResult;
import com.melvatia.jds.http.HttpRequest;
import com.melvatia.jds.http.UrlCreator;
import com.melvatia.jds.sharedpreferences.AccessTokenKeeper;
import com.melvatia.jds.util.FastJsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Pages through enrolled courses, 10 per request, reusing one parameter map across calls.
 */
public class GetEnrolledCourseListModel implements HttpRequest.OnResponseListener {

    /** TAG */
    public static final String TAG = GetEnrolledCourseListModel.class.getSimpleName();

    /** 由用户id分配的唯一id，用于一些接口的验证 */
    public static final String KEY_UID = "uid";

    /** 用户token，用于登录验证的接口 */
    public static final String KEY_TOKEN = "token";

    /** 数量 */
    public static final String KEY_COUNT = "count";

    /** 页码 */
    public static final String KEY_PAGE = "page";

    /** 上课中 */
    public static final String STATUS_CONSUMED = "0";

    /** 未消费 */
    public static final String STATUS_UNCONSUMED = "1";

    /** 已过期 */
    public static final String STATUS_EXPIRED = "2";

    /** 申请退款中 */
    public static final String STATUS_APPLYREFUND = "3";

    /** 退款成功 */
    public static final String STATUS_REFUND = "4";

    /** 未评价 */
    public static final String STATUS_UNCOMMENTED = "5";

    /** 已评价 */
    public static final String STATUS_COMMENTED = "6";

    /** 投诉中 */
    public static final String STATUS_COMPLAINT = "7";

    /** 每次请求的课程数量 */
    private static final String VALUE_COUNT = "10";

    private Map<String, String> mParams;
    private String mUrl;

    private Context mContext;

    private HttpRequest mRequest;

    private boolean mIsGetNew;
    private int mPage;
    private OnGetCourseListener mListener;

    /**
     * 构造器，初始化一些参数
     * 
     * @param context
     * @param listener
     */
    public GetEnrolledCourseListModel(Context context, OnGetCourseListener listener) {
        this.mContext = context;
        this.mListener = listener;
        mRequest = new HttpRequest(mContext.getApplicationContext());

        // The token is read once here. If it is missing, mParams stays null and getNew and getMore
        // do nothing for the life of this object, even after a later login.
        mUrl = UrlCreator.getEnrolledCourseListUrl();
        AccessToken aToken = AccessTokenKeeper.getAccessToken(mContext);
        if (aToken != null) {
            mParams = new HashMap<>();
            mParams.put(KEY_UID, aToken.getUid());
            mParams.put(KEY_TOKEN, aToken.getToken());
            mParams.put(KEY_COUNT, VALUE_COUNT);
        }
    }

    /** 获取第一页已报名课程 */
    public void getNew() {
        if (mParams != null) {
            // Resets to page 1. After getNew, two getMore calls request pages 2 and 3.
            mPage = 1;
            mParams.put(KEY_PAGE, mPage + "");
            // Each request sends its own copy of the parameters, and its reply comes back marked
            // as the reply to this call, even when a getMore follows before it arrives.
            mRequest.request(Request.Method.POST, new HashMap<>(mParams), mUrl, new PageListener(true));
        }
    }

    /** 获取下一页已报名课程 */
    public void getMore() {
        if (mParams != null) {
            // The page advances here and goes back if its request fails, so the next getMore asks
            // for it again. If getNew was never called, mPage starts at 0, so the first getMore
            // asks for page 1.
            mPage++;
            mParams.put(KEY_PAGE, mPage + "");
            mRequest.request(Request.Method.POST, new HashMap<>(mParams), mUrl, new PageListener(false));
        }
    }

    @Override
    public void onResponse(boolean getDataSucceed, String responseStr) {
        BaseResult result;
        if (getDataSucceed) {
            result = FastJsonUtils.getResult(responseStr, EnrolledCourseResult.class);
        } else {
            result = BaseResult.getNoDataResult();
            if (!mIsGetNew) {
                mPage--;
            }
        }
        // isNew tells the listener to replace the list rather than append to it.
        mListener.onGetCourse(getDataSucceed, result, mIsGetNew);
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
            GetEnrolledCourseListModel.this.onResponse(getDataSucceed, responseStr);
        }
    }

    /** 用来获取课程列表的监听器 */
    public interface OnGetCourseListener {
        /**
         * 当从网络获取到最新数据时调用此接口，将结果以参数形式传入
         * 
         * @param getDataSucceed 是否成功获取数据
         * @param result 获取到的结果
         * @param isNew 是否是获取的第一页
         */
        public void onGetCourse(boolean getDataSucceed, BaseResult result, boolean isNew);
    }

    /**
     * 将课程状态翻译为字符
     * 
     * @param status
     * @return
     */
    public static String statusTranslate(String status) {
        // Each of the eight codes is distinct, so the order of tests does not matter. Any other
        // value gives an empty label, and a null status throws NullPointerException.
        return status.equals(STATUS_CONSUMED) ? "上课中" : status.equals(STATUS_APPLYREFUND) ? "申请退款中"
                : status.equals(STATUS_COMMENTED) ? "已评价" : status.equals(STATUS_COMPLAINT) ? "学生申诉中"
                        : status.equals(STATUS_EXPIRED) ? "已过期" : status.equals(STATUS_REFUND) ? "已退款"
                                : status.equals(STATUS_UNCOMMENTED) ? "未评价" : status
                                        .equals(STATUS_UNCONSUMED) ? "未消费" : "";
    }
}
