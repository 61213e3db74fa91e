/*
 * Shows the user's settlement (cash-out) records in a paged list, under a header with the
 * unsettled amount and the buttons to settle or view details. GetSettleRecordModel reports first
 * pages and next pages through onGetSettleRecord, and showSettleInfo merges them into the list
 * that SettleAdapter displays. The settle button starts an ApplySettleModel request. On success,
 * onApply opens SettleConfirmActivity for a result. When that screen returns RESULT_OK,
 * onActivityResult reloads the records and posts a settlement event on the event bus.
 */
package com.melvatia.jds.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.melvatia.jds.R;
import com.melvatia.jds.adapter.SettleAdapter;
import com.melvatia.jds.bean.BaseResult;
import com.melvatia.jds.bean.SettleRecordResult;
import com.melvatia.jds.bean.SettleResult;
import com.melvatia.jds.model.ApplySettleModel;
import com.melvatia.jds.model.GetSettleRecordModel;
import com.melvatia.jds.util.EventBusController;
import com.melvatia.jds.util.StringUtils;
import com.melvatia.jds.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_settle)
public class SettleActivity extends Activity implements GetSettleRecordModel.OnGetSettleRecordListener, ApplySettleModel.OnApplyListener,
        LoadMoreListView.OnLoadMoreListener
{
    public static final String TAG = SettleActivity.class.getSimpleName();

    /**
     * Request code for SettleConfirmActivity; onActivityResult reacts only to RESULT_OK under this
     * code.
     */
    private static final int REQUEST_SETTLE_CONFIRM = 1;
    @ViewInject(R.id.tv_title_top_bar)
    private TextView mTvTopBarTitle;

    @ViewInject(R.id.lv_settle)
    private LoadMoreListView mLvSettle;
    /**
     * Created in init after the views are set up, so that its callbacks never find the list or
     * adapter missing.
     */
    private GetSettleRecordModel mGetSettleRecordModel;

    /**
     * Backing list handed to SettleAdapter: rows change by mutating this same list and then
     * calling notifyDataSetChanged, so it must not be replaced by a new list.
     */
    private List<SettleRecordResult.SettleRecord.SettleItem> mSettleItems;
    private BaseAdapter mSettleAdapter;
    /**
     * Set from a successful apply response and read by goSettleConfirm to fill the confirmation
     * extras.
     */
    private SettleResult.SettleInfo mSettleInfo;
    private TextView mTvUnsettled;
    private LinearLayout mLlCashBtnContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // 取消显示标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        // Applies the @ContentView layout and fills the @ViewInject fields; init relies on them
        // being set, so it must come after this call.
        ViewUtils.inject(this);
        init();
    }

    /**
     * Initialization
     */
    private void init()
    {
        initView();

        mGetSettleRecordModel = new GetSettleRecordModel(this, this);

        // Loads the first page at once; the result arrives later in onGetSettleRecord with
        // isGetNew true.
        getNewSettleList();
    }

    /**
     * Initialize views
     */
    private void initView()
    {
        mTvTopBarTitle.setText(R.string.title_settle);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with the list as parent but not attached, so addHeaderView can place it; the
        // header scrolls with the records.
        LinearLayout viewHeader = (LinearLayout) inflater.inflate(R.layout.head_settle, mLvSettle, false);

        mLvSettle.addHeaderView(viewHeader);

        mTvUnsettled = (TextView) viewHeader.findViewById(R.id.tv_unsettled);
        mLlCashBtnContainer = (LinearLayout) viewHeader.findViewById(R.id.ll_cash_btn_container);
        Button btnSettle = (Button) viewHeader.findViewById(R.id.btn_go_settle);
        btnSettle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                applySettle();
            }
        });
        TextView tvViewCashDetail = (TextView) viewHeader.findViewById(R.id.tv_view_settle_detail);
        tvViewCashDetail.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 查看提现明细
                viewCashDetail();
            }
        });

        mSettleItems = new ArrayList<SettleRecordResult.SettleRecord.SettleItem>();
        mSettleAdapter = new SettleAdapter(this, mSettleItems);
        mLvSettle.setAdapter(mSettleAdapter);
        mLvSettle.setOnLoadMoreListener(this);
    }

    /**
     * 获取最新提现记录
     */
    private void getNewSettleList()
    {
        mGetSettleRecordModel.getNew("");
    }

    private void getMoreSettleList()
    {
        mGetSettleRecordModel.getMore("");
    }

    private void applySettle()
    {
        // Passes false where SettleConfirmActivity makes the same call with true; the reply comes
        // back to onApply.
        new ApplySettleModel(this).apply(this, false);
    }

    private void viewCashDetail()
    {
        Intent intent = new Intent(this, SettleDetailActivity.class);
        startActivity(intent);
    }

    @OnClick(value = {R.id.tv_manage_pay_mode, R.id.rl_back_top_bar})
    private void click(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_manage_pay_mode:
                alterSettleMode();
                break;
            case R.id.rl_back_top_bar:
                goBack();
                break;
        }
    }

    @Override
    public void onGetSettleRecord(boolean getDataSucceed, BaseResult result, boolean isGetNew)
    {
        if (!isGetNew)
        {
            // Only a next-page request has put the list into its loading state, so only that case
            // is closed here, whether or not the request succeeded.
            mLvSettle.loadCompleted();
        }
        // A failed request or a status other than "1" is ignored, and the list stays as it was.
        if (getDataSucceed && result.getStatus().equals("1"))
        {
            showSettleInfo(((SettleRecordResult) result).getResult(), isGetNew);
        }
    }

    @Override
    public void onApply(boolean getDataSucceed, BaseResult result)
    {
        Toast.makeText(SettleActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
        // A missing-bank-account error opens the binding screen; a success stores the settlement
        // info and opens the confirmation screen; any other failure only shows the toast.
        if (!result.getStatus().equals("1") && result.getErrorCode().equals(ApplySettleModel.ERROR_CODE_NO_BANK_ACCOUNT))
        {
            goBindBankCard();
        }
        else if (result.getStatus().equals("1"))
        {
            mSettleInfo = ((SettleResult) result).getResult();
            goSettleConfirm();
        }

    }

    @Override
    public void onLoadMore()
    {
        getMoreSettleList();
    }

    private void showSettleInfo(SettleRecordResult.SettleRecord settleRecord, boolean isGetNew)
    {
        if (isGetNew)
        {
            // The unsettled amount arrives as a string of cents; Integer.parseInt throws
            // NumberFormatException if it is not a plain integer.
            int unsettle = Integer.parseInt(settleRecord.getUnsettled());
            mTvUnsettled.setText(StringUtils.cent2Yuan(unsettle) + "元");
            // With nothing left to settle, e.g. 0 cents, the settle buttons are hidden.
            if (unsettle <= 0)
            {
                mLlCashBtnContainer.setVisibility(View.GONE);
            }
            // A refresh starts paging again.
            mLvSettle.setLoadable(true);
        }
        List<SettleRecordResult.SettleRecord.SettleItem> newItems = settleRecord.getData();
        // An empty next page ends paging by turning loading off; an empty refresh returns before
        // clearing, so the rows already shown stay.
        if (newItems.size() == 0)
        {
            if (!isGetNew)
            {
                mLvSettle.setLoadable(false);
            }
            return;
        }
        // A refresh replaces the rows and a next page appends them, e.g. 20 shown plus 20 loaded
        // gives 40.
        if (isGetNew)
        {
            mSettleItems.clear();
        }
        mSettleItems.addAll(newItems);
        mSettleAdapter.notifyDataSetChanged();

    }

    private void alterSettleMode()
    {
        goBindBankCard();
    }

    private void goBindBankCard()
    {
        Intent intent = new Intent(this, BindBankAccountActivity.class);
        startActivity(intent);
    }

    private void goSettleConfirm()
    {
        Intent intent = new Intent(this, SettleConfirmActivity.class);
        String cardNum = mSettleInfo.getBankcard().getCardNum();
        String cashValue = mSettleInfo.getUnsettled();
        // Bank name plus the last four characters of the card number, e.g. a number ending in 1234
        // gives the name followed by "  尾号1234"; substring needs at least four characters.
        String bankInfo = mSettleInfo.getBankcard().getBankName() + "  尾号" + cardNum.substring(cardNum.length() - 4, cardNum.length());
        intent.putExtra("cashValue", cashValue);
        intent.putExtra("bankInfo", bankInfo);
        // Started for a result so that onActivityResult can refresh once the confirmation screen
        // reports success.
        startActivityForResult(intent, REQUEST_SETTLE_CONFIRM);
    }

    private void goBack()
    {
        this.finish();
    }

    /**
     * 更新用户信息
     */
    private void updateUserinfo()
    {
        // Tells event-bus subscribers that a settlement has been applied.
        EventBusController.onSettleApplied(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == Activity.RESULT_OK)
        {
            if (requestCode == REQUEST_SETTLE_CONFIRM)
            {
                // After a confirmed settlement the list reloads from its first page and the change
                // is broadcast; a cancel or any other request code does nothing.
                getNewSettleList();
                updateUserinfo();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
