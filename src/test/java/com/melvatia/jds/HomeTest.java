/*
 * Exercises the home screen, MainActivity, by changing records in the test portal and then logging
 * in, pushing messages, posting app events or clicking views, and reading back what the screen
 * shows. The portal's user and booking records drive what is shown: the status fields pick the
 * header texts and buttons, and the bookings fill the paged student list. Push messages go through
 * JPushReceiver with a messageCode, and app events go through EventBusController. Either of them
 * makes the screen fetch again, so assertions wait on the changed text. Other tests cover the
 * update download, the list's paging model, the HTTP helper and the mapping from message codes to
 * tags.
 */
package com.melvatia.jds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.volley.Request;
import com.melvatia.jds.activity.CommonAddressActivity;
import com.melvatia.jds.activity.CourcePreviewActivity;
import com.melvatia.jds.activity.IdentityAuthActivity;
import com.melvatia.jds.activity.MainActivity;
import com.melvatia.jds.activity.MessageActivity;
import com.melvatia.jds.activity.ScanActivity;
import com.melvatia.jds.activity.SettingActivity;
import com.melvatia.jds.activity.SettleActivity;
import com.melvatia.jds.activity.UpgradeRulesActivity;
import com.melvatia.jds.activity.UserinfoActivity;
import com.melvatia.jds.activity.UserscheduleActivity;
import com.alibaba.fastjson.JSONObject;
import com.melvatia.jds.bean.EnrolledCourse;
import com.melvatia.jds.bean.EnrolledCourseResult;
import com.melvatia.jds.bean.StartCourseResult;
import com.melvatia.jds.http.HttpRequest;
import com.melvatia.jds.http.UrlCreator;
import com.melvatia.jds.model.GetEnrolledCourseListModel;
import com.melvatia.jds.receiver.JPushReceiver;
import com.melvatia.jds.sharedpreferences.DeviceTokenKeeper;
import com.melvatia.jds.sharedpreferences.VersionUpdateInfoKeeper;
import com.melvatia.jds.util.EventBusController;
import com.melvatia.jds.util.MessageController;
import com.melvatia.jds.view.LoadMoreListView;
import com.melvatia.jds.view.dialog.CommonDialog;
import com.melvatia.jds.view.dialog.DownloadDialog;
import com.melvatia.jds.view.dialog.EnrolledCourseDialog;

import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.ViewDragHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.simple.eventbus.Subscriber;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

/** The home screen, MainActivity. */
public class HomeTest extends PortalTestCase {
    /**
     * A phone distinct from the one GettingInTest uses, registered fresh by tests that need a new
     * teacher.
     */
    private static final String NEW_PHONE = "13712345678";

    /**
     * The status fields are set in the portal before logging in, so the home screen built
     * afterwards reads the new pair.
     */
    private MainActivity homeOf(String status, String courseStatus) {
        server.portal().user(TEACHER).put("status", status);
        server.portal().user(TEACHER).put("courseStatus", courseStatus);
        login(TEACHER, TEACHER_PASSWORD);
        return home();
    }

    private ListAdapter rows(MainActivity main) {
        return ((LoadMoreListView) main.findViewById(R.id.lv_enrolled_course)).getAdapter();
    }

    /**
     * The adapter reports one item more than the student rows, so ten students give a count of 11
     * and the method returns 10.
     */
    private int rowCount(MainActivity main) {
        ListAdapter adapter = rows(main);
        return adapter.getCount() - 1;
    }

    /**
     * Passing no recycled view makes the adapter inflate and bind a fresh row for that position.
     */
    private View row(MainActivity main, int position) {
        return rows(main).getView(position, null, main.findViewById(R.id.lv_enrolled_course));
    }

    /**
     * Builds the JSON body that a custom push carries and hands it to the receiver directly, as a
     * delivered push would arrive.
     */
    private void pushCustomMessage(String code) {
        Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        intent.putExtra(JPushInterface.EXTRA_MESSAGE, "{\"messageCode\":\"" + code + "\"}");
        new JPushReceiver().onReceive(app, intent);
    }

    @Test
    public void readyTeacherSeesInfoAndStudents() {
        login(TEACHER, TEACHER_PASSWORD);
        MainActivity main = home();
        assertEquals("李老师", text(main, R.id.tv_user_name));
        assertEquals("4.5星", text(main, R.id.tv_user_star));
        assertEquals("初级老师", text(main, R.id.tv_rank));
        assertEquals("268.00", text(main, R.id.tv_income2));
        assertFalse(shown(main, R.id.main_remind));
        assertTrue(shown(main, R.id.ll_course_container));
        // The rows come from a later request, so the test waits for the first page of ten.
        waitFor(() -> rowCount(main) == 10);
        assertEquals("5人等待上课", text(main, R.id.tv_stu_num));
    }

    @Test
    public void newTeacherSeesLoginNameAndTheAuthButton() {
        // A freshly registered teacher has no user name yet, so the header shows the login phone.
        register(NEW_PHONE, "secret1");
        MainActivity main = home();
        assertEquals(NEW_PHONE, text(main, R.id.tv_user_name));
        assertEquals("0.00", text(main, R.id.tv_income2));
        assertEquals("待身份认证", text(main, R.id.tv_auth_status));
        assertEquals("待发布课程", text(main, R.id.tv_course_status));
        assertTrue(shown(main, R.id.btn_submit));
        assertEquals("点击认证", text(main, R.id.btn_submit));
        click(main, R.id.btn_submit);
        follow(main, IdentityAuthActivity.class);
    }

    @Test
    public void eachStatusPairShowsItsViews() {
        // Each row gives status and courseStatus as stored, followed by the auth text and the
        // course text expected. No pair in the table is fully approved, so each shows the reminder
        // and hides the submit button and the student list.
        String[][] pairs = {
                {"0", "-1", "身份认证中", "待发布课程"},
                {"-2", "-1", "身份认证中", "待发布课程"},
                {"1", "-1", "已认证", "待发布课程"},
                {"1", "-2", "已认证", "待发布课程"},
                {"1", "0", "已认证", "课程审核中"},
        };
        for (String[] pair : pairs) {
            MainActivity main = homeOf(pair[0], pair[1]);
            assertEquals(pair[2], text(main, R.id.tv_auth_status));
            assertEquals(pair[3], text(main, R.id.tv_course_status));
            assertTrue(shown(main, R.id.main_remind));
            assertFalse(shown(main, R.id.btn_submit));
            assertFalse(shown(main, R.id.ll_course_container));
        }
        // The teacher's first course must itself be approved before the home screen offers its
        // preview.
        server.portal().coursesOf("1001").get(0).put("status", "1");
        MainActivity main = homeOf("1", "1");
        assertEquals("课程已审核", text(main, R.id.tv_course_status));
        assertEquals("点击预览课程", text(main, R.id.btn_submit));
        click(main, R.id.btn_submit);
        // The intent is peeked, not taken, so that the result can later be delivered to main
        // against that same intent.
        Intent previewIntent = shadowOf(main).peekNextStartedActivity();
        CourcePreviewActivity preview = follow(main, CourcePreviewActivity.class);
        waitFor(() -> text(preview, R.id.tv_publish).equals("发布"));
        click(preview, R.id.tv_publish);
        waitFor(() -> !shown(preview, R.id.tv_publish));
        // Hands the preview's result code back to main as if the preview had returned, which makes
        // main reload and show the student list.
        shadowOf(main).receiveResult(previewIntent, shadowOf(preview).getResultCode(), null);
        waitFor(() -> shown(main, R.id.ll_course_container));
        assertFalse(main.findViewById(R.id.btn_submit).isShown());
    }

    @Test
    public void avatarLoadsAndChangesThroughTheEvent() {
        login(TEACHER, TEACHER_PASSWORD);
        MainActivity main = home();
        ImageView avatar = main.findViewById(R.id.riv_user_img);
        // The avatar is fetched over the network, so the test waits until a bitmap is set.
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable);
        Bitmap changed = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        EventBusController.onChangeAvatar(changed);
        assertSame(changed, ((BitmapDrawable) avatar.getDrawable()).getBitmap());
    }

    @Test
    public void studentsPageUntilAnEmptyPage() throws Exception {
        login(TEACHER, TEACHER_PASSWORD);
        MainActivity main = home();
        LoadMoreListView list = main.findViewById(R.id.lv_enrolled_course);
        waitFor(() -> rowCount(main) == 10);
        // A load-more while the network is down must end loading and leave the ten rows as they
        // were.
        withNetworkDown(() -> {
            list.loadMore();
            // Reads the list's private loading flag to know when the request has finished.
            waitFor(() -> !(Boolean) ReflectionHelpers.getField(list, "isLoading"));
        });
        assertEquals(10, rowCount(main));
        list.loadMore();
        waitFor(() -> !(Boolean) ReflectionHelpers.getField(list, "isLoading"));
        // The second page adds two rows, making 12, and the list still expects more.
        assertEquals(12, rowCount(main));
        assertTrue((Boolean) ReflectionHelpers.getField(list, "isLoadable"));
        list.loadMore();
        waitFor(() -> !(Boolean) ReflectionHelpers.getField(list, "isLoading"));
        assertEquals(12, rowCount(main));
        // An empty third page leaves 12 rows and turns further loading off.
        assertFalse((Boolean) ReflectionHelpers.getField(list, "isLoadable"));

        server.portal().bookingsOf("1001").get(0).put("studentName", "新学员");
        // Message code 3 reloads from the first page: the row shows the renamed student, the count
        // drops back to ten and loading is allowed again.
        pushCustomMessage("3");
        waitFor(() -> ((EnrolledCourse) rows(main).getItem(0)).getStudentName().equals("新学员"));
        assertEquals(10, rowCount(main));
        assertTrue((Boolean) ReflectionHelpers.getField(list, "isLoadable"));
    }

    @Test
    public void eachPageAnswerKeepsItsKindWhenALoadMoreOvertakesARefresh() {
        login(TEACHER, TEACHER_PASSWORD);
        Map<Boolean, Integer> rowsByKind = new HashMap<>();
        // The listener keys each answer's row count by whether it came from a refresh or from a
        // load-more.
        GetEnrolledCourseListModel model = new GetEnrolledCourseListModel(app, (succeed, result, isNew) ->
                rowsByKind.put(isNew, ((EnrolledCourseResult) result).getResult().getData().size()));
        // Both calls are made before either answers, so each answer has to carry its own kind: the
        // refresh gets the first page of 10 and the load-more gets the second page of 2.
        model.getNew();
        model.getMore();
        waitFor(() -> rowsByKind.size() == 2);
        assertEquals(10, (int) rowsByKind.get(true));
        assertEquals(2, (int) rowsByKind.get(false));
    }

    @Test
    public void aRefreshReplacesTheRowsAndTheReminderEitherWay() {
        login(TEACHER, TEACHER_PASSWORD);
        MainActivity main = home();
        waitFor(() -> rowCount(main) == 10);
        List<JSONObject> bookings = server.portal().bookingsOf("1001");
        // With every booking moved to uid 0, none belongs to teacher 1001, so the refresh returns
        // no rows and the reminder shows.
        bookings.forEach(booking -> booking.put("uid", "0"));
        pushCustomMessage("3");
        waitFor(() -> shown(main, R.id.no_stu_remind));
        waitFor(() -> rowCount(main) == 0);
        // Restoring the uid brings the ten rows back, and the same refresh hides the reminder
        // again.
        bookings.forEach(booking -> booking.put("uid", "1001"));
        pushCustomMessage("3");
        waitFor(() -> rowCount(main) == 10);
        assertFalse(shown(main, R.id.no_stu_remind));
    }

    @Test
    public void noStudentsShowsTheReminder() {
        register(NEW_PHONE, "secret1");
        // An approved status pair with no bookings leads to the empty-list reminder rather than
        // the rows.
        server.portal().user(NEW_PHONE).put("status", "1");
        server.portal().user(NEW_PHONE).put("courseStatus", "2");
        MainActivity main = home();
        waitFor(() -> shown(main, R.id.no_stu_remind));
        assertEquals("0人等待上课", text(main, R.id.tv_stu_num));
        assertEquals(0, rowCount(main));
    }

    @Test
    public void studentRowsShowStatusColourPictureAndDial() {
        login(TEACHER, TEACHER_PASSWORD);
        MainActivity main = home();
        waitFor(() -> rowCount(main) == 10);
        // Row 0 is a booking not yet attended: it is green, offers dialling and hides the class
        // time.
        View waiting = row(main, 0);
        TextView status = waiting.findViewById(R.id.tv_status);
        assertEquals("未消费", status.getText().toString());
        assertEquals(main.getResources().getColor(R.color.standard_green), ((ColorDrawable) status.getBackground()).getColor());
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.ll_dial).getVisibility());
        assertEquals(View.GONE, waiting.findViewById(R.id.rl_class_time_container).getVisibility());
        assertEquals("学员(小明)", ((TextView) waiting.findViewById(R.id.tv_name_stu)).getText().toString());
        assertEquals("付款150.00元", ((TextView) waiting.findViewById(R.id.tv_value)).getText().toString());
        assertEquals("报名时间: 12-01 10:00", ((TextView) waiting.findViewById(R.id.tv_time)).getText().toString());
        ImageView picture = waiting.findViewById(R.id.riv_stu_img);
        waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);

        waiting.findViewById(R.id.ll_dial).performClick();
        // Taking the intent clears it, so the null check after row 2's click sees only what that
        // click started.
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000001", dial.getDataString());
        row(main, 2).findViewById(R.id.ll_dial).performClick();
        // Row 2's phone is rejected before dialling: a toast shows and no activity starts.
        assertEquals("手机格式异常", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Each entry gives a row position, the status text expected and the colour resource name,
        // looked up by name below. None of these rows offers dialling.
        String[][] expected = {{"3", "上课中", "light_gray"}, {"4", "未评价", "orange"}, {"5", "已评价", "light_gray"},
                {"6", "已过期", "dark_gray"}};
        for (String[] e : expected) {
            View r = row(main, Integer.parseInt(e[0]));
            TextView s = r.findViewById(R.id.tv_status);
            assertEquals(e[1], s.getText().toString());
            int colour = main.getResources().getIdentifier(e[2], "color", main.getPackageName());
            assertEquals(main.getResources().getColor(colour), ((ColorDrawable) s.getBackground()).getColor());
            assertEquals(View.GONE, r.findViewById(R.id.ll_dial).getVisibility());
        }
        // Only row 4 in this set shows a class time, with its date and length in one line.
        assertEquals(View.VISIBLE, row(main, 4).findViewById(R.id.rl_class_time_container).getVisibility());
        assertEquals("上课时间: 2026-12-06 14:00    上课时长: 60分钟",
                ((TextView) row(main, 4).findViewById(R.id.tv_class_time)).getText().toString());
    }

    @Test
    public void pushRegistrationIdIsUploadedOnce() {
        // Sending the registration broadcast to the receiver stores the id in DeviceTokenKeeper.
        Intent registration = new Intent(JPushInterface.ACTION_REGISTRATION_ID);
        registration.putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "reg-001");
        new JPushReceiver().onReceive(app, registration);
        assertEquals("reg-001", DeviceTokenKeeper.getDeviceToken(app));
        login(TEACHER, TEACHER_PASSWORD);
        home();
        // After login, the home screen uploads the stored id to the teacher's record and marks it
        // uploaded.
        waitFor(() -> DeviceTokenKeeper.isUploaded(app));
        assertEquals("reg-001", server.portal().user(TEACHER).getString("jPushId"));

        // With the id cleared in the portal, a second home screen must not send it again, because
        // the keeper already records it as uploaded.
        server.portal().user(TEACHER).remove("jPushId");
        home();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(server.portal().user(TEACHER).getString("jPushId"));
    }

    @Test
    public void newerVersionOffersTheUpdateThatDownloadsAndInstalls() {
        // Shadowing mounted storage lets the download be written to external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        login(TEACHER, TEACHER_PASSWORD);
        MainActivity main = home();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
        CommonDialog offer = (CommonDialog) ShadowDialog.getLatestDialog();
        // The portal's latest version is 1.1, so the offer dialog names it and the keeper records
        // the app as not latest.
        assertTrue(((TextView) offer.findViewById(R.id.tv_infomation)).getText().toString().startsWith("您有新的版本: 1.1"));
        assertFalse(VersionUpdateInfoKeeper.isLatestVersion(app));
        // Confirming closes the offer and opens a download dialog, which closes on its own when
        // the download is done.
        offer.findViewById(R.id.btn_submit).performClick();
        assertFalse(offer.isShowing());
        DownloadDialog download = (DownloadDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> !download.isShowing());
        assertEquals("100%", ((TextView) download.findViewById(R.id.tv_percent)).getText().toString());
        // 64 × 1024 = 65536 bytes, and 65536 / 1024 = 64.00 K for both the downloaded and the
        // total size.
        assertEquals("64.00K / 64.00K", ((TextView) download.findViewById(R.id.tv_progress)).getText().toString());
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file written is jds.apk in external storage, 65536 bytes long, and an install intent
        // for it is started.
        assertEquals(64 * 1024, new java.io.File(Environment.getExternalStorageDirectory(), "jds.apk").length());
    }

    @Test
    public void aFailedDownloadClosesItsDialogAndSaysSo() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        login(TEACHER, TEACHER_PASSWORD);
        MainActivity main = home();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
        // With the version name changed after the offer appears, the download fails: its dialog
        // closes, a toast says so, and no install starts.
        server.portal().latestVersion().put("versionName", "1.2");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
        DownloadDialog download = (DownloadDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> !download.isShowing());
        assertEquals("下载失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void twoRequestsOnOneHttpRequestEachAnswerTheirOwnListener() {
        Map<String, String> params = new HashMap<>();
        params.put("versionCode", "1");
        params.put("clientType", "2");
        String[] answers = new String[2];
        HttpRequest request = new HttpRequest(app);
        // Two requests on one HttpRequest object, each with its own listener, must both be
        // answered; the first must carry the 1.1 version record.
        request.request(Request.Method.POST, params, UrlCreator.getLatestVersionUrl(),
                (succeed, response) -> answers[0] = response);
        request.request(Request.Method.POST, params, UrlCreator.getLatestVersionUrl(),
                (succeed, response) -> answers[1] = response);
        waitFor(() -> answers[0] != null && answers[1] != null);
        assertTrue(answers[0].contains("1.1"));
    }

    @Test
    public void cancelStopsTheDownload() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The version record's size is raised before the offer appears; then cancel is clicked
        // right away.
        server.portal().latestVersion().put("size", "20000");
        login(TEACHER, TEACHER_PASSWORD);
        MainActivity main = home();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
        DownloadDialog download = (DownloadDialog) ShadowDialog.getLatestDialog();
        download.findViewById(R.id.btn_cancel).performClick();
        assertFalse(download.isShowing());
        // Two seconds of looper time pass after the cancel without an install intent being
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void sameVersionOffersNothing() {
        // Setting the portal's latest versionCode to 1 means no offer dialog and the keeper marks
        // the app as latest.
        server.portal().latestVersion().put("versionCode", "1");
        login(TEACHER, TEACHER_PASSWORD);
        home();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ShadowDialog.getLatestDialog() instanceof CommonDialog);
        assertTrue(VersionUpdateInfoKeeper.isLatestVersion(app));
    }

    @Test
    public void drawerAndTitleBarOpenTheirScreensByThePinnedIds() {
        // Each resource id is compared with a fixed value before the screen is used, so a change
        // to any of these ids fails this test.
        int[] pinned = {2131558690, 2131558691, 2131558692, 2131558511, 2131558678, 2131558680,
                2131558684, 2131558685, 2131558686, 2131558687, 2131558688};
        int[] ids = {R.id.rl_go_menu, R.id.rl_scan, R.id.rl_message, R.id.btn_submit, R.id.rl_userinfo,
                R.id.rl_settle, R.id.ll_course_preview, R.id.ll_user_schedule, R.id.ll_common_address,
                R.id.ll_upgrade_rules, R.id.ll_setting};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(pinned[i], ids[i]);
        }
        login(TEACHER, TEACHER_PASSWORD);
        MainActivity main = home();
        click(main, R.id.rl_go_menu);
        DrawerLayout drawer = main.findViewById(R.id.dl_main);
        // The host draws no frames, so the drawer is seen sliding in rather than open.
        ViewDragHelper leftDragger = ReflectionHelpers.getField(drawer, "mLeftDragger");
        // The drawer is only seen settling, because no frames are drawn to finish the slide.
        assertEquals(ViewDragHelper.STATE_SETTLING, leftDragger.getViewDragState());
        // Each entry pairs a clickable view with the activity class that its click must start.
        Object[][] entries = {
                {R.id.rl_scan, ScanActivity.class}, {R.id.rl_message, MessageActivity.class},
                {R.id.rl_userinfo, UserinfoActivity.class}, {R.id.rl_settle, SettleActivity.class},
                {R.id.ll_course_preview, CourcePreviewActivity.class}, {R.id.ll_user_schedule, UserscheduleActivity.class},
                {R.id.ll_common_address, CommonAddressActivity.class}, {R.id.ll_upgrade_rules, UpgradeRulesActivity.class},
                {R.id.ll_setting, SettingActivity.class},
        };
        for (Object[] entry : entries) {
            click(main, (Integer) entry[0]);
            // Taking the started intent each time means every check sees only the intent from its
            // own click.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) entry[1]).getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws InterruptedException {
        login(TEACHER, TEACHER_PASSWORD);
        MainActivity main = home();
        // The first back press only shows the prompt toast.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // 2100 ms is past the two-second window, so the next press is again treated as a first
        // press.
        Thread.sleep(2100);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        // A third press right after the second finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void pushMessagesAndAppEventsRefreshWhatTheySay() {
        login(TEACHER, TEACHER_PASSWORD);
        MainActivity main = home();
        waitFor(() -> rowCount(main) == 10);

        server.portal().user(TEACHER).put("userName", "李明老师");
        // Code 1 reloads the teacher's info, so the new user name appears.
        pushCustomMessage("1");
        waitFor(() -> text(main, R.id.tv_user_name).equals("李明老师"));
        // Codes 2, 3 and 4 each reload the student rows; row 1 is renamed before each push, so
        // every code has to cause a fresh fetch.
        for (String code : new String[] {"2", "3", "4"}) {
            String name = "学员" + code;
            server.portal().bookingsOf("1001").get(1).put("studentName", name);
            pushCustomMessage(code);
            waitFor(() -> ((EnrolledCourse) rows(main).getItem(1)).getStudentName().equals(name));
        }
        // An unsettled value of 100 shows as "1.00" once the settle event reloads the income,
        // which is 100 divided by 100.
        server.portal().user(TEACHER).put("unsettled", "100");
        EventBusController.onSettleApplied(true);
        waitFor(() -> text(main, R.id.tv_income2).equals("1.00"));
        server.portal().user(TEACHER).put("status", "0");
        EventBusController.onIdentityAuthApplied(true);
        waitFor(() -> text(main, R.id.tv_auth_status).equals("身份认证中"));

        // A course-started event carrying row 0's booking opens the course dialog and reloads the
        // rows, which then show the new teach status.
        StartCourseResult started = new StartCourseResult();
        EnrolledCourse course = (EnrolledCourse) rows(main).getItem(0);
        started.setResult(course);
        server.portal().bookingsOf("1001").get(0).put("teachStatus", "0");
        EventBusController.onCourseStarted(started);
        assertTrue(ShadowDialog.getLatestDialog() instanceof EnrolledCourseDialog);
        waitFor(() -> ((EnrolledCourse) rows(main).getItem(0)).getTeachStatus().equals("0"));

        // The quit event closes the home screen.
        EventBusController.onQuitLog(true);
        assertTrue(main.isFinishing());
    }

    @Test
    public void aDestroyedHomeScreenNoLongerTakesEvents() {
        login(TEACHER, TEACHER_PASSWORD);
        // The controller is kept so that this activity can be destroyed, which the plain launch
        // helper does not offer.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ImageView avatar = controller.get().findViewById(R.id.riv_user_img);
        controller.destroy();
        Bitmap changed = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // Once the activity is destroyed, an avatar event must not reach its image view.
        EventBusController.onChangeAvatar(changed);
        assertFalse(avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap() == changed);
    }

    /** Records the tags that MessageController posts. */
    public static class TagRecorder {
        /**
         * Each handler appends its word, so the final text records both which tags arrived and
         * their order.
         */
        final StringBuilder tags = new StringBuilder();

        /**
         * Each handler listens for one MessageController tag and ignores the event's payload.
         */
        @Subscriber(tag = MessageController.TAG_USER_STATUS_CHANGE)
        private void user(Object o) {
            tags.append("user ");
        }

        @Subscriber(tag = MessageController.TAG_COURSE_STATUS_CHANGE)
        private void course(Object o) {
            tags.append("course ");
        }

        @Subscriber(tag = MessageController.TAG_TEACH_STATUS_CHANGE)
        private void teach(Object o) {
            tags.append("teach ");
        }

        @Subscriber(tag = MessageController.TAG_SETTLE_STATUS_CHANGE)
        private void settle(Object o) {
            tags.append("settle ");
        }

        @Subscriber(tag = MessageController.TAG_CASH_STATUS_CHANGE)
        private void cash(Object o) {
            tags.append("cash ");
        }
    }

    @Test
    public void messageCodesMapToTheirTags() {
        TagRecorder recorder = new TagRecorder();
        // Registered only for this loop and removed in the finally block, so the recorder cannot
        // receive events posted by other tests.
        MessageController.register(recorder);
        try {
            // Codes 1 to 5 each post one tag. Code 9, a body that is not JSON and an empty body
            // post nothing, so exactly five words are expected.
            for (String message : new String[] {"{\"messageCode\":\"1\"}", "{\"messageCode\":\"2\"}",
                    "{\"messageCode\":\"3\"}", "{\"messageCode\":\"4\"}", "{\"messageCode\":\"5\"}",
                    "{\"messageCode\":\"9\"}", "not json", ""}) {
                MessageController.publishMessage(message);
            }
        } finally {
            MessageController.unRegister(recorder);
        }
        assertEquals("user course teach settle cash ", recorder.tags.toString());
    }
}
