/*
 * Settings screen. It shows the installed version name from AppUtils and routes taps on its rows
 * to the help center, to about us, or to a version check. The check toasts when
 * VersionUpdateInfoKeeper reports the latest version and otherwise starts
 * VersionUpdateModel.doUpdate. The back area finishes the screen.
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
import com.melvatia.jds.sharedpreferences.VersionUpdateInfoKeeper;
import com.melvatia.jds.util.AppUtils;
import com.melvatia.jds.version.VersionUpdateModel;

@ContentView(R.layout.activity_setting)
public class SettingActivity extends Activity {
    @ViewInject(R.id.tv_title_top_bar) private TextView mTvTitleTopbar;
    @ViewInject(R.id.tv_current_version) private TextView mTvCurrentVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Must run before init, which uses the injected title and version views.
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        initCurrentVersion();
    }

    private void initCurrentVersion() {
        mTvTitleTopbar.setText(R.string.setting);
        // The version name comes from AppUtils.getVersionName and is shown as it is.
        String currentVersion = AppUtils.getVersionName(this);
        mTvCurrentVersion.setText(currentVersion);
    }

    /**
     * xUtils binds this private method to all four ids; any other id does nothing.
     */
    @OnClick({R.id.rl_back_top_bar, R.id.rl_version, R.id.rl_about_us, R.id.rl_help_center})
    private void click(View v) {
        switch (v.getId()) {
            case R.id.rl_back_top_bar:
                goBack();
                break;
            case R.id.rl_version:
                checkVersion();
                break;
            case R.id.rl_about_us:
                goAboutUs();
                break;
            case R.id.rl_help_center:
                goHelpCenter();
                break;
        }
    }

    private void goHelpCenter() {
        Intent intent = new Intent(this, HelpCenterActivity.class);
        // Help and about are opened on top, so the settings screen stays in the back stack.
        startActivity(intent);
    }

    private void goAboutUs() {
        Intent intent = new Intent(this, AboutUsActivity.class);
        startActivity(intent);
    }

    private void checkVersion() {
        // The decision rests on what VersionUpdateInfoKeeper reports; this method makes no request
        // before it decides.
        if (VersionUpdateInfoKeeper.isLatestVersion(this)) {
            Toast.makeText(this, "已是最新版本", Toast.LENGTH_SHORT).show();
        } else {
            new VersionUpdateModel(this).doUpdate();
        }
    }

    private void goBack() {
        finish();
    }
}
