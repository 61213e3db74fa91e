/*
 * Tests the settings screen, push-notification handling and storage, the message list, and the
 * plain title-bar pages, using the login, launch, click and wait helpers inherited from
 * PortalTestCase. Each push is a broadcast sent through the application, and the looper is drained
 * before anything is checked. Tests that read stored messages log in as the teacher first, and the
 * assertions file that teacher's messages under uid "1001". The receiver test depends on call
 * order: some broadcasts arrive before login and some after.
 */
package com.melvatia.jds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.melvatia.jds.activity.AboutUsActivity;
import com.melvatia.jds.activity.AgreementActivity;
import com.melvatia.jds.activity.HelpCenterActivity;
import com.melvatia.jds.activity.IdentityAuthActivity;
import com.melvatia.jds.activity.MainActivity;
import com.melvatia.jds.activity.MessageActivity;
import com.melvatia.jds.activity.RateOfChargesActivity;
import com.melvatia.jds.activity.RegisterSucceedActivity;
import com.melvatia.jds.activity.SettingActivity;
import com.melvatia.jds.bean.PushMessage;
import com.melvatia.jds.db.PushMessageDbUtils;
import com.melvatia.jds.sharedpreferences.DeviceTokenKeeper;
import com.melvatia.jds.sharedpreferences.VersionUpdateInfoKeeper;
import com.melvatia.jds.util.StringUtils;
import com.melvatia.jds.view.dialog.CommonDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.jpush.android.api.JPushInterface;

/** Settings, messages, static pages. */
public class RestTest extends PortalTestCase {

    /**
     * Sends the intent as a broadcast and then idles the main looper, so that work the receiver
     * posts has run before the caller checks the database, preferences or started activities. A
     * null msgId is passed for registration-id broadcasts, which carry no message id.
     */
    private void push(String action, String key, String value, String msgId) {
        Intent intent = new Intent(action);
        intent.putExtra(key, value);
        intent.putExtra(JPushInterface.EXTRA_MSG_ID, msgId);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsShowTheVersionAndCheckIt() {
        login(TEACHER, TEACHER_PASSWORD);
        SettingActivity setting = launch(SettingActivity.class);
        // The version check is still reported as up to date at this point, so a click on the
        // version row only shows the up-to-date toast.
        assertEquals("1.0", text(setting, R.id.tv_current_version));
        assertTrue(VersionUpdateInfoKeeper.isLatestVersion(app));
        click(setting, R.id.rl_version);
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());

        // Launching MainActivity shows a CommonDialog and later clears the up-to-date flag, and
        // the test waits for both. Only after that does the same version-row click open an update
        // dialog whose text includes the current version 1.0, so these steps cannot be reordered.
        launch(MainActivity.class);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
        ShadowDialog.getLatestDialog().dismiss();
        waitFor(() -> !VersionUpdateInfoKeeper.isLatestVersion(app));
        click(setting, R.id.rl_version);
        CommonDialog offer = (CommonDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertTrue(((TextView) offer.findViewById(R.id.tv_infomation)).getText().toString().contains("当前版本:1.0"));

        // The about-us and help-center rows each start their own activity, and follow checks which
        // one was started.
        click(setting, R.id.rl_about_us);
        follow(setting, AboutUsActivity.class);
        click(setting, R.id.rl_help_center);
        follow(setting, HelpCenterActivity.class);
    }

    @Test
    public void alertIsStoredForTheUserAndListedWithItsTime() {
        login(TEACHER, TEACHER_PASSWORD);
        // The time is taken before the push, so a stored time of at least this value shows that
        // the receiver stamps the time it received the message.
        long before = System.currentTimeMillis();
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, JPushInterface.EXTRA_ALERT, "您有新的学员报名", "m1");
        List<PushMessage> stored = PushMessageDbUtils.get(app, "1001");
        assertEquals(1, stored.size());
        assertEquals("您有新的学员报名", stored.get(0).getMessage());
        assertTrue(stored.get(0).getTime() >= before);

        MessageActivity messages = launch(MessageActivity.class);
        ListView list = messages.findViewById(R.id.lv_message);
        // Footers are subtracted because a ListView with footer views reports an adapter count
        // that includes them, so the count of real rows is 1.
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("您有新的学员报名", ((TextView) row.findViewById(R.id.tv_message)).getText().toString());
        // The time column must equal StringUtils.transSystemTime applied to the stored time, which
        // ties the list's date text to that formatter.
        assertEquals(StringUtils.transSystemTime(stored.get(0).getTime()),
                ((TextView) row.findViewById(R.id.tv_time)).getText().toString());
        assertEquals("消息", text(messages, R.id.tv_title_top_bar));
    }

    @Test
    public void receiverBranches() {
        // This notification arrives with nobody logged in, and the empty-result check after login
        // shows it was not filed under the teacher. An empty registration id leaves the device
        // token as "".
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, JPushInterface.EXTRA_ALERT, "无人登录时的消息", "m0");
        push(JPushInterface.ACTION_REGISTRATION_ID, JPushInterface.EXTRA_REGISTRATION_ID, "", null);
        assertEquals("", DeviceTokenKeeper.getDeviceToken(app));
        login(TEACHER, TEACHER_PASSWORD);
        assertEquals(0, PushMessageDbUtils.get(app, "1001").size());
        // An alert with empty text is not stored, even though a user is logged in.
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, JPushInterface.EXTRA_ALERT, "", "m2");
        assertEquals(0, PushMessageDbUtils.get(app, "1001").size());
        push(JPushInterface.ACTION_REGISTRATION_ID, JPushInterface.EXTRA_REGISTRATION_ID, "reg-7", null);
        assertEquals("reg-7", DeviceTokenKeeper.getDeviceToken(app));
        // Neither received notifications nor registration-id broadcasts start an activity; only
        // the opened-notification branch below does.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Opening a notification records its message id under "openedMsgId" in the
        // "jpush_stand_in" preferences and starts MainActivity.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_ALERT, "课程已审核", "m3");
        assertEquals("m3", app.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE).getString("openedMsgId", null));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // The flags are masked so that only NEW_TASK and CLEAR_TOP are checked and any other flags
        // on the intent are ignored.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP,
                opened.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    @Test
    public void messagesAreKeptPerUserAndReplacedById() {
        // Messages are keyed by id. The second save with id "a" for uid 1001 replaces the first
        // one, taking its text and time 3. A null id is stored as its own row, so uid 1001 ends
        // with 2 messages, and uid 2002's message is kept apart.
        PushMessageDbUtils.save(app, new PushMessage("a", "1001", "第一条", 1L));
        PushMessageDbUtils.save(app, new PushMessage("b", "2002", "别人的", 2L));
        PushMessageDbUtils.save(app, new PushMessage("a", "1001", "第一条（更新）", 3L));
        PushMessageDbUtils.save(app, new PushMessage(null, "1001", "没有编号", 4L));
        List<PushMessage> mine = PushMessageDbUtils.get(app, "1001");
        assertEquals(2, mine.size());
        assertEquals("第一条（更新）", mine.get(0).getMessage());
        assertEquals(3L, mine.get(0).getTime());
        assertEquals("没有编号", mine.get(1).getMessage());
        assertEquals(1, PushMessageDbUtils.get(app, "2002").size());
        // A uid containing quotes and an OR clause must match no rows, so quote characters in the
        // uid cannot widen the lookup to other users.
        assertEquals(0, PushMessageDbUtils.get(app, "' OR '1'='1").size());
    }

    @Test
    public void staticPagesOpenWithTheirTitleAndBackCloses() {
        // Each row pairs an activity class with the title it must show. Pressing the top-bar back
        // row must finish that activity.
        Object[][] pages = {{AboutUsActivity.class, "关于我们"}, {AgreementActivity.class, "用户协议"},
                {HelpCenterActivity.class, "帮助中心"}, {RateOfChargesActivity.class, "收费标准"},
                {RegisterSucceedActivity.class, "注册成功"}};
        for (Object[] page : pages) {
            // The cast is unchecked because the classes sit in an Object[][] next to their titles.
            @SuppressWarnings("unchecked")
            Activity activity = launch((Class<? extends Activity>) page[0]);
            assertEquals(page[1], text(activity, R.id.tv_title_top_bar));
            click(activity, R.id.rl_back_top_bar);
            assertTrue(activity.isFinishing());
        }
        // The identity-auth button on the registration-success page both finishes that page and
        // opens IdentityAuthActivity.
        RegisterSucceedActivity succeed = launch(RegisterSucceedActivity.class);
        click(succeed, R.id.btn_go_identity_auth);
        assertTrue(succeed.isFinishing());
        follow(succeed, IdentityAuthActivity.class);
    }
}
