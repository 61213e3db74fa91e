/*
 * Shows a fixed "about us" page under a custom top bar. xUtils injection supplies the layout and
 * the title view, then the title text is set. Tapping the bar's back area finishes the activity.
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

/**关于我们界面*/
@ContentView(R.layout.activity_about_us)
public class AboutUsActivity extends Activity {
	public static final String TAG = AboutUsActivity.class.getSimpleName();
	
	@ViewInject(R.id.tv_title_top_bar) private TextView mTvTopBarTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before any content is set, and the injection below is what sets the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		
		// Runs only after injection, because the title view is still null before it.
		init();
	}

	private void init() {
		mTvTopBarTitle.setText(R.string.title_about_us);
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
