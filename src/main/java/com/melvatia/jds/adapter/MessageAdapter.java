/*
 * Adapts a list of push messages to rows that show each message's text and the time it arrived.
 * The time is formatted through StringUtils.transSystemTime. The list is held by reference, so the
 * owner's changes show after notifyDataSetChanged.
 */
package com.melvatia.jds.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvatia.jds.R;
import com.melvatia.jds.bean.PushMessage;
import com.melvatia.jds.util.StringUtils;

import java.util.List;

/**
 * Rows of the stored push messages: the text and the time it arrived.
 */
public class MessageAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<PushMessage> mMessages;

	public MessageAdapter(Context context, List<PushMessage> messages) {
		mInflater = LayoutInflater.from(context);
		mMessages = messages;
	}

	@Override
	public int getCount() {
		return mMessages.size();
	}

	@Override
	public Object getItem(int index) {
		return mMessages.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused, and both text fields are overwritten below, so no values from
		// an earlier message remain.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_message, parent, false);
		}
		PushMessage message = mMessages.get(position);
		((TextView) convertView.findViewById(R.id.tv_message)).setText(message.getMessage());
		((TextView) convertView.findViewById(R.id.tv_time)).setText(StringUtils.transSystemTime(message.getTime()));
		return convertView;
	}
}
