/*
 * Tests the teacher-side screens: scanning a booking code to open and start a class, course
 * preview and publishing, the weekly availability grid, common addresses, and level and upgrade
 * rules. A scan is simulated end to end: a QR code is drawn into an NV21 camera frame, the frame
 * is passed to ScanActivity's preview callback, and the activity's result is delivered back to
 * MainActivity by hand. Several tests change server.portal() data before login so the screens load
 * that state, and the server is checked afterwards to confirm writes. The threshold tests at the
 * end call the model classes' static helpers directly, with no activity.
 */
package com.melvatia.jds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.linearlistview.LinearListView;
import com.melvatia.jds.activity.CommonAddressActivity;
import com.melvatia.jds.activity.CourcePreviewActivity;
import com.melvatia.jds.activity.MainActivity;
import com.melvatia.jds.activity.ScanActivity;
import com.melvatia.jds.activity.UpgradeRulesActivity;
import com.melvatia.jds.activity.UserscheduleActivity;
import com.melvatia.jds.bean.EnrolledCourse;
import com.melvatia.jds.bean.UserLevelResult;
import com.melvatia.jds.model.GetEnrolledCourseListModel;
import com.melvatia.jds.model.GetUserLevelModel;
import com.melvatia.jds.view.LoadMoreListView;
import com.melvatia.jds.view.dialog.EnrolledCourseDialog;
import com.melvatia.jds.view.dialog.FailDialog;
import com.melvatia.jds.view.dialog.TeachDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Scan to start a class, course preview, schedule, addresses, level. */
public class TeachingTest extends PortalTestCase {
    /**
     * The same size is used to render the QR code and as the camera preview size, so the frame
     * bytes line up with the width and height the preview reports.
     */
    private static final int FRAME_SIZE = 240;

    /** A camera preview frame (NV21) that shows a QR code of the given text. */
    private static byte[] frameShowing(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, FRAME_SIZE, FRAME_SIZE);
        // An NV21 frame is a width×height luma plane followed by half as many interleaved chroma
        // bytes: 240×240×3/2 = 86400. Only the luma plane is filled and the chroma bytes stay 0.
        byte[] frame = new byte[FRAME_SIZE * FRAME_SIZE * 3 / 2];
        for (int y = 0; y < FRAME_SIZE; y++) {
            for (int x = 0; x < FRAME_SIZE; x++) {
                // The frame is row-major, so pixel (x, y) is at y×240+x, while BitMatrix.get takes
                // the column first. Dark modules become 0 and light ones 255.
                frame[y * FRAME_SIZE + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }

    /**
     * Performs a full scan from the home screen and returns the decoded text. The started intent
     * is peeked before follow consumes it, because receiveResult needs that intent to route the
     * result back to MainActivity's pending request.
     */
    private String scan(MainActivity main, String bookingId) throws Exception {
        click(main, R.id.rl_scan);
        Intent scanIntent = shadowOf(main).peekNextStartedActivity();
        ScanActivity scan = follow(main, ScanActivity.class);
        // The camera is read from the private field "mCamera" by reflection, so renaming that
        // field breaks every scan test.
        Camera camera = ReflectionHelpers.getField(scan, "mCamera");
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(FRAME_SIZE, FRAME_SIZE);
        camera.setParameters(parameters);
        // One frame must be enough for the scanner to decode, finish and set RESULT_OK.
        shadowOf(camera).invokePreviewCallback(frameShowing(bookingId));
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        Intent result = shadowOf(scan).getResultIntent();
        // Robolectric does not pass the result back by itself; receiveResult delivers it to
        // MainActivity as if ScanActivity had returned.
        shadowOf(main).receiveResult(scanIntent, Activity.RESULT_OK, result);
        return result.getStringExtra(ScanActivity.KEY_RESULT);
    }

    private MainActivity homeWithStudents() {
        login(TEACHER, TEACHER_PASSWORD);
        MainActivity main = home();
        LoadMoreListView list = main.findViewById(R.id.lv_enrolled_course);
        // Waits until the enrolled-course list holds more than one adapter entry, so the home
        // screen has loaded before a scan.
        waitFor(() -> list.getAdapter().getCount() > 1);
        return main;
    }

    @Test
    public void scannedBookingStartsTheClass() throws Exception {
        MainActivity main = homeWithStudents();
        assertEquals("9001", scan(main, "9001"));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TeachDialog);
        TeachDialog teach = (TeachDialog) ShadowDialog.getLatestDialog();
        assertEquals("学员(小明)", ((TextView) teach.findViewById(R.id.tv_name_stu)).getText().toString());
        // While the teach dialog is open, booking 9001 on the server still has teachStatus "1".
        assertEquals("1", server.portal().bookingsOf("1001").get(0).getString("teachStatus"));

        // Pressing start sets the server status to "0" and closes the teach dialog. It then opens
        // an EnrolledCourseDialog labelled "上课中", and the first list item is refreshed to status
        // "0".
        teach.findViewById(R.id.btn_start_teach).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof EnrolledCourseDialog);
        assertFalse(teach.isShowing());
        assertEquals("0", server.portal().bookingsOf("1001").get(0).getString("teachStatus"));
        EnrolledCourseDialog shown = (EnrolledCourseDialog) ShadowDialog.getLatestDialog();
        assertEquals("上课中", ((TextView) shown.findViewById(R.id.tv_status)).getText().toString());
        LoadMoreListView list = main.findViewById(R.id.lv_enrolled_course);
        waitFor(() -> ((EnrolledCourse) list.getAdapter().getItem(0)).getTeachStatus().equals("0"));
    }

    @Test
    public void scannedBookingThatCannotStartShowsTheReason() throws Exception {
        MainActivity main = homeWithStudents();
        scan(main, "9004");
        // Booking 9004 is known but refused, and the server's reason is shown in a FailDialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof FailDialog);
        assertEquals("该预约当前不能上课",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_info)).getText().toString());
        // The FailDialog from 9004 is still the latest dialog, so waiting on its type would pass
        // at once; waiting on the new text proves the second scan produced its own result.
        scan(main, "no-such-booking");
        waitFor(() -> ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_info)).getText().toString()
                .equals("无效的预约码"));
    }

    @Test
    public void enrolledStatusesTranslate() {
        // Codes 0 to 7 each map to a label, and an unlisted code such as "8" maps to "".
        String[][] labels = {{"0", "上课中"}, {"1", "未消费"}, {"2", "已过期"}, {"3", "申请退款中"},
                {"4", "已退款"}, {"5", "未评价"}, {"6", "已评价"}, {"7", "学生申诉中"}, {"8", ""}};
        for (String[] label : labels) {
            assertEquals(label[1], GetEnrolledCourseListModel.statusTranslate(label[0]));
        }
    }

    /**
     * Sets the first course's status on the server before login so the preview loads it, then
     * waits until the course container is shown.
     */
    private CourcePreviewActivity preview(String status) {
        server.portal().coursesOf("1001").get(0).put("status", status);
        login(TEACHER, TEACHER_PASSWORD);
        CourcePreviewActivity preview = launch(CourcePreviewActivity.class);
        waitFor(() -> shown(preview, R.id.sv_course_container));
        return preview;
    }

    @Test
    public void previewShowsTheCourseAndPublishes() {
        CourcePreviewActivity preview = preview("1");
        assertEquals("零基础吉他入门", text(preview, R.id.tv_title));
        assertEquals("上课时间: 60分钟", text(preview, R.id.tv_time));
        LinearLayout tags = preview.findViewById(R.id.ll_tag_container);
        // Each tag becomes one TextView child in the container, three in all, with "吉他" first.
        assertEquals(3, tags.getChildCount());
        assertEquals("吉他", ((TextView) tags.getChildAt(0)).getText().toString());
        ImageView cover = preview.findViewById(R.id.iv_course_cover);
        // The cover loads asynchronously, so the test waits until it is a BitmapDrawable.
        waitFor(() -> cover.getDrawable() instanceof BitmapDrawable);
        assertEquals("发布", text(preview, R.id.tv_publish));

        // Publishing a course in status "1" shows a toast, hides the button, and sets both the
        // course's status and the user's courseStatus to "2" on the server.
        click(preview, R.id.tv_publish);
        assertEquals("课程已发布", waitForToast());
        waitFor(() -> !shown(preview, R.id.tv_publish));
        assertEquals("2", server.portal().coursesOf("1001").get(0).getString("status"));
        assertEquals("2", server.portal().user(TEACHER).getString("courseStatus"));
    }

    @Test
    public void eachCourseStatusSetsTheBottomButton() {
        // Statuses 0, -1 and -2 each show a fixed notice in the publish slot that cannot be
        // clicked. Each iteration logs in and launches again with the changed status.
        String[][] states = {{"0", "此课程待审核"}, {"-1", "此课程正在编辑中"}, {"-2", "此课程已下架"}};
        for (String[] state : states) {
            CourcePreviewActivity preview = preview(state[0]);
            assertEquals(state[1], text(preview, R.id.tv_publish));
            assertFalse(preview.findViewById(R.id.tv_publish).isClickable());
        }
        // A published course, status "2", hides the publish slot entirely.
        assertFalse(shown(preview("2"), R.id.tv_publish));
    }

    @Test
    public void noCourseShowsTheReminder() {
        // A freshly registered user has no course, so the reminder is shown instead of the course
        // container.
        register("13712345678", "secret1");
        CourcePreviewActivity preview = launch(CourcePreviewActivity.class);
        waitFor(() -> shown(preview, R.id.ll_remind_container));
        assertFalse(shown(preview, R.id.sv_course_container));
    }

    /**
     * Holds 21 slot views, morning, afternoon and evening for each day from Monday to Sunday;
     * shownSchedule depends on this order.
     */
    private static final int[] SLOTS = {R.id.tv_morning_mon, R.id.tv_afternoon_mon, R.id.tv_evening_mon,
            R.id.tv_morning_tue, R.id.tv_afternoon_tue, R.id.tv_evening_tue, R.id.tv_morning_wed,
            R.id.tv_afternoon_wed, R.id.tv_evening_wed, R.id.tv_morning_thu, R.id.tv_afternoon_thu,
            R.id.tv_evening_thu, R.id.tv_morning_fri, R.id.tv_afternoon_fri, R.id.tv_evening_fri,
            R.id.tv_morning_sat, R.id.tv_afternoon_sat, R.id.tv_evening_sat, R.id.tv_morning_sun,
            R.id.tv_afternoon_sun, R.id.tv_evening_sun};

    private String shownSchedule(Activity activity) {
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < SLOTS.length; i++) {
            // Writes '0' for a slot showing "空闲" and '1' otherwise, adding a dash before indexes
            // 3, 6, 9 and so on. This gives seven three-character day groups, for example
            // "000-110-…", the same format the server stores.
            marks.append(i > 0 && i % 3 == 0 ? "-" : "").append(text(activity, SLOTS[i]).equals("空闲") ? '0' : '1');
        }
        return marks.toString();
    }

    @Test
    public void scheduleShowsTogglesAndIsSavedOnLeaving() {
        login(TEACHER, TEACHER_PASSWORD);
        UserscheduleActivity schedule = launch(UserscheduleActivity.class);
        waitFor(() -> text(schedule, R.id.tv_morning_mon).equals("空闲"));
        assertEquals("000-110-011-111-000-101-010", shownSchedule(schedule));

        // Each click flips one slot: Monday morning goes from 0 to 1, and Sunday evening turns the
        // last group "010" into "011".
        click(schedule, R.id.tv_morning_mon);
        click(schedule, R.id.tv_evening_sun);
        assertEquals("100-110-011-111-000-101-011", shownSchedule(schedule));
        // Nothing is saved per click; leaving the screen sends the whole 21-slot string to the
        // server and shows the saved toast.
        schedule.onBackPressed();
        waitFor(() -> server.portal().user(TEACHER).getString("schedule").equals("100-110-011-111-000-101-011"));
        assertEquals("上课时间已保存", waitForToast());

        UserscheduleActivity again = launch(UserscheduleActivity.class);
        waitFor(() -> shownSchedule(again).equals("100-110-011-111-000-101-011"));
        // The stop-all button marks all 21 slots as '1', and the top-bar back row saves the
        // schedule just as the back key does.
        click(again, R.id.tv_stop_all);
        assertEquals("111-111-111-111-111-111-111", shownSchedule(again));
        click(again, R.id.rl_back_top_bar);
        assertTrue(again.isFinishing());
        waitFor(() -> server.portal().user(TEACHER).getString("schedule").equals("111-111-111-111-111-111-111"));
    }

    private LinearListView addresses(CommonAddressActivity activity) {
        return activity.findViewById(R.id.llv_common_address);
    }

    @Test
    public void addressesListAddWithChecksAndDelete() {
        login(TEACHER, TEACHER_PASSWORD);
        CommonAddressActivity activity = launch(CommonAddressActivity.class);
        // The teacher starts with two saved addresses.
        waitFor(() -> addresses(activity).getChildCount() == 2);
        assertEquals("北京市海淀区中关村大街1号",
                ((TextView) addresses(activity).getChildAt(0).findViewById(R.id.tv_address)).getText().toString());

        // An empty field gives the enter-address toast.
        click(activity, R.id.btn_add_submit);
        assertEquals("请输入地址", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_new_address, "海淀区五道口");
        click(activity, R.id.btn_add_submit);
        // "海淀区五道口" has 6 characters, below the 10-character minimum, so it is refused and left in
        // the field.
        assertEquals("地址不能少于10个字", ShadowToast.getTextOfLatestToast());
        assertEquals("海淀区五道口", text(activity, R.id.et_new_address));

        // This 13-character address is accepted: the field is cleared and the address is appended
        // as the third row.
        type(activity, R.id.et_new_address, "北京市西城区金融大街35号");
        click(activity, R.id.btn_add_submit);
        assertEquals("", text(activity, R.id.et_new_address));
        waitFor(() -> addresses(activity).getChildCount() == 3);
        assertEquals("北京市西城区金融大街35号",
                ((TextView) addresses(activity).getChildAt(2).findViewById(R.id.tv_address)).getText().toString());

        // Deleting row 0 moves the second original address up to row 0.
        addresses(activity).getChildAt(0).findViewById(R.id.btn_delete).performClick();
        waitFor(() -> addresses(activity).getChildCount() == 2);
        assertEquals("北京市朝阳区建国路88号三层",
                ((TextView) addresses(activity).getChildAt(0).findViewById(R.id.tv_address)).getText().toString());
    }

    @Test
    public void levelShowsAndUpgradesWhenDue() {
        login(TEACHER, TEACHER_PASSWORD);
        UpgradeRulesActivity activity = launch(UpgradeRulesActivity.class);
        // Waits for the level text to load before reading it. A teacher at level "初级" with 22
        // classes, 4.5 stars and 0 more classes needed gets the apply button.
        waitFor(() -> text(activity, R.id.tv_current_grade).length() > 0);
        assertEquals("初级", text(activity, R.id.tv_current_grade));
        assertEquals("22", text(activity, R.id.tv_teach_num));
        assertEquals("4.5星", text(activity, R.id.tv_current_star));
        assertEquals("0", text(activity, R.id.tv_upgrade_need_times));
        assertTrue(shown(activity, R.id.btn_apply_upgrade));

        // After the upgrade the level reads "中级", and 28 more classes are needed, which is the
        // level-2 threshold of 50 minus 22; the apply button is hidden.
        click(activity, R.id.btn_apply_upgrade);
        waitFor(() -> text(activity, R.id.tv_current_grade).equals("中级"));
        assertEquals("28", text(activity, R.id.tv_upgrade_need_times));
        assertFalse(shown(activity, R.id.btn_apply_upgrade));
    }

    @Test
    public void upgradeIsRefusedBelowFourStars() {
        // A 3.9-star rating is set on the server before login so the upgrade request is refused.
        server.portal().user(TEACHER).put("star", "3.9");
        login(TEACHER, TEACHER_PASSWORD);
        UpgradeRulesActivity activity = launch(UpgradeRulesActivity.class);
        waitFor(() -> shown(activity, R.id.btn_apply_upgrade));
        click(activity, R.id.btn_apply_upgrade);
        // The test waits for the dialog to close, then idles so any remaining work has run before
        // it checks that the level is still "1".
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", server.portal().user(TEACHER).getString("level"));
        assertEquals("初级", text(activity, R.id.tv_current_grade));
    }

    private static UserLevelResult.UserLevel level(String level, String teachNum, String star) {
        // UserLevel is a non-static inner class, so it needs an outer UserLevelResult instance to
        // be created.
        UserLevelResult.UserLevel userLevel = new UserLevelResult().new UserLevel();
        userLevel.setLevel(level);
        userLevel.setTeachNum(teachNum);
        userLevel.setStar(star);
        return userLevel;
    }

    @Test
    public void upgradeRulesAtTheirThresholds() {
        // The thresholds are 20, 50 and 100 classes for levels 1, 2 and 3: one class short returns
        // 1, and reaching the threshold returns -1. Level 4 returns 0 whatever the count.
        assertEquals(1, GetUserLevelModel.getUpgradeNeedTimes(level("1", "19", "5")));
        assertEquals(-1, GetUserLevelModel.getUpgradeNeedTimes(level("1", "20", "5")));
        assertEquals(1, GetUserLevelModel.getUpgradeNeedTimes(level("2", "49", "5")));
        assertEquals(-1, GetUserLevelModel.getUpgradeNeedTimes(level("2", "50", "5")));
        assertEquals(1, GetUserLevelModel.getUpgradeNeedTimes(level("3", "99", "5")));
        assertEquals(-1, GetUserLevelModel.getUpgradeNeedTimes(level("3", "100", "5")));
        assertEquals(0, GetUserLevelModel.getUpgradeNeedTimes(level("4", "300", "5")));

        // Below the threshold, the status names the next level and how many classes are still
        // needed.
        assertEquals("您还需1次课可升级到中级", GetUserLevelModel.getUpgradeStatus(level("1", "19", "5")));
        assertEquals("您的星级必须是4.0以上才可升级", GetUserLevelModel.getUpgradeStatus(level("1", "20", "3.9")));
        // At the threshold, a star rating of exactly 4.0 qualifies and returns MARK_UPGRADE, while
        // 3.9 returns the star message instead.
        assertEquals(GetUserLevelModel.MARK_UPGRADE, GetUserLevelModel.getUpgradeStatus(level("1", "20", "4.0")));
        assertEquals("您还需1次课可升级到高级", GetUserLevelModel.getUpgradeStatus(level("2", "49", "5")));
        assertEquals("您还需1次课可升级到专家", GetUserLevelModel.getUpgradeStatus(level("3", "99", "5")));
        // Level 4 always reports the top level. An unknown level code such as "9" translates to
        // "".
        assertEquals("您已经是最高级别", GetUserLevelModel.getUpgradeStatus(level("4", "1", "5")));
        assertEquals("专家", GetUserLevelModel.userLevelTranslate("4"));
        assertEquals("", GetUserLevelModel.userLevelTranslate("9"));
    }
}
