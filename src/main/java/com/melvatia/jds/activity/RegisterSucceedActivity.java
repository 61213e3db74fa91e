/*
 * Shown after registration. The action button opens IdentityAuthActivity and closes this screen,
 * and the back area just closes it.
 */
package com.melvatia.jds.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.melvatia.jds.R;

@ContentView(R.layout.activity_register_succeed)
public class RegisterSucceedActivity extends Activity {
    public static final String TAG = RegisterSucceedActivity.class.getSimpleName();

    @ViewInject(R.id.tv_title_top_bar)
    private TextView mTvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        mTvTitle.setText(R.string.title_register_succeed);
    }

    @OnClick({R.id.rl_back_top_bar, R.id.btn_go_identity_auth})
    private void click(View v) {
        switch (v.getId()) {
            case R.id.rl_back_top_bar:
                goBack();
                break;
            case R.id.btn_go_identity_auth:
                goIdentityAuth();
                break;
        }
    }

    private void goIdentityAuth() {
        Intent intent = new Intent(this, IdentityAuthActivity.class);
        startActivity(intent);
        // Finishing here means back from identity authentication skips this screen.
        finish();
    }

    private void goBack() {
        finish();
    }
}
