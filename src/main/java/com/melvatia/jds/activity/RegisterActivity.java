/*
 * Registration screen. Tapping "get code" checks the phone number, requests a verification code
 * and starts a 120-second countdown that locks the button. Tapping "register" checks every field
 * in turn, sends the phone number, the code and the MD5 of the password through RegisterModel, and
 * shows a progress dialog until onRegistered. On success it posts a login event through
 * EventBusController, opens MainActivity and finishes itself. onDestroy cancels the countdown.
 */
package com.melvatia.jds.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.melvatia.jds.R;
import com.melvatia.jds.bean.BaseResult;
import com.melvatia.jds.model.GetVCodeModel;
import com.melvatia.jds.model.RegisterModel;
import com.melvatia.jds.util.EventBusController;
import com.melvatia.jds.util.MD5;
import com.melvatia.jds.util.StringUtils;
import com.melvatia.jds.view.dialog.ProgressDialog;

import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.activity_register)
public class RegisterActivity extends Activity implements GetVCodeModel.OnVCodeSentListener, RegisterModel.OnRegisteredListener {
    public static final String TAG = RegisterActivity.class.getSimpleName();

    @ViewInject(R.id.tv_title_top_bar) private TextView mTvTopBarTitle;
    @ViewInject(R.id.btn_get_vcode) private Button mBtnGetVCode;
    @ViewInject(R.id.et_phone_num) private EditText mEtPhoneNum;
    @ViewInject(R.id.et_vcode) private EditText mEtVCode;
    @ViewInject(R.id.et_password) private EditText mEtPassword;
    @ViewInject(R.id.et_password_confirm) private EditText mEtPasswordConfirm;

    /**
     * Both are created once in initView. The dialog is shown by register and dismissed by
     * onRegistered.
     */
    private ProgressDialog mProgressDialog;
    private TimeCount mTimeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        initView();
    }

    private void initView() {
        mTvTopBarTitle.setText(R.string.go_register);
        mProgressDialog = new ProgressDialog(this);
        // 120 * 1000 ms gives two minutes in 1000 ms ticks, so the button label counts whole
        // seconds down from about 120.
        mTimeCount = new TimeCount(120 * 1000, 1000);
    }

    @OnClick({R.id.rl_back_top_bar, R.id.btn_get_vcode, R.id.tv_agree_agreement, R.id.btn_register})
    private void click(View v) {
        switch (v.getId()) {
            case R.id.rl_back_top_bar:
                goBack();
                break;
            case R.id.btn_get_vcode:
                getVCode();
                break;
            case R.id.tv_agree_agreement:
                goAgreement();
                break;
            case R.id.btn_register:
                register();
                break;
        }
    }

    private void getVCode() {
        String phoneNum = mEtPhoneNum.getText().toString();
        // An empty number is reported first, and only a non-empty number is checked for format.
        if (TextUtils.isEmpty(phoneNum)) {
            Toast.makeText(this, R.string.phone_should_not_null, Toast.LENGTH_SHORT).show();
        } else if (!StringUtils.phoneNumCheck(phoneNum)) {
            Toast.makeText(this, R.string.phone_formatter_is_wrong, Toast.LENGTH_SHORT).show();
        } else {
            // The countdown starts as soon as the request is sent, without waiting for
            // OnVCodeSent. The button is locked during ticks, which stops repeated taps.
            new GetVCodeModel(this).getVCode(phoneNum, this);
            mTimeCount.start();
        }
    }

    private void register() {
        String phoneNum = mEtPhoneNum.getText().toString();
        String vCode = mEtVCode.getText().toString();
        String password = mEtPassword.getText().toString();
        String passwordConfirm = mEtPasswordConfirm.getText().toString();
        // Each check runs in order, and the first failure shows its toast and stops. The password
        // must be at least StringUtils.MIN_LENGTH_PASSWORD long and must match the confirmation
        // exactly.
        if (TextUtils.isEmpty(phoneNum)) {
            Toast.makeText(this, R.string.phone_should_not_null, Toast.LENGTH_SHORT).show();
        } else if (!StringUtils.phoneNumCheck(phoneNum)) {
            Toast.makeText(this, R.string.phone_formatter_is_wrong, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(vCode)) {
            Toast.makeText(this, R.string.vcode_should_not_null, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.password_should_not_null, Toast.LENGTH_SHORT).show();
        } else if (password.length() < StringUtils.MIN_LENGTH_PASSWORD) {
            Toast.makeText(this, R.string.password_length_is_wrong, Toast.LENGTH_SHORT).show();
        } else if (!password.equals(passwordConfirm)) {
            Toast.makeText(this, R.string.password_is_differ, Toast.LENGTH_SHORT).show();
        } else {
            Map<String, String> params = new HashMap<>();
            params.put(RegisterModel.KEY_LOGIN_NAME, phoneNum);
            params.put(RegisterModel.KEY_VCODE, vCode);
            // Only the MD5 hash of the password goes into the request, and the phone number serves
            // as the login name.
            params.put(RegisterModel.KEY_PASSWORD, MD5.toMD5(password));
            new RegisterModel(this).register(params, this);
            // The dialog opens after the request is dispatched and is dismissed in onRegistered
            // whatever the outcome.
            mProgressDialog.show();
        }
    }

    private void goAgreement() {
        Intent intent = new Intent(this, AgreementActivity.class);
        startActivity(intent);
    }

    @Override
    public void OnVCodeSent(boolean getDataSucceed, BaseResult result) {
        // Shows the server message whether or not the fetch succeeded. The countdown keeps running
        // either way.
        Toast.makeText(this, result.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRegistered(boolean getDataSucceed, BaseResult result) {
        mProgressDialog.dismiss();
        // Success needs both a completed fetch and status "1"; anything else toasts the result
        // message.
        if (getDataSucceed && result.getStatus().equals("1")) {
            // Subscribers are told the user is now logged in before the main screen opens.
            EventBusController.onLogin(true);
            goMain();
        } else {
            Toast.makeText(this, result.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void goMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the form, so back from the main screen does not return to it.
        finish();
    }

    private void goBack() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from changing the button after the activity is gone.
        mTimeCount.cancel();
        super.onDestroy();
    }

    /**
     * An inner, non-static class, so its callbacks can reach mBtnGetVCode.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // At the end of the countdown the label, clickability and green background come back,
            // so a new code can be requested.
            mBtnGetVCode.setText(R.string.get_vcode);
            mBtnGetVCode.setClickable(true);
            mBtnGetVCode.setBackgroundResource(R.drawable.btn_green);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick locks the button again and shows the whole seconds left; for example,
            // 45500 ms left gives 45.
            mBtnGetVCode.setClickable(false);
            mBtnGetVCode.setBackgroundResource(R.drawable.btn_disable);
            mBtnGetVCode.setText("重新获取\n(" + millisUntilFinished / 1000 + "秒)");
        }
    }
}
