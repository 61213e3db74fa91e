/*
 * Home screen for a teacher account. On creation it requests user info, the avatar, a device-token
 * update and a version check. When the user info arrives, it fills the auth and course status
 * panel from it. Only the published course state lets initMainView show the enrolled-course list
 * and refresh it; GetEnrolledCourseListModel then delivers refresh (getNew) and next-page
 * (getMore) replies to onGetCourse, which edits the list the adapter shares. A scanned code starts
 * a class through StartCourseModel, and the reply opens a confirm, fail or already-teaching
 * dialog. Event-bus subscribers, registered in onCreate and removed in onDestroy, re-fetch user
 * info or courses when a status changes elsewhere.
 */
package com.melvatia.jds.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.melvatia.jds.R;
import com.melvatia.jds.adapter.EnrolledCourseAdapter;
import com.melvatia.jds.bean.BaseResult;
import com.melvatia.jds.bean.EnrolledCourse;
import com.melvatia.jds.bean.EnrolledCourseResult;
import com.melvatia.jds.bean.StartCourseResult;
import com.melvatia.jds.bean.Userinfo;
import com.melvatia.jds.bean.UserinfoResult;
import com.melvatia.jds.model.GetEnrolledCourseListModel;
import com.melvatia.jds.model.GetUserCourseListModel;
import com.melvatia.jds.model.GetUserLevelModel;
import com.melvatia.jds.model.GetUserinfoModel;
import com.melvatia.jds.model.LoadAvatarImageModel;
import com.melvatia.jds.model.StartCourseModel;
import com.melvatia.jds.model.UpdateJpushDeviceTokenModel;
import com.melvatia.jds.util.EventBusController;
import com.melvatia.jds.util.Logger;
import com.melvatia.jds.util.MessageController;
import com.melvatia.jds.util.StringUtils;
import com.melvatia.jds.version.VersionUpdateModel;
import com.melvatia.jds.view.LoadMoreListView;
import com.melvatia.jds.view.RoundImageView;
import com.melvatia.jds.view.dialog.EnrolledCourseDialog;
import com.melvatia.jds.view.dialog.FailDialog;
import com.melvatia.jds.view.dialog.TeachDialog;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

@ContentView(R.layout.activity_main)
public class MainActivity extends Activity implements GetUserinfoModel.OnGetUserinfoListener,
		StartCourseModel.OnStartedListener, GetEnrolledCourseListModel.OnGetCourseListener,
		LoadMoreListView.OnLoadMoreListener {
	public static final String TAG = MainActivity.class.getSimpleName();

	/**
	 * startActivityForResult的requestCode
	 */
	private static final int REQUEST_SCAN = 1;
	/**
	 * Used for both the identity-auth screen and the course-preview screen opened by the submit
	 * button; a RESULT_OK for this code re-fetches user info.
	 */
	private static final int REQUEST_AUTH = 2;

	/**
	 * Time of the last Back press that showed the exit toast. It starts at 0, so the first press
	 * always shows the toast rather than finishing.
	 */
	private long mExitTime;

	/**
	 * 侧滑菜单
	 */
	@ViewInject(R.id.dl_main)
	private DrawerLayout mDrawerLayout;

	@ViewInject(R.id.lv_enrolled_course)
	private LoadMoreListView mLvEnrolledCourse;
	/**
	 * 头像
	 */
	@ViewInject(R.id.riv_user_img)
	private RoundImageView mRivAvatar;

	/**
	 * 认证/课程预览按钮
	 */
	@ViewInject(R.id.btn_submit)
	private Button mBtnSubmit;

	/**
	 * 用户名，星数
	 */
	@ViewInject(R.id.tv_user_name)
	private TextView mTvUsername;
	@ViewInject(R.id.tv_user_star)
	private TextView mTvStars;

	/**
	 * 老师等级
	 */
	@ViewInject(R.id.tv_rank)
	private TextView mTvRank;
	/**
	 * 认证和课程状态
	 */
	@ViewInject(R.id.tv_auth_status)
	private TextView mTvAuthStatus;
	@ViewInject(R.id.tv_course_status)
	private TextView mTvCourseStatus;

	/**
	 * 初始状态
	 */
	@ViewInject(R.id.main_remind)
	private View mMainRemind;

	@ViewInject(R.id.no_stu_remind)
	private View mNoStudentRemind;

	/**
	 * 未结算金额
	 */
	@ViewInject(R.id.tv_income2)
	private TextView mTvUnsettle;

	/**
	 * 已报名课程列表布局
	 */
	@ViewInject(R.id.ll_course_container)
	private LinearLayout mLlCourseContainer;

	/**
	 * 待上课人数
	 */
	@ViewInject(R.id.tv_stu_num)
	private TextView mTvStuNum;

	/**
	 * Stays null until the first successful onGetUserinfo, and is replaced on each later
	 * successful fetch.
	 */
	private Userinfo mUserinfo;

	/**
	 * The adapter holds this same list instance, so onGetCourse clears and fills it in place and
	 * then notifies; assigning a new list here would leave the adapter showing the old one.
	 */
	private List<EnrolledCourse> mEnrolledCourses;

	private BaseAdapter mEnrolledCourseAdapter;

	/**
	 * 获取已报名课程（刷新或下一页）
	 */
	private GetEnrolledCourseListModel mGetEnrolledCourseListModel;

	/**
	 * 用户状态颜色
	 */
	private int mColorGreen;
	/**
	 * Both colours are read once in initView and reused by initMainView on each redraw.
	 */
	private int mColorDarkGray;

	/**
	 * 用于开启上课时记录当前开课班次id
	 */
	private String mCurrentCourseBid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// Views are injected before registering on the event bus, because subscribers such as
		// onChangeAvatar write straight to injected views.
		ViewUtils.inject(this);
		EventBusController.register(this);

		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		initView();

		/**
		 * 获取用户信息
		 */
		initUserinfo();

		updateDeviceToken();

		/**
		 * 获取课程
		 */
		mGetEnrolledCourseListModel = new GetEnrolledCourseListModel(this, this);

		/**
		 * 服务器查看版本
		 */
		versionUpdate();
	}

	/**
	 * 初始化UI
	 */
	private void initView() {
		/**
		 * 设置listview的adapter等
		 */
		mEnrolledCourses = new ArrayList<EnrolledCourse>();
		mEnrolledCourseAdapter = new EnrolledCourseAdapter(this, mEnrolledCourses);
		mLvEnrolledCourse.setAdapter(mEnrolledCourseAdapter);
		// Reaching the list end calls onLoadMore, which asks the model for the next page.
		mLvEnrolledCourse.setOnLoadMoreListener(this);

		Resources r = getResources();
		mColorGreen = r.getColor(R.color.standard_green);
		mColorDarkGray = r.getColor(R.color.dark_gray);
	}

	/**
	 * 获取用户信息
	 */
	private void initUserinfo() {
		getUserinfo();
		getAvatar();
	}
	
	/**
	 * 刷新课程
	 */
	private void getEnrolledCourse() {
		mGetEnrolledCourseListModel.getNew();
	}

	/**
	 * 加载更多课程
	 */
	private void getMoreEnrolledCourse() {
		mGetEnrolledCourseListModel.getMore();
	}
	
	private void getUserinfo() {
		new GetUserinfoModel(this).get(this);
	}

	private void updateDeviceToken() {
		new UpdateJpushDeviceTokenModel(this).update();
	}
	
	private void versionUpdate() {
		new VersionUpdateModel(this).update();
	}

	private void getAvatar() {
		new LoadAvatarImageModel(this).loadImage(mRivAvatar);
	}

	/**
	 * Maps the two status strings onto the panel. Not authed shows the reminder with both lines
	 * gray and a button to authenticate. Authing or locked turns the auth line green and hides the
	 * button. Once authed, the course status decides: cache or off keeps the course line gray;
	 * to-review turns it green; reviewed shows a preview button; published hides the reminder,
	 * shows the list and refreshes it. Any status not matched here leaves the views as they were.
	 */
	private void initMainView() {
		String authStatus = mUserinfo.getStatus();
		String courseStatus = mUserinfo.getCourseStatus();

		if (authStatus.equals(GetUserinfoModel.STATUS_NOT_AUTHED)) {
			mLlCourseContainer.setVisibility(View.GONE);
			mMainRemind.setVisibility(View.VISIBLE);

			mTvAuthStatus.setTextColor(mColorDarkGray);
			mTvAuthStatus.setText(R.string.to_identity_auth);

			mTvCourseStatus.setTextColor(mColorDarkGray);
			mTvCourseStatus.setText(R.string.to_course_publish);

			mBtnSubmit.setVisibility(View.VISIBLE);
			mBtnSubmit.setText(R.string.click_to_auth);

		} else if (authStatus.equals(GetUserinfoModel.STATUS_AUTHING)
				|| authStatus.equals(GetUserinfoModel.STATUS_LOCKED)) {
			mMainRemind.setVisibility(View.VISIBLE);
			mLlCourseContainer.setVisibility(View.GONE);

			mTvAuthStatus.setTextColor(mColorGreen);
			mTvAuthStatus.setText(R.string.identity_authing);

			mTvCourseStatus.setTextColor(mColorDarkGray);
			mTvCourseStatus.setText(R.string.to_course_publish);

			mBtnSubmit.setVisibility(View.GONE);

		} else if (authStatus.equals(GetUserinfoModel.STATUS_AUTHED)) {
			// For example, auth status STATUS_AUTHED with course status VALUE_STATUS_OFF lands
			// here: green "authed" text, gray publish hint, no button.
			if (courseStatus.equals(GetUserCourseListModel.VALUE_STATUS_CACHE)
					|| courseStatus.equals(GetUserCourseListModel.VALUE_STATUS_OFF)) {
				mMainRemind.setVisibility(View.VISIBLE);
				mLlCourseContainer.setVisibility(View.GONE);

				mTvAuthStatus.setTextColor(mColorGreen);
				mTvAuthStatus.setText(R.string.identity_authed);

				mTvCourseStatus.setTextColor(mColorDarkGray);
				mTvCourseStatus.setText(R.string.to_course_publish);

				mBtnSubmit.setVisibility(View.GONE);

			} else if (courseStatus.equals(GetUserCourseListModel.VALUE_STATUS_TO_REVIEW)) {
				mMainRemind.setVisibility(View.VISIBLE);
				mLlCourseContainer.setVisibility(View.GONE);

				mTvAuthStatus.setTextColor(mColorGreen);
				mTvAuthStatus.setText(R.string.identity_authed);

				mTvCourseStatus.setTextColor(mColorGreen);
				mTvCourseStatus.setText(R.string.course_previewing);

				mBtnSubmit.setVisibility(View.GONE);

			} else if (courseStatus.equals(GetUserCourseListModel.VALUE_STATUS_REVIEWED)) {
				mMainRemind.setVisibility(View.VISIBLE);
				mLlCourseContainer.setVisibility(View.GONE);

				mTvAuthStatus.setTextColor(mColorGreen);
				mTvAuthStatus.setText(R.string.identity_authed);

				mTvCourseStatus.setTextColor(mColorDarkGray);
				mTvCourseStatus.setText(R.string.course_previewed);

				mBtnSubmit.setVisibility(View.VISIBLE);
				mBtnSubmit.setText(R.string.click_to_preview_course);

			} else if (courseStatus.equals(GetUserCourseListModel.VALUE_STATUS_PUBLISHED)) {
				mMainRemind.setVisibility(View.GONE);
				mLlCourseContainer.setVisibility(View.VISIBLE);
				/*
				 * 更新课程信息
				 */
				getEnrolledCourse();
			}
		}
	}

	/**
	 * Before auth the login name is shown, after auth the user name. The rank label is the
	 * translated level plus a suffix.
	 */
	private void showUserinfo() {
		if (!mUserinfo.getStatus().equals(GetUserinfoModel.STATUS_AUTHED)) {
			mTvUsername.setText(mUserinfo.getLoginName());
		} else {
			mTvUsername.setText(mUserinfo.getUserName());
		}

		mTvStars.setText(mUserinfo.getStar() + "星");

		mTvRank.setText(GetUserLevelModel.userLevelTranslate(mUserinfo
				.getLevel()) + "老师");

		// getUnsettled must hold a decimal integer string, since Integer.parseInt throws
		// NumberFormatException otherwise; the number goes to cent2Yuan for display.
		mTvUnsettle.setText(StringUtils.cent2Yuan(Integer.parseInt(mUserinfo
				.getUnsettled())));
	}

	/**
	 * Passing true hides the no-student reminder and false shows it, so callers pass whether
	 * courses were found.
	 */
	private void hideNoStuRemind(boolean shouldHide) {
		if (shouldHide) {
			mNoStudentRemind.setVisibility(View.GONE);
		} else {
			mNoStudentRemind.setVisibility(View.VISIBLE);
		}
	}

	@OnClick({ R.id.rl_go_menu, R.id.rl_scan, R.id.rl_message, R.id.btn_submit, R.id.rl_userinfo,
			2131558629, R.id.rl_settle, R.id.ll_course_preview, R.id.ll_user_schedule,
			R.id.ll_common_address, R.id.ll_upgrade_rules, R.id.ll_setting })
	private void click(View view) {
		switch (view.getId()) {
		case R.id.btn_submit:
			submit();
			break;
		case R.id.rl_userinfo:
			goUserinfo();
			break;
		case R.id.rl_settle:
			goSettle();
			break;
		case R.id.ll_course_preview:
			goCourcePreview();
			break;
		case R.id.ll_user_schedule:
			goClassHour();
			break;
		case R.id.ll_common_address:
			goCommonAddress();
			break;
		case R.id.ll_upgrade_rules:
			viewRules();
			break;
		case R.id.ll_setting:
			goSetting();
			break;
		case R.id.rl_go_menu:
			showMenu();
			break;
		case R.id.rl_scan:
			goScan();
			break;
		case R.id.rl_message:
			goNotification();
			break;

		default:
			break;
		}
	}

	@Override
	public void onGetUserinfo(boolean getDataSucceed, BaseResult result) {
		if (getDataSucceed && result.getStatus().equals("1")) {
			mUserinfo = ((UserinfoResult) result).getResult();
			initMainView();
			showUserinfo();
		}
	}

	@Override
	public void onStarted(boolean getDataSucceed, boolean isConfirm,
			BaseResult result) {
		if (getDataSucceed) {
			if (!isConfirm) {
				// 显示课程介绍
				showConfirm(result);
			} else {
				// 已经在上课
				showIsTeaching(result);
			}
		}
	}
	
	@Override
	public void onLoadMore() {
		//获取更多已报名课程
		getMoreEnrolledCourse();

	}

	@Subscriber(mode = ThreadMode.MAIN, tag = EventBusController.TAG_START_COURSE)
	private void onStarted(BaseResult result) {
		getEnrolledCourse();
		EnrolledCourse data = ((StartCourseResult) result).getResult();
		new EnrolledCourseDialog(this, data, null).show();
	}

	@Override
	public void onGetCourse(boolean getDataSucceed, BaseResult result,
			boolean isGetNew) {
		// A next-page reply always stops the list's loading indicator, and a failed one stops
		// here. A failed refresh shows the no-student state and stops here.
		if (!isGetNew) {
			//获取下一页完成，停止加载
			mLvEnrolledCourse.loadCompleted();
			if (!getDataSucceed) {
				return;
			}
		} else {
			if (!getDataSucceed) {
				// 获取失败
				showNoStudent();
				return;
			}
			// A refresh starts paging again.
			mLvEnrolledCourse.setLoadable(true);
		}

		List<EnrolledCourse> newEnrolledCourses = ((EnrolledCourseResult) result)
				.getResult().getData();
		if (isGetNew) {
			// The waiting-student count is only updated by a refresh; next pages leave the label
			// as the last refresh set it.
			String stuNum = ((EnrolledCourseResult) result).getResult()
					.getUnTeachRecordNum();
			mTvStuNum.setText(stuNum + "人等待上课");
		}
		// An empty refresh empties the list and shows the no-student reminder. An empty next page
		// turns further loading off, so the list stops asking for more.
		if (newEnrolledCourses == null || newEnrolledCourses.size() == 0) {
			// 没有获取到课程
			if (isGetNew) {
				mEnrolledCourses.clear();
				mEnrolledCourseAdapter.notifyDataSetChanged();
				hideNoStuRemind(false);
			} else {
				mLvEnrolledCourse.setLoadable(false);
			}

		} else {
			// A refresh replaces the list and hides the no-student reminder, and a next page
			// appends to it. For example, a refresh of 10 followed by a page of 10 shows 20 rows.
			if (isGetNew) {
				mEnrolledCourses.clear();
				hideNoStuRemind(true);
			}
			mEnrolledCourses.addAll(newEnrolledCourses);
			mEnrolledCourseAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * After a failed refresh the count reads 0 and the reminder shows, but the rows already in the
	 * list are kept.
	 */
	private void showNoStudent() {
		hideNoStuRemind(false);
		mTvStuNum.setText(0 + "人等待上课");
	}

	private void showMenu() {
		mDrawerLayout.openDrawer(Gravity.START);
	}

	private void goNotification() {
		Intent intent = new Intent(this, MessageActivity.class);
		startActivity(intent);
	}

	/**
	 * Mirrors the two states where initMainView shows the button: not authed opens identity auth,
	 * and reviewed opens course preview. In other states the click does nothing.
	 */
	private void submit() {
		if (mUserinfo.getStatus().equals(GetUserinfoModel.STATUS_NOT_AUTHED)) {
			goIdentityAuth();
		} else if (mUserinfo.getCourseStatus()
				.equals(GetUserCourseListModel.VALUE_STATUS_REVIEWED)) {
			goCoursePreview();
		}
	}

	private void goIdentityAuth() {
		Intent intent = new Intent(this, IdentityAuthActivity.class);
		startActivityForResult(intent, REQUEST_AUTH);
	}

	private void goCoursePreview() {
		Intent intent = new Intent(this, CourcePreviewActivity.class);
		startActivityForResult(intent, REQUEST_AUTH);
	}

	private void goScan() {
		Intent intent = new Intent();
		intent.setClass(this, ScanActivity.class);
		// With CLEAR_TOP, if a ScanActivity is already in the task, the activities above it are
		// cleared instead of stacking a new copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, REQUEST_SCAN);
	}

	/**
	 * 查看升级规则
	 */
	private void viewRules() {
		Intent intent = new Intent(this, UpgradeRulesActivity.class);
		startActivity(intent);
	}

	private void goSettle() {
		Intent intent = new Intent(this, SettleActivity.class);
		startActivity(intent);
	}

	private void goCourcePreview() {
		Intent intent = new Intent(this, CourcePreviewActivity.class);
		startActivity(intent);
	}

	private void goClassHour() {
		Intent intent = new Intent(this, UserscheduleActivity.class);
		startActivity(intent);
	}

	private void goCommonAddress() {
		Intent intent = new Intent(this, CommonAddressActivity.class);
		startActivity(intent);
	}

	private void goUserinfo() {
		Intent intent = new Intent(this, UserinfoActivity.class);
		startActivity(intent);
	}

	private void goSetting() {
		Intent intent = new Intent(this, SettingActivity.class);
		startActivity(intent);
	}

	/**
	 * The bid is saved first so that showConfirm can hand it to TeachDialog when the reply reaches
	 * onStarted.
	 */
	private void startCourse(String bid) {
		mCurrentCourseBid = bid;
		new StartCourseModel(this).start(bid, false, this);
	}

	/**
	 * 显示课程介绍，在确定后开始上课
	 */
	private void showConfirm(BaseResult result) {
		// A null result shows nothing. A status other than "1" shows the server's reason in a
		// FailDialog. Otherwise the course from the reply is offered in a TeachDialog with the
		// saved bid.
		if (result != null) {
			if (!result.getStatus().equals("1")) {
				// 不满足开课条件，弹出失败原因
				new FailDialog(this, result.getMessage()).show();
				return;
			}

			// 获取课程信息
			EnrolledCourse course = ((StartCourseResult) result).getResult();
			new TeachDialog(this, course, mCurrentCourseBid).show();
		}
	}

	/**
	 * The already-teaching notice appears only when the reply status is "1"; other statuses show
	 * nothing.
	 */
	private void showIsTeaching(BaseResult result) {
		// 正在上课
		if (result.getStatus().equals("1")) {
			new FailDialog(this, "正在上课").show();
		}
	}

	@Subscriber(mode = ThreadMode.MAIN, tag = EventBusController.TAG_QUIT_LOG)
	private void onQuitLog(boolean isQuitLog) {
		if (isQuitLog) {
			finish();
		}
	}

	@Subscriber(mode = ThreadMode.MAIN, tag = EventBusController.TAG_CHANGE_AVATAR)
	private void onChangeAvatar(Bitmap avatar) {
		mRivAvatar.setImageBitmap(avatar);
	}

	@Subscriber(tag = EventBusController.TAG_IDENTITY_AUTH)
	private void onIdentityAuthApplied(boolean isApplied) {
		getUserinfo();
	}

	@Subscriber(tag = EventBusController.TAG_SETTLE)
	private void onSettleApplied(boolean isApplied) {
		Logger.e(TAG, "onSettleApplied");
		// 申请结算后，重新请求用户信息
		getUserinfo();
	}

	@Subscriber(tag = MessageController.TAG_USER_STATUS_CHANGE)
	private void onUserStatusChanged(Object o) {
		Logger.e(TAG, "onUserStatusChanged");
		//用户状态改变，相应更改主页用户视图
		getUserinfo();
	}
	
	@Subscriber(tag = MessageController.TAG_COURSE_STATUS_CHANGE)
	private void onCourseStatusChanged(Object o) {
		//课程状态改变，重新获取已报名课程
		getEnrolledCourse();
	}
	
	@Subscriber(tag = MessageController.TAG_SETTLE_STATUS_CHANGE)
	private void onSettleStatusChanged(Object o) {
		//已结算记录状态改变，重新获取已报名课程
		getEnrolledCourse();
	}
	
	@Subscriber(tag = MessageController.TAG_TEACH_STATUS_CHANGE)
	private void onTeachStatusChanged(Object o) {
		//上课状态改变，重新获取已报名课程
		getEnrolledCourse();
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy stops later events from reaching a destroyed
		// activity.
		EventBusController.unRegister(this);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result other than RESULT_OK is ignored for both request codes. For a scan, the extra
		// text is shown in a toast and then used as the class bid for startCourse.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_SCAN) {
				String result = data.getStringExtra(ScanActivity.KEY_RESULT);
				Toast.makeText(this, result, Toast.LENGTH_SHORT).show();

				/**
				 * 设置开始上课的请求
				 */
				startCourse(result);

			} else if (requestCode == REQUEST_AUTH && resultCode == RESULT_OK) {
				onIdentityAuthApplied(true);
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				mExitTime = System.currentTimeMillis();
				Toast.makeText(this, R.string.exit_press_again,
						Toast.LENGTH_SHORT).show();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
