/*
 * Shows the user's weekly availability as 21 tappable slots (morning, afternoon and evening for
 * Monday through Sunday), each marked free or busy. On creation it builds the slot lists with
 * every slot busy and asks the server for the saved schedule, which onGet parses into the slots. A
 * tap flips one slot, and the stop-all button marks every slot busy. Leaving by the top bar back
 * button or the system back key encodes the slots and sends them to the server, and the server's
 * message is shown in a toast.
 */
package com.melvatia.jds.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.melvatia.jds.R;
import com.melvatia.jds.bean.BaseResult;
import com.melvatia.jds.bean.UserSchedule;
import com.melvatia.jds.model.GetUserScheduleModel;
import com.melvatia.jds.model.SetUserScheduleModel;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_user_schedule)
public class UserscheduleActivity extends Activity implements GetUserScheduleModel.OnGetListener,
		SetUserScheduleModel.OnSetListener {

	public static final String TAG = UserscheduleActivity.class.getSimpleName();

	@ViewInject(R.id.tv_morning_mon)
	private TextView mTvMorningMon;
	@ViewInject(R.id.tv_afternoon_mon)
	private TextView mTvAfternoonMon;
	@ViewInject(R.id.tv_evening_mon)
	private TextView mTvEveningMon;
	@ViewInject(R.id.tv_morning_tue)
	private TextView mTvMorningTue;
	@ViewInject(R.id.tv_afternoon_tue)
	private TextView mTvAfternoonTue;
	@ViewInject(R.id.tv_evening_tue)
	private TextView mTvEveningTue;
	@ViewInject(R.id.tv_morning_wed)
	private TextView mTvMorningWed;
	@ViewInject(R.id.tv_afternoon_wed)
	private TextView mTvAfternoonWed;
	@ViewInject(R.id.tv_evening_wed)
	private TextView mTvEveningWed;
	@ViewInject(R.id.tv_morning_thu)
	private TextView mTvMorningThu;
	@ViewInject(R.id.tv_afternoon_thu)
	private TextView mTvAfternoonThu;
	@ViewInject(R.id.tv_evening_thu)
	private TextView mTvEveningThu;
	@ViewInject(R.id.tv_morning_fri)
	private TextView mTvMorningFri;
	@ViewInject(R.id.tv_afternoon_fri)
	private TextView mTvAfternoonFri;
	@ViewInject(R.id.tv_evening_fri)
	private TextView mTvEveningFri;
	@ViewInject(R.id.tv_morning_sat)
	private TextView mTvMorningSat;
	@ViewInject(R.id.tv_afternoon_sat)
	private TextView mTvAfternoonSat;
	@ViewInject(R.id.tv_evening_sat)
	private TextView mTvEveningSat;
	@ViewInject(R.id.tv_morning_sun)
	private TextView mTvMorningSun;
	@ViewInject(R.id.tv_afternoon_sun)
	private TextView mTvAfternoonSun;
	@ViewInject(R.id.tv_evening_sun)
	private TextView mTvEveningSun;
	@ViewInject(R.id.tv_title_top_bar)
	private TextView mTvTopBarTitle;

	/**
	 * Seven days times three periods: slot index i is day i / 3 (Monday is 0) and period i % 3
	 * (morning is 0).
	 */
	public static final int CLASS_HOURS_SIZE = 21;
	/**
	 * Schedule text holds one mark per slot, with this separator after each day's three marks,
	 * e.g. "100-000-…", 27 characters in all for 21 slots.
	 */
	public static final char MARK_SEPARATOR = '-';
	public static final char MARK_FREE = '0';
	public static final char MARK_BUSY = '1';

	/**
	 * Slot views in index order; their positions must match the indices used in click and in the
	 * schedule text.
	 */
	private List<TextView> mTvHours;
	/**
	 * Current free state of each slot, all false at the start. showSchedule only redraws a slot
	 * whose state differs, so a slot that stays busy is never redrawn.
	 */
	private List<Boolean> mBeFrees;

	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		init();
	}

	private void init() {
		mTvTopBarTitle.setText(R.string.title_class_hour);
		initHours();
		// initHours must run first, because the server callback writes into the lists it builds.
		getUserSchedule();
	}

	private void getUserSchedule() {
		new GetUserScheduleModel(this).get(this);
	}

	private void initHours() {
		mTvHours = new ArrayList<TextView>();
		mTvHours.add(mTvMorningMon);
		mTvHours.add(mTvAfternoonMon);
		mTvHours.add(mTvEveningMon);
		mTvHours.add(mTvMorningTue);
		mTvHours.add(mTvAfternoonTue);
		mTvHours.add(mTvEveningTue);
		mTvHours.add(mTvMorningWed);
		mTvHours.add(mTvAfternoonWed);
		mTvHours.add(mTvEveningWed);
		mTvHours.add(mTvMorningThu);
		mTvHours.add(mTvAfternoonThu);
		mTvHours.add(mTvEveningThu);
		mTvHours.add(mTvMorningFri);
		mTvHours.add(mTvAfternoonFri);
		mTvHours.add(mTvEveningFri);
		mTvHours.add(mTvMorningSat);
		mTvHours.add(mTvAfternoonSat);
		mTvHours.add(mTvEveningSat);
		mTvHours.add(mTvMorningSun);
		mTvHours.add(mTvAfternoonSun);
		mTvHours.add(mTvEveningSun);
		mBeFrees = new ArrayList<Boolean>();
		for (int i = 0; i < CLASS_HOURS_SIZE; i++) {
			mBeFrees.add(false);
		}
	}

	private void initSchedule(String schedule) {
		// Walks the slots with i and the text with j, skipping a separator before reading a mark.
		// E.g. "101-…" makes slot 0 busy, slot 1 free and slot 2 busy, then j steps past '-' for
		// slot 3. The loop stops at 21 slots or at the end of the text, so a short text leaves the
		// later slots unchanged.
		for (int i = 0, j = 0; i < CLASS_HOURS_SIZE && j < schedule.length(); j++, i++) {
			if (schedule.charAt(j) == MARK_SEPARATOR) {
				j++;
			}
			// Any character other than MARK_FREE counts as busy.
			showSchedule(i, schedule.charAt(j) == MARK_FREE);
		}
	}

	private void showSchedule(int index, boolean isFree) {
		// Does nothing when the slot already has this state.
		if (mBeFrees.get(index) != isFree) {
			int bgResId;
			int txResId;
			int txColor;
			// The last slot, index 20, uses its own drawables, while the other slots use plain
			// colors.
			if (index == CLASS_HOURS_SIZE - 1) {// 判断是否为周日晚上
				if (isFree) {
					bgResId = R.drawable.bg_class_hour_right_bottom_fee;
				} else {
					bgResId = R.drawable.bg_class_hour_right_bottom_busy;
				}
			} else {
				if (isFree) {
					bgResId = R.color.lighter_green;
				} else {
					bgResId = R.color.tiny_gray;
				}
			}
			if (isFree) {
				txResId = R.string.free;
			} else {
				txResId = R.string.busy;
			}
			if (isFree) {
				txColor = Color.WHITE;
			} else {
				txColor = getResources().getColor(R.color.light_gray);
			}

			mTvHours.get(index).setBackgroundResource(bgResId);
			mTvHours.get(index).setText(txResId);
			mTvHours.get(index).setTextColor(txColor);
			mBeFrees.set(index, isFree);
		}
	}

	private void changeSchedule(int index) {
		// Flips one slot; the change stays local until setSchedule runs on leaving.
		showSchedule(index, !mBeFrees.get(index));
	}

	@Override
	public void onGet(boolean getDataSucceed, BaseResult data) {
		// A failed request leaves every slot busy.
		if (getDataSucceed) {
			UserSchedule userSchedule = (UserSchedule) data;
			String schedule = userSchedule.getResult().getSchedule();
			initSchedule(schedule);
		}
	}

	@Override
	public void onSet(boolean getDataSucceed, BaseResult data) {
		// Shows the server's message for both success and failure.
		Toast.makeText(this, data.getMessage(), Toast.LENGTH_SHORT).show();
	}

	@OnClick({ R.id.tv_morning_mon, R.id.tv_afternoon_mon, R.id.tv_evening_mon,
			R.id.tv_morning_tue, R.id.tv_afternoon_tue, R.id.tv_evening_tue,
			R.id.tv_morning_wed, R.id.tv_afternoon_wed, R.id.tv_evening_wed,
			R.id.tv_morning_thu, R.id.tv_afternoon_thu, R.id.tv_evening_thu,
			R.id.tv_morning_fri, R.id.tv_afternoon_fri, R.id.tv_evening_fri,
			R.id.tv_morning_sat, R.id.tv_afternoon_sat, R.id.tv_evening_sat,
			R.id.tv_morning_sun, R.id.tv_afternoon_sun, R.id.tv_evening_sun,
			R.id.rl_back_top_bar, R.id.tv_stop_all })
	private void click(View view) {
		switch (view.getId()) {
		case R.id.tv_morning_mon:
			changeSchedule(0);
			break;
		case R.id.tv_afternoon_mon:
			changeSchedule(1);
			break;
		case R.id.tv_evening_mon:
			changeSchedule(2);
			break;
		case R.id.tv_morning_tue:
			changeSchedule(3);
			break;
		case R.id.tv_afternoon_tue:
			changeSchedule(4);
			break;
		case R.id.tv_evening_tue:
			changeSchedule(5);
			break;
		case R.id.tv_morning_wed:
			changeSchedule(6);
			break;
		case R.id.tv_afternoon_wed:
			changeSchedule(7);
			break;
		case R.id.tv_evening_wed:
			changeSchedule(8);
			break;
		case R.id.tv_morning_thu:
			changeSchedule(9);
			break;
		case R.id.tv_afternoon_thu:
			changeSchedule(10);
			break;
		case R.id.tv_evening_thu:
			changeSchedule(11);
			break;
		case R.id.tv_morning_fri:
			changeSchedule(12);
			break;
		case R.id.tv_afternoon_fri:
			changeSchedule(13);
			break;
		case R.id.tv_evening_fri:
			changeSchedule(14);
			break;
		case R.id.tv_morning_sat:
			changeSchedule(15);
			break;
		case R.id.tv_afternoon_sat:
			changeSchedule(16);
			break;
		case R.id.tv_evening_sat:
			changeSchedule(17);
			break;
		case R.id.tv_morning_sun:
			changeSchedule(18);
			break;
		case R.id.tv_afternoon_sun:
			changeSchedule(19);
			break;
		case R.id.tv_evening_sun:
			changeSchedule(20);
			break;
		case R.id.rl_back_top_bar:
			goBack();
			break;
		case R.id.tv_stop_all:
			stopAll();
			break;
		default:
			break;
		}
	}

	private void setSchedule() {
		StringBuffer scheduleBuffer = new StringBuffer();
		for (int i = 0; i < CLASS_HOURS_SIZE; i++) {
			scheduleBuffer.append(mBeFrees.get(i) ? MARK_FREE : MARK_BUSY);
			// Adds a separator after indices 2, 5, …, 17, i.e. after every day except Sunday, so
			// the text has no trailing separator.
			if (i % 3 == 2 && i != CLASS_HOURS_SIZE - 1) {
				scheduleBuffer.append(MARK_SEPARATOR);
			}
		}
		new SetUserScheduleModel(this).set(scheduleBuffer.toString(), this);
	}

	private void stopAll() {
		// Goes through showSchedule so each changed slot is redrawn and mBeFrees is updated; the
		// server is only told on leaving.
		for (int i = 0; i < mBeFrees.size(); i++) {
			showSchedule(i, false);
		}
	}

	private void goBack() {
		// finish follows straight after the request is started.
		setSchedule();
		finish();
	}

	@Override
	public void onBackPressed() {
		// Also saves on the system back key, so both ways out send the schedule.
		setSchedule();
		super.onBackPressed();
	}

}
