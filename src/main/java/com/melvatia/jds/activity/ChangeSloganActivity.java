/*
 * Lets the user add or change a signature and submits it through `AlterOtherInfoModel`. The
 * current signature arrives in the "slogan" intent extra and decides the hint and button label. A
 * success callback returns `RESULT_OK` so the caller can refresh.
 */
package com.melvatia.jds.activity;

import android.app.Activity;
import android.os.Bundle;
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
import com.melvatia.jds.model.AlterOtherInfoModel;

/**修改签名界面*/
@ContentView(R.layout.activity_change_slogan)
public class ChangeSloganActivity extends Activity implements AlterOtherInfoModel.OnAlteredOtherInfoListener{
	public static final String TAG = ChangeSloganActivity.class.getSimpleName();
	
	@ViewInject(R.id.tv_title_top_bar) private TextView mTvTopBarTitle;
	@ViewInject(R.id.et_slogan) private EditText mEtSlogan;
	@ViewInject(R.id.btn_submit) private Button mBtnSubmit;

	/**签名*/
	private String mSlogan;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		
		init();
	}

	private void init() {
		// The extra may be absent. A null or empty value is treated as having no signature yet.
		mSlogan = getIntent().getStringExtra("slogan");
		
		if(TextUtils.isEmpty(mSlogan)){
			mEtSlogan.setHint(R.string.input_slogan);
			mBtnSubmit.setText(R.string.add_slogan);
		}else {
			mEtSlogan.setText(mSlogan);
			// Puts the cursor after the prefilled text, for example at position 5 for "hello".
			mEtSlogan.setSelection(mSlogan.length());
			mBtnSubmit.setText(R.string.alter_slogan);
		}
		
		mTvTopBarTitle.setText(R.string.title_slogan);
	}
	
	@OnClick({R.id.rl_back_top_bar, R.id.btn_submit}) private void click(View v){
		switch (v.getId()) {
		case R.id.btn_submit:// 提交
			alterSlogan();
			break;
		case R.id.rl_back_top_bar:// 返回按钮
			goBack();
			break;
		default:
			break;
		}
	}

	@Override
	public void onAlteredOtherInfo(boolean getDataSucceed, BaseResult result) {
		Toast.makeText(this, result.getMessage(), Toast.LENGTH_SHORT).show();
		// Success needs both a completed request and status "1". Otherwise the screen stays open
		// after the message.
		if(getDataSucceed && result.getStatus().equals("1")){
			setResult(RESULT_OK);
			finish();
		}
	}
	
	/**
	 * 修改签名
	 */
	private void alterSlogan() {
		String slogan = mEtSlogan.getText().toString();// 签名
		
		// Checked before emptiness. With original "hi" and input "hi" the user sees `no_change`.
		// With no original and empty input the check falls through to `no_text`.
		if(slogan.equals(mSlogan)){
			Toast.makeText(this, R.string.no_change, Toast.LENGTH_SHORT).show();
			return;
		}
		if(TextUtils.isEmpty(slogan)){
			Toast.makeText(this, R.string.no_text, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// This activity serves as both the context and the result listener.
		new AlterOtherInfoModel(this, this).alterSign(slogan);
	}
	
	/**返回上一页*/
	private void goBack(){
		finish();
	}
	
}
