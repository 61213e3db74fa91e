/*
 * Handles push broadcasts from the JPush SDK by pulling every field it uses from the intent extras
 * in one pass. A non-empty registration id is stored through DeviceTokenKeeper, a non-empty alert
 * text is saved to the local push message table for the logged-in user, and a non-empty custom
 * message is handed to MessageController.publishMessage. When the action is a notification open,
 * the open is reported back to JPush and MainActivity is brought up.
 */
package com.melvatia.jds.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.melvatia.jds.activity.MainActivity;
import com.melvatia.jds.bean.AccessToken;
import com.melvatia.jds.bean.PushMessage;
import com.melvatia.jds.db.PushMessageDbUtils;
import com.melvatia.jds.sharedpreferences.AccessTokenKeeper;
import com.melvatia.jds.sharedpreferences.DeviceTokenKeeper;
import com.melvatia.jds.util.Logger;
import com.melvatia.jds.util.MessageController;

public class JPushReceiver extends BroadcastReceiver {
    public static final String TAG = "JPushReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every broadcast runs all the steps below whatever its action, so any intent that carries
        // a registration id or an alert text is acted on.
        Bundle bundle = intent.getExtras();

        //注册获得设备识别码
        String registrationId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
        Logger.d(TAG, "=====registrationId==>>" + registrationId);
        //保存deviceToken
        if (registrationId != null && (!registrationId.equals(""))) {
            saveDeviceToken(context, registrationId);
        }

        //获取标题
        String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        Logger.d(TAG, "=====title==>>" + title);

        //获取消息id
        String msgId = bundle.getString(JPushInterface.EXTRA_MSG_ID);
        Logger.d(TAG, "=====msgId==>>" + msgId);

        //获取消息内容
        String message = bundle.getString(JPushInterface.EXTRA_ALERT);
        Logger.d(TAG, "=====message==>>" + message);
        //保存消息
        if (!TextUtils.isEmpty(message)) {
            saveMessage(context, msgId, message);
        }

        //获取自定义消息
        String extraMessage = bundle.getString(JPushInterface.EXTRA_MESSAGE);
        Logger.d(TAG, "=====extraMessage==>>" + extraMessage);
        if (extraMessage != null && (!extraMessage.equals(""))) {
            MessageController.publishMessage(extraMessage);
        }

        //获取额外的键值对
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        // The extras, content type and rich-push path are only read and logged; nothing else here
        // uses them.
        Logger.d(TAG, "=====extras==>>" + extras);

        //获取内容类型
        String type = bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE);
        Logger.d(TAG, "=====type==>>" + type);

        //获取富媒体文件路径
        String file = bundle.getString(JPushInterface.EXTRA_RICHPUSH_FILE_PATH);
        Logger.d(TAG, "=====file==>>" + file);

        //用户点击通知
        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Logger.d(TAG, "[MyReceiver] 用户点击打开了通知");
            JPushInterface.reportNotificationOpened(context, bundle.getString(JPushInterface.EXTRA_MSG_ID));
            getInApp(context);
        }

    }

    private void saveDeviceToken(Context context, String registrationId) {
        DeviceTokenKeeper.writeDeviceToken(context, registrationId);
    }

    //保存消息到数据库
    private void saveMessage(Context context, String id, String message) {
        // getAccessToken returns null when no token is stored, so a message that arrives while
        // logged out is dropped rather than saved without a uid.
        AccessToken aToken = AccessTokenKeeper.getAccessToken(context);
        if (aToken != null) {
            PushMessageDbUtils.save(context, new PushMessage(id, aToken.getUid(), message, System.currentTimeMillis()));
        }
    }

    private void getInApp(Context context) {
        Intent i = new Intent(context, MainActivity.class);  //自定义打开的界面
        // NEW_TASK is required to start an activity from a receiver's context, which is not an
        // activity; CLEAR_TOP finishes any activities above an existing MainActivity in that task
        // so it comes to the front.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
    }
}
