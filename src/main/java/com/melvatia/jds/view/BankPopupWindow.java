/*
 * Drop-down popup that lists banks under an anchor view, matching the anchor's width and growing
 * with the list up to seven rows. Item clicks go to whatever listener the caller passes to
 * setOnItemClickListener.
 */
package com.melvatia.jds.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.melvatia.jds.R;
import com.melvatia.jds.adapter.PopupWindowAdapter;
import com.melvatia.jds.bean.GetBankListResult;

import java.util.List;

public class BankPopupWindow extends PopupWindow {

    private View popupView;
    private ListView lv;

    @SuppressWarnings("deprecation")
    public BankPopupWindow(Context context, List<GetBankListResult.Bank> data,
                           View parentView) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = inflater.inflate(R.layout.popupwindow_lv, null);
        lv = (ListView) popupView.findViewById(R.id.lv_popupwindow);

        lv.setAdapter(new PopupWindowAdapter(context, data));
        setContentView(popupView);

        // The anchor must already be laid out, otherwise getWidth returns 0 and the popup has no
        // width.
        int width = parentView.getWidth();
        int itemHeight = (int) context.getResources().getDimension(R.dimen.height_input);
        // Rows are capped at seven, each one item height plus 1 px. For example, with 48 px items
        // and 10 banks the height is 7 * 49 = 343 px. An empty list gives a height of 0.
        int height = (data.size() > 7 ? 7 : data.size()) * (itemHeight + 1);

        setWidth(width);
        setHeight(height);
        // Focusable so the list inside the popup receives touch and key input.
        setFocusable(true);

        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        setBackgroundDrawable(dw);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        lv.setOnItemClickListener(listener);
    }

}
