/*
 * Shows the user agreement page under a custom top bar. The layout and title view come from xUtils
 * injection, then the title string is applied. The back area on the bar closes the activity.
 */
package com.melvatia.jds.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.melvatia.jds.R;

/**用户协议界面*/
@ContentView(R.layout.activity_agreement)
public class AgreementActivity extends Activity {
	public static final String TAG = AgreementActivity.class.getSimpleName();
	
	@ViewInject(R.id.tv_title_top_bar) private TextView mTvTopBarTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Has to come before the layout is attached, which `ViewUtils.inject` does from
		// `@ContentView`.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		
		// Must follow injection, or `mTvTopBarTitle` would still be null.
		init();
	}

	private void init() {
		mTvTopBarTitle.setText(R.string.title_agreement);
	}
	
	@OnClick(R.id.rl_back_top_bar) private void click(View v){
		switch (v.getId()) {
		case R.id.rl_back_top_bar:// 返回按钮
			goBack();
			break;
		default:
			break;
		}
	}
	
	/**返回上一页*/
	private void goBack(){
		finish();
	}
	
}
