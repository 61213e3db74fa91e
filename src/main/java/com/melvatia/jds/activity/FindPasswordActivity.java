/*
 * Resets a forgotten password through an SMS verification code. getVCode checks the phone number,
 * requests a code and starts a 120-second countdown that keeps the code button disabled.
 * findPassword validates every field, hashes the new password with MD5, sends it with the phone
 * number and code, and shows a progress dialog. OnAltered closes the dialog, shows the server
 * message and closes the screen only when the reset succeeded. onDestroy cancels the countdown.
 */
package com.melvatia.jds.activity;

import android.app.Activity;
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
import com.melvatia.jds.model.AlterPasswordModel;
import com.melvatia.jds.model.GetVCodeModel;
import com.melvatia.jds.util.MD5;
import com.melvatia.jds.util.StringUtils;
import com.melvatia.jds.view.dialog.ProgressDialog;

import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.activity_find_password)
public class FindPasswordActivity extends Activity implements GetVCodeModel.OnVCodeSentListener, AlterPasswordModel.OnAlteredListener {
	public static final String TAG = FindPasswordActivity.class.getSimpleName();

	@ViewInject(R.id.tv_title_top_bar)
	private TextView mTvTopBarTitle;
	@ViewInject(R.id.et_phone_num)
	private EditText mEtPhoneNum;
	@ViewInject(R.id.et_vcode)
	private EditText mEtVCode;
	@ViewInject(R.id.et_password)
	private EditText mEtPassword;
	@ViewInject(R.id.et_password_confirm)
	private EditText mEtPasswordConfirm;
	@ViewInject(R.id.btn_get_vcode)
	private Button mBtnGetVCode;

	private TimeCount mTimeCount;
	private ProgressDialog mProgressDialog;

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
		mTvTopBarTitle.setText(R.string.find_password);
		mProgressDialog = new ProgressDialog(this);
		// 120000 ms total in 1000 ms steps, so the button counts down for two minutes, one tick
		// per second.
		mTimeCount = new TimeCount(120000, 1000);
	}

	@OnClick({ R.id.rl_back_top_bar, R.id.btn_find_password, R.id.btn_get_vcode })
	private void click(View v) {
		switch (v.getId()) {
		case R.id.btn_get_vcode:
			getVCode();
			break;
		case R.id.rl_back_top_bar:
			goBack();
			break;
		case R.id.btn_find_password:
			findPassword();
			break;
		default:
			break;
		}
	}

	private void getVCode() {
		String phoneNum = mEtPhoneNum.getText().toString();
		if (TextUtils.isEmpty(phoneNum)) {
			Toast.makeText(this, R.string.phone_should_not_null, Toast.LENGTH_SHORT).show();
		} else if (!StringUtils.phoneNumCheck(phoneNum)) {
			Toast.makeText(this, R.string.phone_formatter_is_wrong, Toast.LENGTH_SHORT).show();
		} else {
			new GetVCodeModel(this).getVCode(phoneNum, this);
			// The countdown starts as soon as the request is sent, whatever the server later
			// answers, so the button stays disabled for the full two minutes even if sending
			// fails.
			mTimeCount.start();
		}
	}

	private void findPassword() {
		String phoneNum = mEtPhoneNum.getText().toString();
		String vCode = mEtVCode.getText().toString();
		String password = mEtPassword.getText().toString();
		String passwordConfirm = mEtPasswordConfirm.getText().toString();
		// Checks run in order, and only the first failing one is reported. For example, a valid
		// phone with an empty code reports the missing code even if the passwords also differ.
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
			Map<String, String> params = new HashMap<String, String>();
			params.put("loginName", phoneNum);
			params.put("vCode", vCode);
			// Only the MD5 hash of the new password is sent. The login name is the phone number.
			params.put("password", MD5.toMD5(password));
			new AlterPasswordModel(this).alter(params, this);
			// The dialog stays up until OnAltered dismisses it.
			mProgressDialog.show();
		}
	}

	private void goBack() {
		finish();
	}

	@Override
	public void OnVCodeSent(boolean getDataSucceed, BaseResult result) {
		// The server message is shown whether or not the request succeeded.
		Toast.makeText(this, result.getMessage(), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void OnAltered(boolean getDataSucceed, BaseResult result) {
		mProgressDialog.dismiss();
		Toast.makeText(this, result.getMessage(), Toast.LENGTH_SHORT).show();
		// The screen stays open on any failure so the user can correct the fields and retry.
		if (getDataSucceed && result.getStatus().equals("1")) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops ticks from updating the button after the activity is gone.
		mTimeCount.cancel();
		super.onDestroy();
	}

	/**
	 * Inner (non-static) timer class, so its callbacks can update mBtnGetVCode directly.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			// Restores the button's text, clickability and green background once the countdown
			// ends.
			mBtnGetVCode.setText(R.string.get_vcode);
			mBtnGetVCode.setClickable(true);
			mBtnGetVCode.setBackgroundResource(R.drawable.btn_green);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Each tick re-disables the button and shows whole seconds left using integer
			// division: 65400 ms remaining displays 65.
			mBtnGetVCode.setClickable(false);
			mBtnGetVCode.setBackgroundResource(R.drawable.btn_disable);
			mBtnGetVCode.setText("重新获取\n(" + millisUntilFinished / 1000 + "秒)");
		}
	}
}
