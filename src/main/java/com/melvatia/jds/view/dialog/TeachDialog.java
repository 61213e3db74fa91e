/*
 * Shows a student's picture and name for an enrolled course and lets the user start teaching it.
 * Pressing the start button calls StartCourseModel with the bid, but only when the course status
 * equals STATUS_UNCONSUMED. The model reports back through onStarted, which shows the result
 * message and, on success, posts the course-started event and closes the dialog.
 */
package com.melvatia.jds.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvatia.jds.R;
import com.melvatia.jds.bean.BaseResult;
import com.melvatia.jds.bean.EnrolledCourse;
import com.melvatia.jds.model.GetEnrolledCourseListModel;
import com.melvatia.jds.model.LoadXdsUserImageModel;
import com.melvatia.jds.model.StartCourseModel;
import com.melvatia.jds.util.EventBusController;
import com.melvatia.jds.util.ScreenUtils;
import com.melvatia.jds.view.RoundImageView;

public class TeachDialog extends AlertDialog implements View.OnClickListener, StartCourseModel.OnStartedListener {

    public static final String TAG = TeachDialog.class.getSimpleName();

    private Button mBtnStart;
    private ImageView mIvCancel;
    private RoundImageView mRivImage;
    /**
     * Kept for the models and the toast, which are given this context rather than getContext().
     */
    private Context mContext;

    /**
     * Passed unchanged to StartCourseModel.start.
     */
    private String mBid;
    private TextView mTvStuName;

    private EnrolledCourse mCourse;

    public TeachDialog(Context context, EnrolledCourse course, String bid) {
        super(context, R.style.dialog);
        this.mContext = context;
        this.mCourse = course;
        this.mBid = bid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_teach);

        init();

    }

    private void init() {
        // Width is the screen width less 240, e.g. 1080 gives 840; setAttributes applies it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // width
        lp.width = ScreenUtils.getScreenWidth(getContext()) - 240;
        getWindow().setAttributes(lp);

        this.mIvCancel = (ImageView) findViewById(R.id.iv_cancel);
        this.mIvCancel.setOnClickListener(this);

        this.mRivImage = (RoundImageView) findViewById(R.id.riv_stu_img);
        this.mTvStuName = (TextView) findViewById(R.id.tv_name_stu);

        this.mBtnStart = (Button) findViewById(R.id.btn_start_teach);
        this.mBtnStart.setOnClickListener(this);

        // mCourse is dereferenced here, so the course given to the constructor must not be null;
        // the image is loaded by student id into the round view.
        new LoadXdsUserImageModel(mContext).loadImage(mCourse.getStudentId(), mRivImage);
        this.mTvStuName.setText("学员(" + mCourse.getStudentName() + ")");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_cancel:
                onCancel();
                break;
            case R.id.btn_start_teach:
                onSubmit();
                break;
        }
    }

    private void onCancel() {
        dismiss();
    }

    /**
     * If the status is anything other than unconsumed, pressing start does nothing and the dialog
     * stays open.
     */
    private void onSubmit() {

        // 现在尝试教学
        if (mCourse.getTeachStatus().equals(GetEnrolledCourseListModel.STATUS_UNCONSUMED)) {
            // true is passed through as isConfirm and this dialog as the listener, so the outcome
            // arrives in onStarted.
            new StartCourseModel(mContext).start(mBid, true, this);
        }

    }

    @Override
    public void onStarted(boolean getDataSucceed, boolean isConfirm, BaseResult result) {
        Toast.makeText(mContext, result.getMessage(), Toast.LENGTH_SHORT).show();
        if (getDataSucceed && result.getStatus().equals("1")) {
            EventBusController.onCourseStarted(result);
            dismiss();
        }
    }
}
