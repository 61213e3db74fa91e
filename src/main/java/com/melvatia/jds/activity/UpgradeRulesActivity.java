/*
 * Shows the user's level, teaching count, star rating and how many more times are needed to
 * upgrade, all loaded through GetUserLevelModel. When GetUserLevelModel marks the user as ready,
 * an upgrade button appears. Pressing it sends an ApplyUpgradeModel request with a progress
 * dialog, and each reply triggers a fresh level fetch.
 */
package com.melvatia.jds.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.melvatia.jds.R;
import com.melvatia.jds.bean.BaseResult;
import com.melvatia.jds.bean.UserLevelResult;
import com.melvatia.jds.model.ApplyUpgradeModel;
import com.melvatia.jds.model.GetUserLevelModel;
import com.melvatia.jds.view.dialog.ProgressDialog;

/**
 * 升级规则
 */
@ContentView(R.layout.activity_update_rules)
public class UpgradeRulesActivity extends Activity implements GetUserLevelModel.OnGetUserLevelListener, ApplyUpgradeModel.OnAppliedUpgradeListener
{
    public static final String TAG = UpgradeRulesActivity.class.getSimpleName();
    @ViewInject(R.id.tv_title_top_bar)
    private TextView mTvTopBarTitle;

    @ViewInject(R.id.tv_current_grade)
    private TextView mTvUserLevel;

    @ViewInject(R.id.tv_teach_num)
    private TextView mTvTeachNum;

    @ViewInject(R.id.tv_current_star)
    private TextView mTvStar;

    @ViewInject(R.id.btn_apply_upgrade)
    private Button mBtnUpgrade;

    @ViewInject(R.id.tv_upgrade_need_times)
    private TextView mTvUpgradeNeedTimes;

    /**
     * Shown while an upgrade request is pending and dismissed in onAppliedUpgrade.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // 取消显示标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        init();
    }

    private void init()
    {
        mTvTopBarTitle.setText(R.string.title_upgrade_rules);
        mProgressDialog = new ProgressDialog(this);

        // The level is fetched on open; the views stay empty until onGetUserLevel receives a
        // success.
        getUserLevel();
    }

    private void getUserLevel()
    {
        new GetUserLevelModel(this).get(this);
    }

    @OnClick(value = {R.id.rl_back_top_bar, R.id.btn_apply_upgrade})
    private void click(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_apply_upgrade:
                applyUpgrade();
                break;

            case R.id.rl_back_top_bar:
                goBack();
                break;
            default:
                break;

        }
    }

    @Override
    public void onGetUserLevel(boolean getDataSucceed, BaseResult result)
    {
        // A failed request or a status other than "1" leaves the views as they were.
        if (getDataSucceed && result.getStatus().equals("1"))
        {
            showUserLevel(((UserLevelResult) result).getResult());
        }
    }

    @Override
    public void onAppliedUpgrade(boolean getDataSucceed, BaseResult result)
    {
        // The result is not checked: the dialog closes and the level is fetched again either way,
        // so the screen shows what the server now holds.
        mProgressDialog.dismiss();

        // 重新获取用户等级
        getUserLevel();
    }

    private void applyUpgrade()
    {
        // The request is sent first and the dialog shown right after; the reply comes back to
        // onAppliedUpgrade.
        new ApplyUpgradeModel(this).apply(this);
        mProgressDialog.show();
    }

    private void showUserLevel(UserLevelResult.UserLevel userLevel)
    {
        mTvUserLevel.setText(GetUserLevelModel.userLevelTranslate(userLevel.getLevel()));
        mTvTeachNum.setText(userLevel.getTeachNum());
        mTvStar.setText(userLevel.getStar() + "星");

        // A return value equal to MARK_UPGRADE_INT shows the apply button with a remaining count
        // of 0; any other value is displayed as it is with the button hidden, e.g. 3 hides the
        // button and shows "3".
        int upgradeNeedTimes = GetUserLevelModel.getUpgradeNeedTimes(userLevel);
        if (upgradeNeedTimes == GetUserLevelModel.MARK_UPGRADE_INT)
        {
            mBtnUpgrade.setVisibility(View.VISIBLE);
            mTvUpgradeNeedTimes.setText("0");
        }
        else
        {
            mBtnUpgrade.setVisibility(View.GONE);
            mTvUpgradeNeedTimes.setText("" + upgradeNeedTimes);
        }
    }

    private void goBack()
    {
        this.finish();
    }
}
