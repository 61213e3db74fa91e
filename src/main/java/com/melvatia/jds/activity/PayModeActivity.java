/*
 * Shows the user's bound bank card, or a status message when there is none. onCreate injects the
 * views, sets the title and asks GetUserBackCardModel for the card, passing this activity as the
 * listener. The answer arrives in onGetBankCard, which either fills in the card details or hides
 * them, and relabels the bottom action as "add" or "change". That action opens
 * BindBankAccountActivity, and the back area finishes the screen.
 */
package com.melvatia.jds.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.melvatia.jds.R;
import com.melvatia.jds.bean.BaseResult;
import com.melvatia.jds.bean.UserBankResult;
import com.melvatia.jds.model.GetUserBackCardModel;
import com.melvatia.jds.model.LoadBankCardImageModel;

@ContentView(R.layout.activity_pay_mode)
public class PayModeActivity extends Activity implements GetUserBackCardModel.OnGetUserBankCardListener {
    public static final String TAG = PayModeActivity.class.getSimpleName();

    @ViewInject(R.id.tv_title_top_bar) private TextView mTvTopBarTitle;
    @ViewInject(R.id.iv_bank_card) private ImageView mIvBankCard;
    @ViewInject(R.id.tv_account) private TextView mTvAccount;
    @ViewInject(R.id.tv_bank) private TextView mTvBank;
    @ViewInject(R.id.tv_bank_address) private TextView mTvBankAddress;
    @ViewInject(R.id.tv_status) private TextView mTvStatus;
    @ViewInject(R.id.ll_bank_info_container) private LinearLayout mLlBankInfoContainer;
    @ViewInject(R.id.tv_change_pay_mode) private TextView mTvChangePayMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before any content is set. ViewUtils.inject then
        // handles the ContentView annotation and fills the ViewInject fields, so it must run
        // before init, which uses them.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        initView();
        getBankCard();
    }

    private void initView() {
        mTvTopBarTitle.setText(R.string.title_manage_pay_mode);
    }

    private void getBankCard() {
        // The model gets this activity both as its context and as the listener; the result comes
        // back through onGetBankCard.
        new GetUserBackCardModel(this).get(this);
    }

    /**
     * xUtils binds this private method to both ids; any other id does nothing.
     */
    @OnClick({R.id.rl_back_top_bar, R.id.tv_change_pay_mode})
    private void click(View v) {
        switch (v.getId()) {
            case R.id.rl_back_top_bar:
                goBack();
                break;
            case R.id.tv_change_pay_mode:
                changePayMode();
                break;
        }
    }

    @Override
    public void onGetBankCard(boolean getDataSucceed, BaseResult result) {
        // A failed fetch changes nothing, so the views keep their layout defaults. Of the
        // remaining results, only status "1" counts as success; any other status shows the server
        // message and offers to add a pay mode.
        if (getDataSucceed) {
            if (!result.getStatus().equals("1")) {
                // 请求数据失败
                mTvChangePayMode.setText(R.string.add_pay_mode);
                mLlBankInfoContainer.setVisibility(View.GONE);
                mTvStatus.setVisibility(View.VISIBLE);
                mTvStatus.setText(result.getMessage());
            } else {
                // 请求数据成功
                mTvChangePayMode.setText(R.string.change_pay_mode);
                mLlBankInfoContainer.setVisibility(View.VISIBLE);
                mTvStatus.setVisibility(View.GONE);
                // A status of "1" is taken to mean the result is a UserBankResult, which carries
                // the card details.
                UserBankResult.BankInfo bankInfo = ((UserBankResult)result).getResult();
                String account = bankInfo.getCardNum();
                // The card number is the key for the image loaded into mIvBankCard.
                new LoadBankCardImageModel(this).loadImage(mIvBankCard, account);
                mTvAccount.setText("账号: " + account);
                mTvBank.setText(bankInfo.getBankName());
                mTvBankAddress.setText(bankInfo.getBankAddress());
            }
        }
    }

    private void changePayMode() {
        // This screen is not finished, so back returns here. The card is fetched again only in
        // onCreate.
        Intent intent = new Intent(this, BindBankAccountActivity.class);
        startActivity(intent);
    }

    private void goBack() {
        finish();
    }
}
