/*
 * Shows one enrolled course: the student's photo, the amount paid and, depending on the teach
 * status, either a phone row or a status line. A non-null bid marks the dialog as opened from a
 * scan. Only then, and only for an unconsumed course, is the start button shown. Pressing it calls
 * StartCourseModel.start with that bid. The reply comes back in onStarted, which toasts the
 * server's message. On status "1" it posts the result through EventBusController and closes the
 * dialog. The phone icon opens the dialler when the stored number passes
 * StringUtils.phoneNumCheck.
 */
package com.melvatia.jds.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.melvatia.jds.util.StringUtils;
import com.melvatia.jds.view.RoundImageView;

public class EnrolledCourseDialog extends AlertDialog implements View.OnClickListener,
        StartCourseModel.OnStartedListener {

    public static final String TAG = EnrolledCourseDialog.class.getSimpleName();

    private RoundImageView mRivImage;

    private LinearLayout mLlPhone;
    private TextView mTvPhoneNum;
    private ImageView mIvPhone;

    private TextView mTvDuration;
    private TextView mTvPriceSum;

    private LinearLayout mLlButtonContainer;
    private Button mBtnCancel;
    private Button mBtnSubmit;

    private TextView mTvStatus;

    private EnrolledCourse mCourse;
    private boolean mIsScan;
    private Context mContext;
    private String mBid;
    private String mNowStatus;

    public EnrolledCourseDialog(Context context, EnrolledCourse course, String bid) {
        super(context, R.style.dialog);
        this.mContext = context;
        this.mCourse = course;
        // The scan mode is derived only from whether a bid was given; the bid itself is kept for
        // the start request.
        this.mIsScan = bid != null;
        this.mBid = bid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_enrolled_course);
        init();
    }

    private void init() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ScreenUtils.getScreenWidth(getContext()) - 160;
        getWindow().setAttributes(lp);

        mRivImage = (RoundImageView) findViewById(R.id.riv_stu_img);
        mLlPhone = (LinearLayout) findViewById(R.id.ll_phone);
        mTvPhoneNum = (TextView) findViewById(R.id.tv_phone_num);
        mIvPhone = (ImageView) findViewById(R.id.iv_phone);
        mIvPhone.setOnClickListener(this);
        mTvDuration = (TextView) findViewById(R.id.tv_duration);
        mTvPriceSum = (TextView) findViewById(R.id.tv_sum_up);
        mLlButtonContainer = (LinearLayout) findViewById(R.id.ll_button_container);
        mBtnCancel = (Button) findViewById(R.id.btn_cancel);
        mBtnSubmit = (Button) findViewById(R.id.btn_submit);

        mBtnCancel.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);

        mTvStatus = (TextView) findViewById(R.id.tv_status);

        // The photo is looked up by student id and drawn into the round image view.
        new LoadXdsUserImageModel(mContext).loadImage(mCourse.getStudentId(), mRivImage);

        // getTeachStatus() must be non-null here, since equals is called on it.
        if (mCourse.getTeachStatus().equals(GetEnrolledCourseListModel.STATUS_UNCONSUMED)) {
            mLlPhone.setVisibility(View.VISIBLE);
            mTvPhoneNum.setText(mCourse.getStudentPhoneNum());
            // The start button is offered only when the dialog came from a scan, because that is
            // the only case with a bid to send.
            if (mIsScan) {
                mLlButtonContainer.setVisibility(View.VISIBLE);
                mBtnSubmit.setText("开始上课");
                mTvStatus.setVisibility(View.GONE);
            } else {
                mLlButtonContainer.setVisibility(View.GONE);
                mTvStatus.setVisibility(View.VISIBLE);
                mTvStatus.setText(GetEnrolledCourseListModel.statusTranslate(mCourse.getTeachStatus()));
            }
        } else {
            mLlPhone.setVisibility(View.GONE);
            mLlButtonContainer.setVisibility(View.GONE);
            mTvStatus.setVisibility(View.VISIBLE);
            mTvStatus.setText(GetEnrolledCourseListModel.statusTranslate(mCourse.getTeachStatus()));
        }
        // The paid value is shown followed by the yuan suffix.
        mTvPriceSum.setText(mCourse.getPayValue() + "元");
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
            case R.id.iv_phone:
                phone2Student();
                break;
            default:
                break;
        }
    }

    private void phone2Student() {
        String phoneNum = mCourse.getStudentPhoneNum();
        // A null or malformed number shows a toast instead of opening the dialler.
        if (phoneNum != null && StringUtils.phoneNumCheck(phoneNum)) {
            // ACTION_DIAL only fills in the dialler with the number; the user still places the
            // call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
            mContext.startActivity(intent);
        } else {
            Toast.makeText(mContext, "手机格式异常", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 取消
     */
    private void onCancel() {
        this.dismiss();
    }

    /**
     * 开始上课
     */
    private void onSubmit() {
        // The status is checked again, so a press cannot start a course that is not unconsumed.
        if (mCourse.getTeachStatus().equals(GetEnrolledCourseListModel.STATUS_UNCONSUMED)) {
            new StartCourseModel(mContext).start(mBid, true, this);
        }
    }

    @Override
    public void onStarted(boolean getDataSucceed, boolean isConfirm, BaseResult result) {
        // The server message is toasted for every reply, whether or not the request succeeded.
        Toast.makeText(mContext, result.getMessage(), Toast.LENGTH_SHORT).show();
        if (getDataSucceed) {
            // Only a status of "1" broadcasts the result and closes the dialog; any other status
            // leaves it open.
            if (result.getStatus().equals("1")) {// 成功
                EventBusController.onCourseStarted(result);
                this.dismiss();
            }
        }
    }

}
