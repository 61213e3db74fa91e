/*
 * Adapts a list of banks to single-line rows that show each bank's name. getItem returns the Bank
 * itself, so a selection handler can read its id as well as its name. The list is held by
 * reference.
 */
package com.melvatia.jds.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvatia.jds.R;
import com.melvatia.jds.bean.GetBankListResult.Bank;

import java.util.List;

/**
 * Rows of BankPopupWindow: one bank name each.
 */
public class PopupWindowAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Bank> mBanks;

	public PopupWindowAdapter(Context context, List<Bank> banks) {
		mInflater = LayoutInflater.from(context);
		mBanks = banks;
	}

	@Override
	public int getCount() {
		return mBanks.size();
	}

	@Override
	public Object getItem(int index) {
		return mBanks.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The position is the id; the bank's own bankId is reached through getItem.
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is given; the name is set again on every
		// bind.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_popupwindow, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_bank_name)).setText(mBanks.get(position).getBankName());
		return convertView;
	}
}
