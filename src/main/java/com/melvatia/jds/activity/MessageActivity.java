/*
 * Shows the push messages stored for the current user. It reads them once, when the screen is
 * created, from PushMessageDbUtils, keyed by the uid in the saved access token, and hands them to
 * MessageAdapter. The top-bar back button finishes the activity.
 */
package com.melvatia.jds.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.melvatia.jds.R;
import com.melvatia.jds.adapter.MessageAdapter;
import com.melvatia.jds.bean.PushMessage;
import com.melvatia.jds.db.PushMessageDbUtils;
import com.melvatia.jds.sharedpreferences.AccessTokenKeeper;
import com.melvatia.jds.view.LoadMoreListView;

import java.util.List;

@ContentView(R.layout.activity_message)
public class MessageActivity extends Activity {
	public static final String TAG = MessageActivity.class.getSimpleName();

	@ViewInject(R.id.tv_title_top_bar)
	private TextView mTvTopBarTitle;

	@ViewInject(R.id.lv_message)
	private LoadMoreListView mLvMessage;

	protected void onCreate(Bundle savedInstanceState) {
		// The title feature is requested before super.onCreate and injection, because it must be
		// set before any content view exists.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		ViewUtils.inject(this);

		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		initView();
	}

	/**
	 * 初始化UI
	 */
	private void initView() {
		mTvTopBarTitle.setText(R.string.title_message);

		// The list is read once here and is not reloaded while the screen is open, so messages
		// stored later appear only on the next visit.
		List<PushMessage> messages = PushMessageDbUtils.get(this,
				AccessTokenKeeper.getAccessToken(this).getUid());

		// When the read returns null, no adapter is set and the list stays empty.
		if (messages != null) {
			BaseAdapter adapter = new MessageAdapter(this, messages);
			mLvMessage.setAdapter(adapter);
		}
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
