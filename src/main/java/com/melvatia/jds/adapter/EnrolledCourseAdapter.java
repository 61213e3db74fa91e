/*
 * Binds a list of enrolled-course beans to list rows, reusing each inflated row through a
 * ViewHolder kept in the row's tag. getView fills the texts from the bean and picks a status
 * background. It shows the dial button only for STATUS_UNCONSUMED and the class-time block only
 * for STATUS_COMMENTED and STATUS_UNCOMMENTED. Every optional part is set to VISIBLE or GONE on
 * every bind, so a recycled row never keeps parts from an earlier course. dial checks the phone
 * number before handing it to the dialer through the adapter's context.
 */
package com.melvatia.jds.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvatia.jds.R;
import com.melvatia.jds.bean.EnrolledCourse;
import com.melvatia.jds.model.GetEnrolledCourseListModel;
import com.melvatia.jds.model.LoadXdsUserImageModel;
import com.melvatia.jds.util.StringUtils;
import com.melvatia.jds.view.RoundImageView;

import java.util.List;

public class EnrolledCourseAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;

	/**
	 * The caller's list is stored by reference, not copied; getCount and getView read it on every
	 * call, so it must not be null.
	 */
	private List<EnrolledCourse> mCourses;

	public EnrolledCourseAdapter(Context context, List<EnrolledCourse> courses) {
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mCourses = courses;
	}

	@Override
	public int getCount() {
		return mCourses.size();
	}

	@Override
	public Object getItem(int index) {
		return mCourses.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The position doubles as the id, so an id follows the slot rather than the course when
		// the list changes.
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only a freshly inflated row looks up its child views; a recycled row takes the holder
		// that was set as its tag here.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_enrolled_course, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.tvCourseName = (TextView) convertView
					.findViewById(R.id.tv_course_name);
			viewHolder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.rivImage = (RoundImageView) convertView
					.findViewById(R.id.riv_stu_img);
			viewHolder.tvStuName = (TextView) convertView.findViewById(R.id.tv_name_stu);
			viewHolder.tvValue = (TextView) convertView.findViewById(R.id.tv_value);
			viewHolder.llDial = (LinearLayout) convertView.findViewById(R.id.ll_dial);
			viewHolder.rlClassTimeContainer = (RelativeLayout) convertView
					.findViewById(R.id.rl_class_time_container);
			viewHolder.tvClassTime = (TextView) convertView.findViewById(R.id.tv_class_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final EnrolledCourse course = mCourses.get(position);
		viewHolder.tvCourseName.setText(course.getCourseTitle());
		// Every branch below calls equals on this value, so getTeachStatus must not return null.
		String status = course.getTeachStatus();
		viewHolder.tvStatus.setText(GetEnrolledCourseListModel
				.statusTranslate(status));
		// Status colour: "1" green, "0" and "6" light gray, "5" orange; any other code dark gray,
		// as a new row has.
		if (status.equals(GetEnrolledCourseListModel.STATUS_UNCONSUMED)) {
			viewHolder.tvStatus.setBackgroundResource(R.color.standard_green);
		} else if (status.equals(GetEnrolledCourseListModel.STATUS_CONSUMED)) {
			viewHolder.tvStatus.setBackgroundResource(R.color.light_gray);
		} else if (status.equals(GetEnrolledCourseListModel.STATUS_UNCOMMENTED)) {
			viewHolder.tvStatus.setBackgroundResource(R.color.orange);
		} else if (status.equals(GetEnrolledCourseListModel.STATUS_COMMENTED)) {
			viewHolder.tvStatus.setBackgroundResource(R.color.light_gray);
		} else {
			viewHolder.tvStatus.setBackgroundResource(R.color.dark_gray);
		}
		// 报名时间
		viewHolder.tvTime.setText("报名时间: " + trimPayTime(course.getPayTime()));
		// 学生头像
		LoadXdsUserImageModel loadXdsUserImageModel = new LoadXdsUserImageModel(
				mContext);
		// A new loader is made on each bind and fills the row's image from the student id.
		loadXdsUserImageModel.loadImage(course.getStudentId(),
				viewHolder.rivImage);
		// 学生姓名
		viewHolder.tvStuName.setText("学员(" + course.getStudentName() + ")");
		// 支付金额
		viewHolder.tvValue.setText("付款"
				+ StringUtils.cent2Yuan(course.getPayValue()) + "元");
		// 电话学生
		if (status.equals(GetEnrolledCourseListModel.STATUS_UNCONSUMED)) {
			// The listener captures this row's final course, so a tap dials that student even
			// after the row is rebound.
			viewHolder.llDial.setVisibility(View.VISIBLE);
			viewHolder.llDial.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dial(course.getStudentPhoneNum());
				}
			});
		} else {
			// GONE also hides a dial button left visible by a previous unconsumed course in a
			// recycled row.
			viewHolder.llDial.setVisibility(View.GONE);
		}
		// 上课时间和时长
		if (status.equals(GetEnrolledCourseListModel.STATUS_COMMENTED)
				|| status.equals(GetEnrolledCourseListModel.STATUS_UNCOMMENTED)) {
			// The time text is built only while the block is shown; a hidden block keeps stale
			// text, which is never visible.
			viewHolder.rlClassTimeContainer.setVisibility(View.VISIBLE);
			viewHolder.tvClassTime.setText("上课时间: "
					+ trimTeachTime(course.getTeachBeginTime()) + "    上课时长: "
					+ course.getCourseDuration() + "分钟");
		} else {
			viewHolder.rlClassTimeContainer.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * A null number or one failing phoneNumCheck only shows a short toast; ACTION_DIAL opens the
	 * dialer with the number filled in and does not place the call.
	 */
	private void dial(String phoneNum) {
		if (phoneNum == null || !StringUtils.phoneNumCheck(phoneNum)) {
			Toast.makeText(mContext, "手机格式异常", Toast.LENGTH_SHORT).show();
		} else {
			Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ phoneNum));
			mContext.startActivity(dialIntent);
		}
	}

	/**
	 * A string of at least 16 characters keeps characters 5 to 15, so "yyyy-MM-dd HH:mm:ss"
	 * becomes "MM-dd HH:mm"; a shorter string is returned unchanged.
	 */
	private String trimPayTime(String payTime) {
		if (payTime.length() >= 16) {
			return payTime.substring(5, 16);
		} else {
			return payTime;
		}
	}

	/**
	 * Keeps the first 16 characters, so "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd HH:mm"; a
	 * shorter string is returned unchanged.
	 */
	private String trimTeachTime(String teachTime) {
		if (teachTime.length() >= 16) {
			return teachTime.substring(0, 16);
		} else {
			return teachTime;
		}
	}

	/**
	 * Holds one row's child views so a recycled row skips findViewById.
	 */
	static class ViewHolder {
		TextView tvCourseName;
		TextView tvStatus;
		TextView tvTime;

		RoundImageView rivImage;
		TextView tvStuName;
		TextView tvValue;
		LinearLayout llDial;

		RelativeLayout rlClassTimeContainer;
		TextView tvClassTime;
	}
}
