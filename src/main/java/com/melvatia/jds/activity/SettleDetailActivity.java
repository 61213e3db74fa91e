/*
 * Shows the full paged list of settlement records, with no header or settle button.
 * GetSettleRecordModel delivers first pages and next pages through onGetSettleRecord.
 * showSettleInfo then replaces or extends the list that SettleAdapter displays. Scrolling to the
 * end calls onLoadMore for the next page, and a successful onApply reloads the first page.
 */
package com.melvatia.jds.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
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
import com.melvatia.jds.model.ApplySettleModel;
import com.melvatia.jds.model.GetSettleRecordModel;
import com.melvatia.jds.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 提现明细
 */
@ContentView(R.layout.activity_settle_detail)
public class SettleDetailActivity extends Activity implements GetSettleRecordModel.OnGetSettleRecordListener, ApplySettleModel.OnApplyListener,
        LoadMoreListView.OnLoadMoreListener
{
    public static final String TAG = SettleDetailActivity.class.getSimpleName();
    @ViewInject(R.id.tv_title_top_bar)
    private TextView mTvTopBarTitle;

    @ViewInject(R.id.lv_settle)
    private LoadMoreListView mLvSettle;
    private GetSettleRecordModel mGetSettleRecordModel;

    /**
     * Backing list handed to SettleAdapter; it is cleared and refilled in place and followed by
     * notifyDataSetChanged, so the adapter keeps seeing the same list.
     */
    private List<SettleRecordResult.SettleRecord.SettleItem> mSettleItems;
    private BaseAdapter mSettleAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // 取消显示标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        init();
    }

    /**
     * Initialization
     */
    private void init()
    {
        initView();

        // Built after initView so that the callbacks always find the list and adapter in place.
        mGetSettleRecordModel = new GetSettleRecordModel(this, this);

        // First page is requested at once; rows appear when onGetSettleRecord runs with isGetNew
        // true.
        getNewSettleList();
    }

    /**
     * Initialize views
     */
    private void initView()
    {
        mTvTopBarTitle.setText(R.string.title_settle_detail);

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
        // STATUS_DEFALT ("-2") is passed to both getNew and getMore so later pages follow the same
        // query as the first. SettleActivity passes "" instead.
        mGetSettleRecordModel.getNew(GetSettleRecordModel.STATUS_DEFALT);
    }

    private void getMoreSettleList()
    {
        mGetSettleRecordModel.getMore(GetSettleRecordModel.STATUS_DEFALT);
    }

    @OnClick(value = {R.id.tv_manage_pay_mode, R.id.rl_back_top_bar})
    private void click(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_manage_pay_mode:
                goManagePayMode();
                break;
            case R.id.rl_back_top_bar:
                goBack();
                break;
        }
    }

    @Override
    public void onGetSettleRecord(boolean getDataSucceed, BaseResult result, boolean isGetNew)
    {
        // Only a next-page request has put the list into its loading state, so only that case is
        // closed here, even when the request fails.
        if (!isGetNew)
        {
            mLvSettle.loadCompleted();
        }
        // Failed requests and any status other than "1" leave the list unchanged.
        if (getDataSucceed && result.getStatus().equals("1"))
        {
            showSettleInfo(((SettleRecordResult) result).getResult(), isGetNew);
        }
    }

    @Override
    public void onApply(boolean getDataSucceed, BaseResult result)
    {
        Toast.makeText(SettleDetailActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
        // Unlike SettleActivity, a successful apply here only reloads the first page of records.
        if (getDataSucceed && result.getStatus().equals("1"))
        {
            getNewSettleList();
        }

    }

    @Override
    public void onLoadMore()
    {
        // Called by the list when the user reaches its end; the page arrives in onGetSettleRecord
        // with isGetNew false.
        getMoreSettleList();
    }

    private void showSettleInfo(SettleRecordResult.SettleRecord settleRecord, boolean isGetNew)
    {
        List<SettleRecordResult.SettleRecord.SettleItem> newItems = settleRecord.getData();
        // An empty next page turns further loading off; an empty first page returns before
        // clearing, so the current rows stay.
        if (newItems.size() == 0)
        {
            if (!isGetNew)
            {
                mLvSettle.setLoadable(false);
            }
            return;
        }
        // A first page replaces the rows and a next page appends them, e.g. 20 shown plus 15
        // loaded gives 35.
        if (isGetNew)
        {
            mSettleItems.clear();
        }
        mSettleItems.addAll(newItems);
        mSettleAdapter.notifyDataSetChanged();

    }

    private void goManagePayMode()
    {
        // Opens PayModeActivity, while the same view id in the other settle screens opens
        // BindBankAccountActivity.
        Intent intent = new Intent(this, PayModeActivity.class);
        startActivity(intent);
    }

    private void goBack()
    {
        this.finish();
    }
}
