/*
 * Builds the endpoint strings that the models pass to HttpRequest. Most methods go through
 * assemble, which joins the API host, the service segment, a channel and an action with slashes,
 * so loginUrl yields the API host followed by /mobile/auth/login. Picture URLs extend the pic
 * channel path with an id and a file name and end with a random query value, so each call gives a
 * different string; the ID-card and bank-card ones also carry the user's token in the query. Two
 * methods use other hosts: one builds the APK download path and the other a user image path.
 */
package com.melvatia.jds.http;

import com.melvatia.jds.bean.AccessToken;

public class UrlCreator {

    private static final String XDS_HOST = "https://www.portal.example/";
    private static final String HOST_MANAGER = "https://admin.portal.example/";
    private static final String HOST = "https://api.portal.example";
    /**
     * Second path segment of every assembled URL, directly after the host.
     */
    private static final String SERVICE_TYPE = "mobile";
    private static final String CHANNEL_AUTH = "auth";
    private static final String CHANNEL_USER = "user";
    private static final String CHANNEL_COURSE = "course";
    private static final String CHANNEL_SETTLE = "settle";
    private static final String CHANNEL_TEACH = "teach";
    private static final String CHANNEL_SUPPORT = "support";
    private static final String CHANNEL_PIC = "pic";
    private static final String CONNECTOR = "/";

    /**
     * Action names are the last path segment and are sent exactly as written, so they must match
     * the server's spelling. The two picture actions reuse the words course and user as path
     * segments under the pic channel.
     */
    private static final String ACTION_GET_VCODE = "getVcode";
    private static final String ACTION_REGISTER = "register";
    private static final String ACTION_LOGIN = "login";
    private static final String ACTION_ALTER_PASSWORD = "alterPassword";
    private static final String ACTION_ALTER_REAL_USERINFO = "alterRealUserInfo";
    private static final String ACTION_ALTER_AVATAR = "alterAvatarImage";
    private static final String ACTION_ALTER_OTHER_USERINFO = "alterOtherUserInfo";
    private static final String ACTION_ADD_COMMON_ADDRESS = "postAddressInfo";
    private static final String ACTION_ALTER_COMMON_ADDRESS = "alertAddressInfo";
    private static final String ACTION_DELETE_COMMON_ADDRESS = "deleteAddressInfo";
    private static final String ACTION_GET_COMMON_ADDRESS = "getUserAddressList";
    private static final String ACTION_GET_USERINFO = "getUserInfo";
    private static final String ACTION_GET_REAL_USERINFO = "getRealUserInfo";
    private static final String ACTION_SET_USER_SCHEDULE = "postUserScheduleInfo";
    private static final String ACTION_GET_USER_SCHEDULE = "getUserScheduleInfo";
    private static final String ACTION_POST_USER_LEVEL_UPGRADE = "postUserLevelUpgrade";
    private static final String ACTION_GET_USER_LEVEL_INFO = "getUserLevelInfo";
    private static final String ACTION_POST_USER_BANK_CARD = "postUserBankCard";
    private static final String ACTION_GET_USER_BANK_CARD = "getUserBankCard";
    private static final String ACTION_UPDATE_JPUSH_DEVICE = "updateJPushDevice";
    private static final String ACTION_PUBLISH_COURSE = "pubCourse";
    private static final String ACTION_WITHDRAW_COURSE = "unpubCourse";
    private static final String ACTION_GET_USER_COURSE_LIST = "getUserCourseList";
    private static final String ACTION_START_COURSE = "startTeach";
    private static final String ACTION_STOP_COURSE  = "stopTeach";
    private static final String ACTION_GET_ENROLLED_COURSE_LIST = "getUserTeachRecordList";
    private static final String ACTION_GET_USER_SETTLE_RECORD_LIST = "getUserSettleRecordList";
    private static final String ACTION_APPLY_CASH = "applyToCash";
    private static final String ACTION_GET_BANK_LIST = "getBankList";
    private static final String ACTION_GET_LATEST_VERSION = "getLatestVersion";
    private static final String ACTION_GET_COURSE_PIC = "course";
    private static final String ACTION_GET_USER_PIC = "user";

    /**
     * Auth-channel endpoints: verification code, register, login, password change and push-device
     * update.
     */
    public static String getVCodeUrl() {
        return assemble(CHANNEL_AUTH, ACTION_GET_VCODE);
    }

    public static String registerUrl() {
        return assemble(CHANNEL_AUTH, ACTION_REGISTER);
    }

    public static String loginUrl() {
        return assemble(CHANNEL_AUTH, ACTION_LOGIN);
    }

    public static String alterPassword() {
        return assemble(CHANNEL_AUTH, ACTION_ALTER_PASSWORD);
    }

    public static String updateJpushDeviceUrl() {
        return assemble(CHANNEL_AUTH, ACTION_UPDATE_JPUSH_DEVICE);
    }




    /**
     * User-channel endpoints for profile, address, schedule, level and bank-card actions.
     */
    public static String getUserinfo() {
        return assemble(CHANNEL_USER, ACTION_GET_USERINFO);
    }

    public static String getRealUserinfo() {
        return assemble(CHANNEL_USER, ACTION_GET_REAL_USERINFO);
    }

    public static String alterRealUserinfoUrl() {
        return assemble(CHANNEL_USER, ACTION_ALTER_REAL_USERINFO);
    }

    public static String alterAvatarUrl() {
        return assemble(CHANNEL_USER, ACTION_ALTER_AVATAR);
    }

    public static String alterOtherUserinfoUrl() {
        return assemble(CHANNEL_USER, ACTION_ALTER_OTHER_USERINFO);
    }

    public static String addCommonAddressUrl() {
        return assemble(CHANNEL_USER, ACTION_ADD_COMMON_ADDRESS);
    }

    public static String alterCommonAddressUrl() {
        return assemble(CHANNEL_USER, ACTION_ALTER_COMMON_ADDRESS);
    }

    public static String deleteCommonAddressUrl() {
        return assemble(CHANNEL_USER, ACTION_DELETE_COMMON_ADDRESS);
    }

    public static String getCommonAddressUrl() {
        return assemble(CHANNEL_USER, ACTION_GET_COMMON_ADDRESS);
    }

    public static String setUserScheduleUrl() {
        return assemble(CHANNEL_USER, ACTION_SET_USER_SCHEDULE);
    }

    public static String getUserScheduleUrl() {
        return assemble(CHANNEL_USER, ACTION_GET_USER_SCHEDULE);
    }

    public static String postUserLevelUpgradeUrl() {
        return assemble(CHANNEL_USER, ACTION_POST_USER_LEVEL_UPGRADE);
    }

    public static String getUserLevelInfoUrl() {
        return assemble(CHANNEL_USER, ACTION_GET_USER_LEVEL_INFO);
    }

    public static String postUserBankCardUrl() {
        return assemble(CHANNEL_USER, ACTION_POST_USER_BANK_CARD);
    }

    public static String getUserBankCardUrl() {
        return assemble(CHANNEL_USER, ACTION_GET_USER_BANK_CARD);
    }


    public static String publishCourseUrl() {
        return assemble(CHANNEL_COURSE, ACTION_PUBLISH_COURSE);
    }

    public static String withDrawCourseUrl() {
        return assemble(CHANNEL_COURSE, ACTION_WITHDRAW_COURSE);
    }

    public static String getUserCourseListUrl() {
        return assemble(CHANNEL_COURSE, ACTION_GET_USER_COURSE_LIST);
    }



    /**
     * Start, stop and the enrolled list sit under the teach channel, not the course channel.
     */
    public static String startCourse() {
        return assemble(CHANNEL_TEACH, ACTION_START_COURSE);
    }

    public static String stopCourseUrl() {
        return assemble(CHANNEL_TEACH, ACTION_STOP_COURSE);
    }

    public static String getEnrolledCourseListUrl() {
        return assemble(CHANNEL_TEACH, ACTION_GET_ENROLLED_COURSE_LIST);
    }


    /**
     * Settle-channel endpoints: the record list and the cash application.
     */
    public static String  getUserSettleRecordListUrl() {
        return assemble(CHANNEL_SETTLE, ACTION_GET_USER_SETTLE_RECORD_LIST);
    }

    public static String  apply2CashUrl() {
        return assemble(CHANNEL_SETTLE, ACTION_APPLY_CASH);
    }



    public static String getBankListUrl() {
        return assemble(CHANNEL_SUPPORT, ACTION_GET_BANK_LIST);
    }

    public static String getLatestVersionUrl() {
        return assemble(CHANNEL_SUPPORT, ACTION_GET_LATEST_VERSION);
    }

    /**
     * Uses the manager host instead of assemble. The name is pasted unescaped between jds and
     * .apk, so the name 2 gives a path ending in downloadclient/jds2.apk.
     */
    public static String downloadApkUrl(String name) {
        return HOST_MANAGER + CONNECTOR + "downloadclient/jds"+ name +".apk";
    }



    /**
     * The random value changes the string on every call, so a cache keyed on the full URL will not
     * return an older picture. For example, uid 42 ends in /mobile/pic/user/42/avatar.jpg?a=
     * followed by a random double.
     */
    public static String getAvatarUrl(String uid) {
        return assemble(CHANNEL_PIC, ACTION_GET_USER_PIC)
                + CONNECTOR + uid + "/avatar.jpg?a=" + Math.random();
    }

    /**
     * The uid path segment and the token query value both come from aToken, so it must not be
     * null. The token is appended as is, with no encoding.
     */
    public static String getIdCardImageUrl(AccessToken aToken) {
        return assemble(CHANNEL_PIC, ACTION_GET_USER_PIC)
                + CONNECTOR + aToken.getUid() + "/idcard.jpg?token=" + aToken.getToken()+"&a=" + Math.random();
    }

    /**
     * accountCode becomes part of the file name, so the code 1234 gives bankcard_1234.jpg under
     * the user's folder.
     */
    public static String getBankCardImageUrl(AccessToken aToken, String accountCode) {
        return assemble(CHANNEL_PIC, ACTION_GET_USER_PIC)
                + CONNECTOR + aToken.getUid() + "/bankcard_"+ accountCode +".jpg?token=" + aToken.getToken() + "&a=" + Math.random();
    }

    /**
     * Course covers live under the pic channel's course action, keyed by cid, with the same random
     * suffix.
     */
    public static String getCourseCoverUrl(String cid) {
        return assemble(CHANNEL_PIC, ACTION_GET_COURSE_PIC)
                + CONNECTOR + cid + "/banner.jpg?a=" + Math.random();
    }

    /**
     * No trailing slash is added, so callers that go deeper append CONNECTOR themselves.
     */
    private static String assemble(String channel, String action) {
        return HOST + CONNECTOR + SERVICE_TYPE + CONNECTOR + channel + CONNECTOR + action;
    }



    /**
     * Uses its own host and a fixed file name under the user's zone folder, not assemble; apart
     * from the random suffix, uid is the only variable part.
     */
    public static String xdsUserImageUrl(String uid) {
        return XDS_HOST + "image/user/" + uid + "/zone/headPic2015125511328255084.jpg?a=" + Math.random();
    }
}
