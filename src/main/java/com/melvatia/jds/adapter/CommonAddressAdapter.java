/*
 * Adapts a list of class addresses to rows that show the address text and a delete button. The
 * list is the caller's own object, read directly by getCount, getItem and getView, so the caller
 * must call notifyDataSetChanged after changing it. A delete click passes the row position to the
 * OnDeleteListener, which decides what to remove.
 */
package com.melvatia.jds.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvatia.jds.R;
import com.melvatia.jds.bean.CommonAddressResult.CommonAddress;

import java.util.List;

/**
 * Rows of the class addresses, each with a delete button that hands its index to the listener.
 */
public class CommonAddressAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<CommonAddress> mAddresses;
	private OnDeleteListener mListener;

	public CommonAddressAdapter(Context context, List<CommonAddress> addresses, OnDeleteListener listener) {
		mInflater = LayoutInflater.from(context);
		mAddresses = addresses;
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mAddresses.size();
	}

	@Override
	public Object getItem(int index) {
		return mAddresses.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The position doubles as the id, so ids shift when an entry is removed.
		return index;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_common_address, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_address)).setText(mAddresses.get(position).getAddress());
		// A new listener is set on every bind, so a recycled row reports its current position
		// rather than the one it was first built for.
		convertView.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onDelete(position);
			}
		});
		return convertView;
	}

	/**
	 * Receives the index, in the adapter's list, of the row whose delete button was clicked.
	 */
	public interface OnDeleteListener {
		void onDelete(int index);
	}
}
