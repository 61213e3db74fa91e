/*
 * Launch screen that sends the user on according to whether an access token is stored. With a
 * token it waits a short delay, opens MainActivity and finishes. Without one it shows the register
 * and login buttons and listens on the event bus for the login event. A successful login closes
 * this screen.
 */
package com.melvatia.jds.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.melvatia.jds.R;
import com.melvatia.jds.bean.AccessToken;
import com.melvatia.jds.sharedpreferences.AccessTokenKeeper;
import com.melvatia.jds.util.EventBusController;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

@ContentView(R.layout.activity_start)
public class StartActivity extends Activity
{
    /**
     * Delay in milliseconds before a user with a stored token is taken to the main screen.
     */
    private static final long SPLASH_DELAY_MILLIS = 1600;

    @ViewInject(R.id.ll_auth_container)
    private LinearLayout mLlAuthContainer;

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
        AccessToken aToken = AccessTokenKeeper.getAccessToken(this);
        // No stored token means the user must register or log in first.
        if (aToken == null)
        {
            showAuth();
        }
        else
        {
            goMain();
        }
    }

    private void showAuth()
    {
        // Subscribes for the login event only on the path where the auth buttons are shown;
        // onDestroy drops the subscription.
        EventBusController.register(this);
        mLlAuthContainer.setVisibility(View.VISIBLE);
    }

    @OnClick(value = {R.id.btn_register, R.id.btn_login})
    private void click(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_register:
                goRegister();
                break;
            case R.id.btn_login:
                goLogin();
                break;
            default:
                break;
        }
    }

    private void goLogin()
    {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    private void goRegister()
    {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }

    private void goMain()
    {
        // The Handler is created on the main thread, so run executes there 1600 ms later;
        // finishing keeps this screen out of the back stack.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                Intent intent = new Intent(StartActivity.this, MainActivity.class);
                startActivity(intent);
                StartActivity.this.finish();
            }
        }, SPLASH_DELAY_MILLIS);
    }

    /**
     * 登录完成时执行的回调
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = EventBusController.TAG_LOGIN)
    private void onLogin(boolean isLogedIn)
    {
        // Login and register screens open on top of this one; a successful login finishes it so
        // that back does not return here, and false is ignored.
        if (isLogedIn)
        {
            // 关闭启动页面
            this.finish();
        }
    }

    @Override
    protected void onDestroy()
    {
        EventBusController.unRegister(this);
        super.onDestroy();
    }
}
