/*
 * Fetches the signed-in user's teaching level from the server and turns the parsed level data into
 * upgrade figures and messages. get reads the stored access token, posts uid and token to the
 * level endpoint, and registers this object as the HTTP callback. onResponse parses the body into
 * a UserLevelResult, or a no-data result on failure, and hands it to the listener saved by get.
 * The static helpers work on an already parsed UserLevel and need no instance state.
 */
package com.melvatia.jds.model;

import android.content.Context;

import com.android.volley.Request;
import com.melvatia.jds.bean.AccessToken;
import com.melvatia.jds.bean.BaseResult;
import com.melvatia.jds.bean.UserLevelResult;
import com.melvatia.jds.http.HttpRequest;
import com.melvatia.jds.http.UrlCreator;
import com.melvatia.jds.sharedpreferences.AccessTokenKeeper;
import com.melvatia.jds.util.FastJsonUtils;

import java.util.HashMap;
import java.util.Map;

public class GetUserLevelModel implements HttpRequest.OnResponseListener{
    public static final String TAG = GetUserLevelModel.class.getSimpleName();
    public static final String KEY_UID = "uid";
    public static final String KEY_TOKEN = "token";

    /**
     * Minimum star rating needed before any upgrade, compared with the float parsed from the star
     * field.
     */
    public static final float UPGRADE_LEAST_STAR = 4.0f;

    /**
     * Lesson counts needed to leave junior, middle and senior level respectively; each is a total
     * count, not an increment over the previous level.
     */
    public static final int MIDDLE_UPGRADE_LEAST_NUM = 20;
    public static final int SENIOR_UPGRADE_LEAST_NUM = 50;
    public static final int EXPERT_UPGRADE_LEAST_NUM = 100;

    public static final String LEVEL_JUNIOR = "1";
    public static final String LEVEL_MIDDLE = "2";
    public static final String LEVEL_SENIOR = "3";
    public static final String LEVEL_EXPERT = "4";

    /**
     * Returned by getUpgradeStatus when both the lesson and star thresholds are met, so callers
     * can compare against it instead of a message.
     */
    public static final String MARK_UPGRADE = "upgrade";
    /**
     * Returned by getUpgradeNeedTimes when no more lessons are needed for the next level.
     */
    public static final int MARK_UPGRADE_INT = -1;

    private Context mContext;
    private OnGetUserLevelListener mListener;

    public GetUserLevelModel(Context context) {
        mContext = context;
    }

    public void get(OnGetUserLevelListener listener) {
        // The listener is stored before the token check, so a missing token leaves it set while no
        // request is sent and it is never called.
        mListener = listener;
        AccessToken aToken = AccessTokenKeeper.getAccessToken(mContext);
        if (aToken == null) return;

        Map<String,String> params = new HashMap<>();
        params.put(KEY_UID, aToken.getUid());
        params.put(KEY_TOKEN, aToken.getToken());
        new HttpRequest(mContext.getApplicationContext())
                .request(Request.Method.POST, params, UrlCreator.getUserLevelInfoUrl(), this);
    }

    @Override
    public void onResponse(boolean getDataSucceed, String responseStr) {
        BaseResult result;
        if (getDataSucceed) {
            // The parsed UserLevelResult is held as a BaseResult, so listeners must cast it to
            // read the level data.
            result = FastJsonUtils.getResult(responseStr, UserLevelResult.class);
        } else {
            result = BaseResult.getNoDataResult();
        }
        // Uses the listener from the most recent get call.
        mListener.onGetUserLevel(getDataSucceed, result);
    }

    /**
     * Maps level codes "1" to "4" to Chinese level labels; any other code yields an empty string,
     * and a null level throws.
     */
    public static String userLevelTranslate(String level) {
        return level.equals(LEVEL_JUNIOR) ? "初级" :
                level.equals(LEVEL_MIDDLE) ? "中级" :
                        level.equals(LEVEL_SENIOR) ? "高级" :
                                level.equals(LEVEL_EXPERT) ? "专家" : "";
    }

    /**
     * Returns the lessons still needed for the next level and ignores stars. Example: junior with
     * teachNum 12 gives 20 - 12 = 8, while junior with 25 gives MARK_UPGRADE_INT (-1). Any level
     * other than "1" to "3", including expert, gives 0. teachNum must parse as an integer or
     * NumberFormatException is thrown.
     */
    public static int getUpgradeNeedTimes(UserLevelResult.UserLevel userLevel) {
        // This starting value is always overwritten by one of the branches below.
        int needTimes = MARK_UPGRADE_INT;
        String level = userLevel.getLevel();
        int teachNum = Integer.parseInt(userLevel.getTeachNum());
        if (level.equals(LEVEL_JUNIOR)) {
            needTimes = teachNum < MIDDLE_UPGRADE_LEAST_NUM ? MIDDLE_UPGRADE_LEAST_NUM - teachNum : MARK_UPGRADE_INT;
        } else if (level.equals(LEVEL_MIDDLE)) {
            needTimes = teachNum < SENIOR_UPGRADE_LEAST_NUM ? SENIOR_UPGRADE_LEAST_NUM - teachNum : MARK_UPGRADE_INT;
        } else if (level.equals(LEVEL_SENIOR)) {
            needTimes = teachNum < EXPERT_UPGRADE_LEAST_NUM ? EXPERT_UPGRADE_LEAST_NUM - teachNum : MARK_UPGRADE_INT;
        } else {
            needTimes = 0;
        }
        return needTimes;
    }

    /**
     * Builds a message: lessons remaining if below the threshold, else a star requirement if star
     * is under 4.0, else MARK_UPGRADE. Example: middle with teachNum 50 and star 3.5 gives the
     * star message, and with star 4.0 gives "upgrade". Expert gives the top-level message; an
     * unknown level gives an empty string. Both numbers are parsed before the level is checked, so
     * malformed values throw even for expert.
     */
    public static String getUpgradeStatus(UserLevelResult.UserLevel userLevel) {
        String upgradeStatus = "";

        String level = userLevel.getLevel();//当前等级
        int teachNum = Integer.parseInt(userLevel.getTeachNum());//教学次数
        float star = Float.parseFloat(userLevel.getStar());//星级

        if (level.equals(LEVEL_JUNIOR)) {
            if (teachNum < MIDDLE_UPGRADE_LEAST_NUM)
                upgradeStatus = "您还需" + (MIDDLE_UPGRADE_LEAST_NUM - teachNum) + "次课可升级到中级";
            else {
                // The star check is reached only once the lesson count is met; a count exactly
                // equal to the threshold counts as met.
                upgradeStatus = star < UPGRADE_LEAST_STAR ? "您的星级必须是" + UPGRADE_LEAST_STAR + "以上才可升级" : MARK_UPGRADE;
            }
        } else if (level.equals(LEVEL_MIDDLE)) {
            if (teachNum < SENIOR_UPGRADE_LEAST_NUM)
                upgradeStatus = "您还需" + (SENIOR_UPGRADE_LEAST_NUM - teachNum) + "次课可升级到高级";
            else {
                upgradeStatus = star < UPGRADE_LEAST_STAR ? "您的星级必须是" + UPGRADE_LEAST_STAR + "以上才可升级" : MARK_UPGRADE;
            }
        } else if (level.equals(LEVEL_SENIOR)) {
            if (teachNum < EXPERT_UPGRADE_LEAST_NUM)
                upgradeStatus = "您还需" + (EXPERT_UPGRADE_LEAST_NUM - teachNum) + "次课可升级到专家";
            else {
                upgradeStatus = star < UPGRADE_LEAST_STAR ? "您的星级必须是" + UPGRADE_LEAST_STAR + "以上才可升级" : MARK_UPGRADE;
            }
        } else if (level.equals(LEVEL_EXPERT)) {
            upgradeStatus = "您已经是最高级别";
        }
        return upgradeStatus;
    }



    public interface OnGetUserLevelListener{
        void onGetUserLevel(boolean getDataSucceed, BaseResult result);
    }

}
