/*
 * Shows the static help layout with a titled top bar whose back area closes the screen.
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

@ContentView(R.layout.activity_help_center)
public class HelpCenterActivity extends Activity {
	public static final String TAG = HelpCenterActivity.class.getSimpleName();

	@ViewInject(R.id.tv_title_top_bar)
	private TextView mTvTopBarTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must precede ViewUtils.inject, which sets the @ContentView layout, because window
		// features cannot be requested afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		init();
	}

	private void init() {
		// Runs after injection; the title view is null until then.
		mTvTopBarTitle.setText(R.string.title_help_center);
	}

	@OnClick({ R.id.rl_back_top_bar })
	private void click(View v) {
		switch (v.getId()) {
		case R.id.rl_back_top_bar:
			goBack();
			break;
		default:
			break;
		}
	}

	private void goBack() {
		finish();
	}

}
