/*
 * Binds settlement items to list rows, reusing each inflated row through a ViewHolder stored as
 * its tag. getView shows the course title, the trimmed creation time, the bid and the cashed
 * amount converted from cents to yuan. It also shows the status text from GetSettleRecordModel and
 * a background chosen by status code. The item list is stored by reference and read directly by
 * getCount and getView.
 */
package com.melvatia.jds.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvatia.jds.R;
import com.melvatia.jds.bean.SettleRecordResult.SettleRecord.SettleItem;
import com.melvatia.jds.model.GetSettleRecordModel;
import com.melvatia.jds.util.StringUtils;

import java.util.List;

public class SettleAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<SettleItem> mSettleItems;

	public SettleAdapter(Context context, List<SettleItem> settleItems) {
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSettleItems = settleItems;
	}

	@Override
	public int getCount() {
		return mSettleItems.size();
	}

	@Override
	public Object getItem(int index) {
		return mSettleItems.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The position is used as the id, so ids shift when items are added or removed.
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Child views are looked up only when a row is first inflated; reused rows read them back
		// from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_settle, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.tvCourseName = (TextView) convertView
					.findViewById(R.id.tv_course_name);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tvBid = (TextView) convertView.findViewById(R.id.tv_bid);
			viewHolder.tvValue = (TextView) convertView.findViewById(R.id.tv_value);
			viewHolder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		SettleItem settleItem = mSettleItems.get(position);
		viewHolder.tvCourseName.setText(settleItem.getCourseTitle());
		viewHolder.tvTime.setText("收款时间: " + trimTime(settleItem.getCreateTime()));
		viewHolder.tvBid.setText("快学券: " + settleItem.getBid());
		// The amount is given in cents and shown in yuan, with two leading spaces and no label.
		viewHolder.tvValue.setText("  "
				+ StringUtils.cent2Yuan(settleItem.getCashedValue()) + "元");
		// Each branch below calls equals on this value, so a null status would throw.
		String status = settleItem.getStatus();
		viewHolder.tvStatus.setText(GetSettleRecordModel.getStatusStr(status));
		// "0" and "1" get orange, "2" green; other codes no background, as a new row has.
		if (status.equals(GetSettleRecordModel.STATUS_CERTIFYING)
				|| status.equals(GetSettleRecordModel.STATUS_CERTIFIED)) {
			viewHolder.tvStatus.setBackgroundResource(R.color.orange);
		} else if (status.equals(GetSettleRecordModel.STATUS_CASHED)) {
			viewHolder.tvStatus.setBackgroundResource(R.color.standard_green);
		} else {
			viewHolder.tvStatus.setBackgroundResource(0);
		}

		return convertView;
	}

	/**
	 * A string of at least 16 characters keeps characters 5 to 15, so "yyyy-MM-dd HH:mm:ss" shows
	 * as "MM-dd HH:mm"; a shorter string is returned as is.
	 */
	private String trimTime(String time) {
		if (time.length() >= 16) {
			return time.substring(5, 16);
		} else {
			return time;
		}
	}

	static class ViewHolder {
		TextView tvCourseName;
		TextView tvTime;
		TextView tvBid;
		TextView tvValue;
		TextView tvStatus;
	}
}
