/*
 * Collects a phone number and password, checks them on the device, and sends a login request
 * through LoginModel with the password replaced by its MD5 digest. The activity is its own reply
 * listener. onLogedIn closes the progress dialog that login opened. On a reply with status "1" it
 * posts the login event and replaces itself with the main screen; on any other reply it shows the
 * server's message. Other clicks open registration or password recovery, or close this screen.
 */
package com.melvatia.jds.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.melvatia.jds.R;
import com.melvatia.jds.bean.BaseResult;
import com.melvatia.jds.model.LoginModel;
import com.melvatia.jds.util.EventBusController;
import com.melvatia.jds.util.MD5;
import com.melvatia.jds.util.StringUtils;
import com.melvatia.jds.view.dialog.ProgressDialog;

import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.activity_login)
public class LoginActivity extends Activity implements LoginModel.OnLogedInListener {
	public static final String TAG = LoginActivity.class.getSimpleName();

	@ViewInject(R.id.tv_title_top_bar)
	private TextView mTvTopBarTitle;

	@ViewInject(R.id.et_password)
	private EditText mEtPassword;
	@ViewInject(R.id.et_phone_num)
	private EditText mEtPhoneNum;

	private LoginModel mLoginModel;
	private ProgressDialog mProgressDialog;

	/**
	 * The no-title feature has to be requested before any content view is set, so it runs before
	 * super.onCreate and before ViewUtils.inject applies the annotated layout.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// Injection must come before init, because initView writes to the injected title view.
		ViewUtils.inject(this);

		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		initView();
		mLoginModel = new LoginModel(this);
	}

	/**
	 * 初始化UI
	 */
	private void initView() {
		mTvTopBarTitle.setText(R.string.login);

		mProgressDialog = new ProgressDialog(this);
	}

	@OnClick({ R.id.btn_submit, R.id.tv_go_register, R.id.tv_go_find_password,
			R.id.rl_back_top_bar })
	private void click(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			login();
			break;
		case R.id.tv_go_register:
			goRegister();
			break;
		case R.id.tv_go_find_password:
			goFindPassword();
			break;
		case R.id.rl_back_top_bar:
			goBack();
			break;

		default:
			break;
		}
	}

	/**
	 * Checks run in a fixed order and only the first failure shows a toast, with no request sent.
	 * For example, an empty phone and an empty password show only the phone message.
	 */
	private void login() {
		String phoneNum = mEtPhoneNum.getText().toString();
		String password = mEtPassword.getText().toString();

		if (TextUtils.isEmpty(phoneNum)) {
			Toast.makeText(this, R.string.phone_should_not_null,
					Toast.LENGTH_SHORT).show();

		} else if (!StringUtils.phoneNumCheck(phoneNum)) {
			Toast.makeText(this, R.string.phone_formatter_is_wrong,
					Toast.LENGTH_SHORT).show();

		} else if (password.equals("")) {
			Toast.makeText(this, R.string.password_should_not_null,
					Toast.LENGTH_SHORT).show();

		} else if (!StringUtils.passwordCheck(password)) {
			Toast.makeText(this, R.string.password_length_is_wrong,
					Toast.LENGTH_SHORT).show();

		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put(LoginModel.KEY_LOGIN_NAME, phoneNum);
			// Only the digest goes into the request map; the typed password is never sent.
			params.put(LoginModel.KEY_PASSWORD, MD5.toMD5(password));
			mLoginModel.login(params, this);
			// The dialog opens once the request is started, and onLogedIn dismisses it whatever
			// the outcome.
			mProgressDialog.show();
		}

	}

	private void goRegister() {
		Intent intent = new Intent(this, RegisterActivity.class);
		startActivity(intent);
	}

	private void goFindPassword() {
		Intent intent = new Intent(this, FindPasswordActivity.class);
		startActivity(intent);
	}

	private void goMain() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		// Finishing here takes the login screen off the back stack, so Back from the main screen
		// does not return to it.
		finish();
	}

	@Override
	public void onLogedIn(boolean getDataSucceed, BaseResult result) {
		mProgressDialog.dismiss();
		if (getDataSucceed && result.getStatus().equals("1")) {
			// 登录成功
			EventBusController.onLogin(true);
			goMain();
		} else {
			// 登录失败，显示登录失败信息
			Toast.makeText(this, result.getMessage(), Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void goBack() {
		finish();
	}
}
