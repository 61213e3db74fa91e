/*
 * Confirmation step of a settlement: it shows the amount and bank text passed in by SettleActivity
 * and sends the final ApplySettleModel request. On success it returns RESULT_OK and closes, which
 * makes SettleActivity reload its records.
 */
package com.melvatia.jds.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.melvatia.jds.R;
import com.melvatia.jds.bean.BaseResult;
import com.melvatia.jds.model.ApplySettleModel;
import com.melvatia.jds.util.StringUtils;

@ContentView(R.layout.activity_settle_confirm)
public class SettleConfirmActivity extends Activity implements ApplySettleModel.OnApplyListener
{

    public static final String TAG = SettleConfirmActivity.class.getSimpleName();

    @ViewInject(R.id.tv_title_top_bar)
    private TextView mTvTopBarTitle;

    @ViewInject(R.id.tv_unsettled)
    private TextView mTvUnsettled;

    @ViewInject(R.id.tv_bank_name)
    private TextView mTvBankInfo;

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
    }

    /**
     * Initialize views
     */
    private void initView()
    {
        mTvTopBarTitle.setText(R.string.title_settle_confirm);
        // Both extras come from SettleActivity.goSettleConfirm: cashValue is the unsettled amount
        // in cents, as a string, and bankInfo is already formatted for display.
        String bankInfo = getIntent().getStringExtra("bankInfo");
        String cashValue = getIntent().getStringExtra("cashValue");
        mTvUnsettled.setText(StringUtils.cent2Yuan(cashValue) + "元");
        mTvBankInfo.setText(bankInfo);
    }

    private void applySettle()
    {
        // Passes true where SettleActivity passes false for the same call; the reply comes back to
        // onApply.
        new ApplySettleModel(this).apply(this, true);
    }

    @OnClick(value = {R.id.tv_manage_pay_mode, R.id.btn_go_settle, R.id.rl_back_top_bar})
    private void click(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_manage_pay_mode:
                alterSettleMode();
                break;
            case R.id.btn_go_settle:
                applySettle();
                break;
            case R.id.rl_back_top_bar:
                goBack();
                break;
        }
    }

    private void alterSettleMode()
    {
        // The bank text on this screen comes from the intent and is set only in initView, so a
        // return from the binding screen leaves it unchanged.
        Intent intent = new Intent(this, BindBankAccountActivity.class);
        startActivity(intent);
    }

    @Override
    public void onApply(boolean getDataSucceed, BaseResult result)
    {
        Toast.makeText(SettleConfirmActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
        // Only status "1" sets RESULT_OK and closes the screen; on failure it stays open with the
        // toast message.
        if (result.getStatus().equals("1"))
        {
            setResult(Activity.RESULT_OK);
            SettleConfirmActivity.this.finish();
        }
    }

    private void goBack()
    {
        this.finish();
    }
}
