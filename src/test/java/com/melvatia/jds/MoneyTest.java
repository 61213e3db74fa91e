/*
 * Drives the teacher's settlement screens against the portal server. It covers paging the record
 * list, applying for a payout with and without a bound card, row formatting, the detail screen,
 * the pay mode screen and binding a card. Each test logs in first, and bindCardInPortal must run
 * before a screen loads so that the app sees the card. settle() waits for the first page of 10
 * records, and records() and loadMore() both work on the lv_settle list, so later counts include
 * only the data rows that paging added. Several waits read private flags of that list through
 * reflection.
 */
package com.melvatia.jds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.melvatia.jds.activity.BindBankAccountActivity;
import com.melvatia.jds.activity.MainActivity;
import com.melvatia.jds.activity.PayModeActivity;
import com.melvatia.jds.activity.SettleActivity;
import com.melvatia.jds.activity.SettleConfirmActivity;
import com.melvatia.jds.activity.SettleDetailActivity;
import com.melvatia.jds.model.GetSettleRecordModel;
import com.melvatia.jds.util.StringUtils;
import com.melvatia.jds.view.LoadMoreListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Settlement, its detail, the pay mode, binding a bank card. */
public class MoneyTest extends PortalTestCase {
    /**
     * Used both to seed the portal's card and to type into the binding form; its last four digits,
     * 2233, are what the app shows after the bank name.
     */
    private static final String CARD = "6222020200112233";

    /**
     * External storage must read as mounted so that pictureFile can write the card photo and the
     * app can keep its cropped copy.
     */
    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Writes the card straight into the portal's user record, so a screen opened afterwards finds
     * it already bound.
     */
    private void bindCardInPortal() {
        JSONObject card = new JSONObject();
        card.put("cardNum", CARD);
        card.put("bankName", "中国工商银行");
        card.put("bankAddress", "北京分行中关村支行");
        server.portal().user(TEACHER).put("bankCard", card);
    }

    /**
     * The adapter also holds header and footer views, so they are subtracted to count only the
     * records.
     */
    private static int records(Activity activity) {
        ListView list = activity.findViewById(R.id.lv_settle);
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * Triggers the same paging call that the list makes when it is scrolled to its end.
     */
    private static void loadMore(Activity activity) {
        LoadMoreListView list = activity.findViewById(R.id.lv_settle);
        list.loadMore();
    }

    private SettleActivity settle() {
        login(TEACHER, TEACHER_PASSWORD);
        SettleActivity settle = launch(SettleActivity.class);
        waitFor(() -> records(settle) == 10);
        return settle;
    }

    @Test
    public void settlementPagesAndApplyingWithoutACardLeadsToBinding() throws Exception {
        SettleActivity settle = settle();
        // The portal's amount is kept in cents and shown in yuan, so 26800 appears as 268.00.
        assertEquals("268.00元", text(settle, R.id.tv_unsettled));
        // While the proxy port refuses connections the request fails, and isLoading going false
        // shows that the list recovers without adding rows, so the next loadMore can fetch the
        // same page again.
        withNetworkDown(() -> {
            loadMore(settle);
            waitFor(() -> !(Boolean) ReflectionHelpers.getField(settle.findViewById(R.id.lv_settle), "isLoading"));
        });
        // The second page brings the count from 10 to 12.
        loadMore(settle);
        waitFor(() -> records(settle) == 12);
        loadMore(settle);
        // A further request finds nothing more and clears isLoadable; the count stays at 12, so an
        // empty page adds no rows.
        waitFor(() -> !(Boolean) ReflectionHelpers.getField(settle.findViewById(R.id.lv_settle), "isLoadable"));
        assertEquals(12, records(settle));

        // With no card bound, the app only toasts and opens the binding screen instead of the
        // confirmation.
        click(settle, R.id.btn_go_settle);
        assertEquals("请先绑定银行卡", waitForToast());
        follow(settle, BindBankAccountActivity.class);
    }

    @Test
    public void applyingWithACardConfirmsMovesTheAmountAndRefreshes() {
        bindCardInPortal();
        SettleActivity settle = settle();
        // All pages are loaded first, so the later check that isLoadable is true again proves that
        // the refresh reset paging.
        loadMore(settle);
        loadMore(settle);
        waitFor(() -> !(Boolean) ReflectionHelpers.getField(settle.findViewById(R.id.lv_settle), "isLoadable"));
        // Home is opened alongside to check that its income figure follows the payout without a
        // relaunch.
        MainActivity main = launch(MainActivity.class);
        waitFor(() -> text(main, R.id.tv_income2).equals("268.00"));

        click(settle, R.id.btn_go_settle);
        waitFor(() -> shadowOf(settle).peekNextStartedActivity() != null);
        Intent confirmIntent = shadowOf(settle).peekNextStartedActivity();
        // The amount travels in cents (268.00 yuan becomes 26800); bankInfo joins the bank name
        // with the last four digits of CARD.
        assertEquals("26800", confirmIntent.getStringExtra("cashValue"));
        assertEquals("中国工商银行  尾号2233", confirmIntent.getStringExtra("bankInfo"));
        SettleConfirmActivity confirm = follow(settle, SettleConfirmActivity.class);
        assertEquals("268.00元", text(confirm, R.id.tv_unsettled));
        assertEquals("中国工商银行  尾号2233", text(confirm, R.id.tv_bank_name));
        // Before confirming, the portal still holds the full amount; only the first three
        // characters are compared.
        assertEquals("268", server.portal().user(TEACHER).getString("unsettled").substring(0, 3));

        // Confirming empties the portal's unsettled amount and adds a record under the teacher's
        // id, holding 26800 with status 0.
        click(confirm, R.id.btn_go_settle);
        waitFor(confirm::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        assertEquals("0", server.portal().user(TEACHER).getString("unsettled"));
        JSONObject record = server.portal().settleRecordsOf("1001").get(0);
        assertEquals("26800", record.getString("cashedValue"));
        assertEquals("0", record.getString("status"));

        // Hands back the confirm result as the system would after that screen closes, which makes
        // the settlement screen reload.
        shadowOf(settle).receiveResult(confirmIntent, Activity.RESULT_OK, null);
        waitFor(() -> text(settle, R.id.tv_unsettled).equals("0.00元"));
        // With nothing left to cash, the button container hides and paging starts over from the
        // first page.
        assertFalse(shown(settle, R.id.ll_cash_btn_container));
        assertTrue((Boolean) ReflectionHelpers.getField(settle.findViewById(R.id.lv_settle), "isLoadable"));
        ListView list = settle.findViewById(R.id.lv_settle);
        // The record at row 1 is expected to be the payout just made, its value shown with two
        // leading spaces.
        waitFor(() -> ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_value))
                .getText().toString().equals("  268.00元"));
        waitFor(() -> text(main, R.id.tv_income2).equals("0.00"));
    }

    @Test
    public void applyWithNothingToCashOnlySaysSo() {
        bindCardInPortal();
        server.portal().user(TEACHER).put("unsettled", "0");
        SettleActivity settle = settle();
        assertFalse(shown(settle, R.id.ll_cash_btn_container));
        // The button is clicked even though it is hidden, to reach its check: with nothing to cash
        // it only toasts and starts nothing.
        click(settle, R.id.btn_go_settle);
        assertEquals("暂无可提现金额", waitForToast());
        assertNull(shadowOf(settle).getNextStartedActivity());
    }

    @Test
    public void settleRowsShowStatusAndColour() {
        SettleActivity settle = settle();
        ListView list = settle.findViewById(R.id.lv_settle);
        // Each entry holds a list position, the expected padded status text and the name of the
        // colour resource its background must have.
        String[][] expected = {{"1", "    已提现    ", "standard_green"}, {"2", "    提现中    ", "orange"},
                {"3", "    提现中    ", "orange"}};
        for (String[] e : expected) {
            View row = list.getAdapter().getView(Integer.parseInt(e[0]), null, list);
            TextView status = row.findViewById(R.id.tv_status);
            assertEquals(e[1], status.getText().toString());
            // Resolves the colour by name so that the expected value comes from the same resources
            // the row uses.
            int colour = settle.getResources().getIdentifier(e[2], "color", settle.getPackageName());
            assertEquals(settle.getResources().getColor(colour), ((ColorDrawable) status.getBackground()).getColor());
        }
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("收款时间: 11-01 16:00", ((TextView) first.findViewById(R.id.tv_time)).getText().toString());
        assertEquals("快学券: 9101", ((TextView) first.findViewById(R.id.tv_bid)).getText().toString());
        assertEquals("", GetSettleRecordModel.getStatusStr("-1"));
        assertEquals("", GetSettleRecordModel.getStatusStr("-2"));
        // cent2Yuan divides by 100 with two decimals: 1 gives 0.01, 12345 gives 123.45, and text
        // that is not a number gives 0.00.
        assertEquals("0.01", StringUtils.cent2Yuan(1));
        assertEquals("123.45", StringUtils.cent2Yuan("12345"));
        assertEquals("0.00", StringUtils.cent2Yuan("abc"));
    }

    @Test
    public void detailListsRecordsAndLinksToThePayMode() {
        login(TEACHER, TEACHER_PASSWORD);
        SettleDetailActivity detail = launch(SettleDetailActivity.class);
        // The detail screen pages the same lv_settle list, so records() applies to it too.
        waitFor(() -> records(detail) == 10);
        assertEquals("提现明细", text(detail, R.id.tv_title_top_bar));
        click(detail, R.id.tv_manage_pay_mode);
        follow(detail, PayModeActivity.class);
    }

    @Test
    public void payModeWithoutACardShowsTheMessageAndTheAddLabel() {
        login(TEACHER, TEACHER_PASSWORD);
        PayModeActivity payMode = launch(PayModeActivity.class);
        // The status text becomes visible once the app has asked the portal and found no card.
        waitFor(() -> shown(payMode, R.id.tv_status));
        assertEquals("您还没有绑定银行卡", text(payMode, R.id.tv_status));
        assertEquals("添加收款方式", text(payMode, R.id.tv_change_pay_mode));
        assertFalse(shown(payMode, R.id.ll_bank_info_container));
        click(payMode, R.id.tv_change_pay_mode);
        follow(payMode, BindBankAccountActivity.class);
    }

    @Test
    public void bindingACardThenThePayModeShowsIt() throws Exception {
        login(TEACHER, TEACHER_PASSWORD);
        BindBankAccountActivity bind = launch(BindBankAccountActivity.class);
        // Waits for the server's answer to fill the bank field before the list is opened.
        waitFor(() -> text(bind, R.id.tv_bank).equals("中国工商银行"));
        click(bind, R.id.tv_bank);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView banks = popup.getContentView().findViewById(R.id.lv_popupwindow);
        assertEquals(5, banks.getAdapter().getCount());
        // Picking position 2 replaces the shown bank, which is the one later saved, and closes the
        // popup.
        banks.performItemClick(null, 2, 2);
        assertEquals("中国农业银行", text(bind, R.id.tv_bank));
        assertFalse(popup.isShowing());

        click(bind, R.id.iv_bank_card);
        pickAndCrop(bind, pictureFile("card.jpg", 800, 600));
        assertTrue(((ImageView) bind.findViewById(R.id.iv_bank_card)).getDrawable() instanceof BitmapDrawable);
        type(bind, R.id.et_branch_bank, "北京分行中关村支行");
        type(bind, R.id.et_account, CARD);
        type(bind, R.id.et_account_confirm, CARD);
        click(bind, R.id.btn_bind);
        waitFor(bind::isFinishing);
        assertEquals("银行卡绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        // The portal keeps the bank picked in the popup, and the photo is stored under the
        // teacher's id with the card number in its file name.
        assertEquals("中国农业银行", server.portal().user(TEACHER).getJSONObject("bankCard").getString("bankName"));
        assertTrue(server.portal().hasPicture("user/1001/bankcard_" + CARD + ".jpg"));

        // A new pay mode screen reads the card back from the portal, so every field and the
        // switched label reflect the binding.
        PayModeActivity payMode = launch(PayModeActivity.class);
        waitFor(() -> text(payMode, R.id.tv_account).length() > 0);
        assertTrue(shown(payMode, R.id.ll_bank_info_container));
        assertEquals("账号: " + CARD, text(payMode, R.id.tv_account));
        assertEquals("中国农业银行", text(payMode, R.id.tv_bank));
        assertEquals("北京分行中关村支行", text(payMode, R.id.tv_bank_address));
        assertEquals("更换收款方式", text(payMode, R.id.tv_change_pay_mode));
        ImageView picture = payMode.findViewById(R.id.iv_bank_card);
        waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void bindingChecksItsFieldsInOrder() throws Exception {
        login(TEACHER, TEACHER_PASSWORD);
        // With the server stopped, nothing loads: the bank stays unchosen and no submit could
        // succeed, so only the form's own checks answer.
        server.stop();
        BindBankAccountActivity bind = launch(BindBankAccountActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        click(bind, R.id.btn_bind);
        assertEquals("请上传银行卡照片", ShadowToast.getTextOfLatestToast());
        click(bind, R.id.iv_bank_card);
        pickAndCrop(bind, pictureFile("card.jpg", 800, 600));
        click(bind, R.id.btn_bind);
        assertEquals("请选择所属银行", ShadowToast.getTextOfLatestToast());
        // Sets the bank id directly, because the list that would supply it cannot load while the
        // server is down.
        ReflectionHelpers.setField(bind, "mBankId", "1");
        // Each step gives the branch, card and confirmation text, then the expected toast. The
        // 4-character branch fails like the empty one because at least 6 characters are needed;
        // then a card number is required and must match its confirmation.
        String[][] steps = {
                {"", "", "", "请输入开户支行，不少于6个字"},
                {"北京分行", "", "", "请输入开户支行，不少于6个字"},
                {"北京分行中关村支行", "", "", "请输入银行卡号"},
                {"北京分行中关村支行", CARD, "6222020200112234", "两次输入的卡号不一致"},
        };
        checkInOrder(bind, R.id.btn_bind, new int[] {R.id.et_branch_bank, R.id.et_account, R.id.et_account_confirm}, steps);
        // No step passes every check, so the screen stays open.
        assertFalse(bind.isFinishing());
    }
}
