/*
 * Shows a preview of one of the user's courses and lets the user publish it. onCreate sizes the
 * cover, sets the title and requests the course list for all statuses. onGet shows a reminder
 * panel on failure or an empty list; otherwise it keeps only the first course and fills the views
 * through showCourse. showCourse also stores the status in mStatus, which changeStatus later reads
 * to pick between publish and withdraw. A successful publish reloads the list, so the views and
 * mStatus are refreshed.
 */
package com.melvatia.jds.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.melvatia.jds.R;
import com.melvatia.jds.bean.BaseResult;
import com.melvatia.jds.bean.CourseListResult;
import com.melvatia.jds.http.HttpRequest;
import com.melvatia.jds.http.UrlCreator;
import com.melvatia.jds.model.GetUserCourseListModel;
import com.melvatia.jds.model.PublishCourseModel;
import com.melvatia.jds.model.WithdrawCourseModel;
import com.melvatia.jds.util.ConstantsUtils;
import com.melvatia.jds.util.ScreenUtils;
import com.melvatia.jds.util.WebUtils;

import java.util.List;

@ContentView(R.layout.activity_cource_preview)
public class CourcePreviewActivity extends Activity implements GetUserCourseListModel.OnGetListener,
		WithdrawCourseModel.OnWithdrawListener, PublishCourseModel.OnPublishListener {
	public static final String TAG = CourcePreviewActivity.class.getSimpleName();

	@ViewInject(R.id.tv_title_top_bar)
	private TextView mTvTopBarTitle;
	@ViewInject(R.id.iv_course_cover)
	private ImageView mIvCover;
	@ViewInject(R.id.tv_title)
	private TextView mTvTitle;
	@ViewInject(R.id.wv_content)
	private WebView mWvContent;
	@ViewInject(R.id.ll_tag_container)
	private LinearLayout mLlTagContainer;
	@ViewInject(R.id.tv_price)
	private TextView mTvPrice;
	@ViewInject(R.id.tv_time)
	private TextView mTvTime;
	@ViewInject(R.id.tv_type)
	private TextView mTvType;
	@ViewInject(R.id.tv_publish)
	private TextView mTvPublish;
	@ViewInject(R.id.ll_remind_container)
	private LinearLayout mLlRemindContainer;
	@ViewInject(R.id.sv_course_container)
	private ScrollView mSvCourseContainer;

	private CourseListResult.Course mCourse;
	private String mStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before ViewUtils.inject, which applies the @ContentView layout, because a
		// window feature cannot be requested after the content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		init();
	}

	private void init() {
		initView();
		mTvTopBarTitle.setText(R.string.title_cource_preview);
		getAllCourse();
	}

	private void initView() {
		int imageWidth = ScreenUtils.getScreenWidth(this);
		// Keeps the cover at a fixed aspect ratio across the full screen width: with a ratio of 2,
		// a 1080 px wide screen gives a 540 px tall image, and the cast drops any fraction.
		int imageHeight = (int) (imageWidth / ConstantsUtils.COURSE_IMAGE_RATIO);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth, imageHeight);
		mIvCover.setLayoutParams(params);
	}

	private void getAllCourse() {
		// This activity is both the context and the listener, so the result arrives in onGet. It
		// is called again after a publish so the page shows the new status.
		new GetUserCourseListModel(this).get(GetUserCourseListModel.VALUE_STATUS_ALL, this);
	}

	@Override
	public void onGet(boolean getDataSucceed, BaseResult result) {
		if (!getDataSucceed) {
			mLlRemindContainer.setVisibility(View.VISIBLE);
		} else {
			CourseListResult courses = (CourseListResult) result;
			// A failed request, a null result and an empty list all end in the reminder panel, and
			// the course container is left as it is.
			if (courses == null || courses.getResult().size() == 0) {
				mLlRemindContainer.setVisibility(View.VISIBLE);
			} else {
				mSvCourseContainer.setVisibility(View.VISIBLE);
				// Only the first course of the list is shown; any later entries are ignored.
				mCourse = courses.getResult().get(0);
				showCourse();
			}
		}
	}

	@Override
	public void onWithdraw(boolean getDataSucceed, BaseResult result) {
	}
	
	@Override
	public void onPublish(boolean getDataSucceed, BaseResult result) {
		// The server message is shown on every outcome. The list is reloaded and RESULT_OK set only
		// when the request succeeded and the status is "1".
		Toast.makeText(this, result.getMessage(), Toast.LENGTH_SHORT).show();
		if(getDataSucceed && result.getStatus().equals("1")){
			setResult(RESULT_OK);
			getAllCourse();
		}
	}

	private void showCourse() {
		String coverUrl = UrlCreator.getCourseCoverUrl(mCourse.getCid());
		// The cover loads asynchronously. On failure the image view keeps whatever it showed
		// before, and the text fields below are filled without waiting.
		new HttpRequest(this).loadImage(coverUrl, new HttpRequest.OnImageResponseListener() {
			@Override
			public void onImageResponse(boolean getDataSucceed, Bitmap bitmap, boolean isImmediate) {
				if (getDataSucceed) {
					mIvCover.setImageBitmap(bitmap);
				}
			}
		});
		mTvTitle.setText(mCourse.getTitle());
		// The summary is first passed through WebUtils.imageFitScreenWidth, then loaded as UTF-8
		// HTML with no encoding argument.
		mWvContent.loadData(WebUtils.imageFitScreenWidth(mCourse.getSummary()), "text/html; charset=UTF-8", null);
		mTvTime.setText("上课时间: " + mCourse.getDuration() + "分钟");
		mTvType.setText("类型: 教点啥");
		setTags(mCourse.getPtags(), mLlTagContainer);
		mStatus = mCourse.getStatus();
		// The status picks the button state. Published hides the button, and reviewed shows it
		// with publish text. Off-shelf, awaiting review and editing make it unclickable with a
		// gray background and a status message. Any other status leaves the button as the layout
		// defined it.
		if (mStatus.equals(GetUserCourseListModel.VALUE_STATUS_PUBLISHED)) {
			mTvPublish.setVisibility(View.GONE);
		} else if (mStatus.equals(GetUserCourseListModel.VALUE_STATUS_OFF)) {
			mTvPublish.setClickable(false);
			mTvPublish.setBackgroundResource(R.color.light_gray);
			mTvPublish.setText("此课程已下架");
		} else if (mStatus.equals(GetUserCourseListModel.VALUE_STATUS_REVIEWED)) {
			mTvPublish.setVisibility(View.VISIBLE);
			mTvPublish.setText("发布");
		} else if (mStatus.equals(GetUserCourseListModel.VALUE_STATUS_TO_REVIEW)) {
			mTvPublish.setClickable(false);
			mTvPublish.setBackgroundResource(R.color.light_gray);
			mTvPublish.setText("此课程待审核");
		} else if (mStatus.equals(GetUserCourseListModel.VALUE_STATUS_CACHE)) {
			mTvPublish.setClickable(false);
			mTvPublish.setBackgroundResource(R.color.light_gray);
			mTvPublish.setText("此课程正在编辑中");
		}
	}

	private void setTags(List<String> tags, LinearLayout container) {
		// Clearing first means that a reload after publishing replaces the tags instead of
		// appending duplicates. A null or empty tag list leaves the container empty.
		container.removeAllViews();
		if (tags == null || tags.size() == 0) {
			return;
		}
		for (String tag : tags) {
			Resources res = getResources();
			TextView tvTag = new TextView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) res
					.getDimension(R.dimen.main_course_tag_height));
			// Margins and padding are raw pixel values, not dp, so their visual size changes with
			// screen density.
			params.setMargins(0, 0, 10, 0);
			tvTag.setGravity(Gravity.CENTER);
			tvTag.setBackgroundResource(R.drawable.tag);
			tvTag.setPadding(15, 0, 15, 0);
			tvTag.setTextColor(res.getColor(R.color.light_gray));
			// The tag font dimension is in pixels, while setTextSize(float) expects sp, so it is
			// converted first.
			tvTag.setTextSize(ScreenUtils.px2sp(this, res.getDimension(R.dimen.font_size_smallest)));
			tvTag.setText(tag);
			container.addView(tvTag, params);
		}
	}

	@OnClick({ R.id.rl_back_top_bar, R.id.tv_publish})
	private void click(View v) {
		switch (v.getId()) {
		case R.id.rl_back_top_bar:
			goBack();
			break;
		case R.id.tv_publish:
			changeStatus();
			break;
		default:
			break;
		}
	}
	
	private void changeStatus(){
		// Only published and reviewed courses trigger a request; other statuses do nothing.
		// mStatus is only set by showCourse, so this relies on a course having been loaded.
		if(mStatus.equals(GetUserCourseListModel.VALUE_STATUS_PUBLISHED)){
			withdraw();
		} else if(mStatus.equals(GetUserCourseListModel.VALUE_STATUS_REVIEWED)){
			publish();
		}
	}
	
	private void withdraw(){
		new WithdrawCourseModel(this).withDraw(mCourse.getCid(), this);
	}
	
	private void publish(){
		new PublishCourseModel(this).publish(mCourse.getCid(), this);
	}

	private void goBack() {
		finish();
	}

}
