/*
 * Turns a JSON push message into an EventBus post. publishMessage parses the text into
 * ExtraMessage, compares its message code with the five mark strings and posts a fresh Object
 * under the matching status tag. Subscribers react to the tag alone, since the payload carries no
 * data. Registration uses the same default bus as EventBusController.
 */
package com.melvatia.jds.util;

import android.text.TextUtils;

import com.melvatia.jds.bean.ExtraMessage;

import org.simple.eventbus.EventBus;

public class MessageController {
    public static final String TAG = MessageController.class.getSimpleName();
    public static final String TAG_USER_STATUS_CHANGE = "user_status_change";
    public static final String TAG_COURSE_STATUS_CHANGE = "course_status_change";
    public static final String TAG_TEACH_STATUS_CHANGE = "teach_status_change";
    public static final String TAG_SETTLE_STATUS_CHANGE = "settle_status_change";
    public static final String TAG_CASH_STATUS_CHANGE = "cash_status_change";
    
    /**
     * Each mark is compared by string equality with the message code in publishMessage.
     */
    public static final String MESSAGE_MARK_USER = "1";	//消息中的user标志
    public static final String MESSAGE_MARK_COURSE = "2";	//消息中的course标志
    public static final String MESSAGE_MARK_TEACH = "3";	//消息中的teach标志
    public static final String MESSAGE_MARK_SETTLE = "4";	//消息中的settle标志
    public static final String MESSAGE_MARK_CASH = "5";	//消息中的cash标志

    public static void register(Object obj) {
        EventBus.getDefault().register(obj);
    }

    public static void unRegister(Object obj) {
        EventBus.getDefault().unregister(obj);
    }

    public static void publishMessage(String extraMessageStr) {
        // Null or empty text, text that fastjson cannot parse, and a code outside "1" to "5" all
        // post nothing.
        if (!TextUtils.isEmpty(extraMessageStr)) {
            ExtraMessage extraMessage = FastJsonUtils.getResult(extraMessageStr, ExtraMessage.class);
            if (extraMessage == null) {
                return;
            }
            // Codes map one to one onto tags, so a message with code "4" posts under
            // TAG_SETTLE_STATUS_CHANGE and one with "5" under TAG_CASH_STATUS_CHANGE.
            if (extraMessage.getMessageCode().equals(MESSAGE_MARK_USER)) {
                onUserStatusChanged();
            } else if (extraMessage.getMessageCode().equals(MESSAGE_MARK_COURSE)) {
                onCourseStatusChanged();
            } else if (extraMessage.getMessageCode().equals(MESSAGE_MARK_TEACH)) {
                onTeachStatusChanged();
            } else if (extraMessage.getMessageCode().equals(MESSAGE_MARK_SETTLE)) {
                onSettleStatusChanged();
            } else if (extraMessage.getMessageCode().equals(MESSAGE_MARK_CASH)) {
                onCashStatusChanged();
            }
        }
    }
    
    private static void onUserStatusChanged() {
        Logger.e(TAG, "onUserStatusChanged");
        // Only this status change is also logged before posting.
        EventBus.getDefault().post(new Object(), TAG_USER_STATUS_CHANGE);
    }
    
    private static void onCourseStatusChanged() {
        EventBus.getDefault().post(new Object(), TAG_COURSE_STATUS_CHANGE);
    }
    
    private static void onTeachStatusChanged() {
        EventBus.getDefault().post(new Object(), TAG_TEACH_STATUS_CHANGE);
    }
    
    private static void onSettleStatusChanged() {
        EventBus.getDefault().post(new Object(), TAG_SETTLE_STATUS_CHANGE);
    }
    
    private static void onCashStatusChanged() {
        EventBus.getDefault().post(new Object(), TAG_CASH_STATUS_CHANGE);
    }
}
