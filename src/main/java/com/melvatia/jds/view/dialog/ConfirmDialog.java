/*
 * Two-button dialog that shows a course title and a student id taken from a StartCourseResult.
 * Each button notifies the optional listener and then dismisses the dialog. The data is read in
 * onCreate, so the result passed in must already hold its inner result object by the time show()
 * is called.
 */
package com.melvatia.jds.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melvatia.jds.R;
import com.melvatia.jds.bean.StartCourseResult;

/**
 * <b>功能：</b>确认按钮Dialog<br>
 */
public class ConfirmDialog extends AlertDialog implements View.OnClickListener {

    private TextView mTvTitle;
    private TextView mTvInfomation;

    private Button mBtnCancel;
    private Button mBtnSubmit;

    private StartCourseResult mResult;
    private OnHandleListener mListener;

    /**
     * The result must be non-null and carry a non-null getResult(), because init reads both
     * without checking.
     */
    public ConfirmDialog(Context context, StartCourseResult result, OnHandleListener listener) {
        super(context, R.style.dialog);
        this.mResult = result;
        this.mListener = listener;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        init();
    }

    private void init() {

        // Unlike the other dialogs here, no window width is set, so the style and layout decide
        // the size.
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvInfomation = (TextView) findViewById(R.id.tv_info);
        mBtnCancel = (Button) findViewById(R.id.btn_cancel);
        mBtnSubmit = (Button) findViewById(R.id.btn_submit);

        mBtnCancel.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);

        mTvTitle.setText(mResult.getResult().getCourseTitle());
        mTvInfomation.setText(mResult.getResult().getStudentId());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                onSubmit();
                break;
            case R.id.btn_cancel:
                onCancel();
                break;
            default:
                break;
        }
    }

    /**
     * 取消
     */
    private void onCancel() {
        // A null listener is allowed; the dialog still closes.
        if (mListener != null) {
            mListener.onCancel();
        }
        // Dismissed after the callback, so the listener runs while the dialog is still showing.
        this.dismiss();
    }

    /**
     * 开始上课
     */
    private void onSubmit() {
        if (mListener != null) {
            mListener.onSubmit();
        }
        this.dismiss();
    }

    public interface OnHandleListener {
        public void onCancel();
        public void onSubmit();
    }

}
