/*
 * Non-cancellable message dialog with a close icon and one action button whose label can be
 * supplied. Its views are bound in onCreate, so the text passed to the constructor appears when
 * the dialog is first shown. The action button only calls the listener, which decides whether to
 * dismiss; the close icon dismisses without notifying anyone.
 */
package com.melvatia.jds.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvatia.jds.R;
import com.melvatia.jds.util.ScreenUtils;

public class CommonDialog extends AlertDialog implements View.OnClickListener {

    public static final String TAG = CommonDialog.class.getSimpleName();
    private Context mContext;
    private ImageView mIvClose;
    private Button mBtnSubmit;
    private TextView mTvInfomation;
    private String mInfomation;
    private String mBtnText;
    private OnSubmitListener mOnSubmitListener;

    public CommonDialog(Context context, String infomation, String btnText, OnSubmitListener listener) {
        super(context, R.style.dialog);
        this.mContext = context;
        this.mInfomation = infomation;
        this.mBtnText = btnText;
        this.mOnSubmitListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common);
        init();
    }

    private void init() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Width is the screen width minus 160 px, e.g. 1080 px gives a 920 px dialog.
        lp.width = ScreenUtils.getScreenWidth(getContext()) - 160;
        getWindow().setAttributes(lp);

        mIvClose = (ImageView) findViewById(R.id.iv_close);
        mIvClose.setOnClickListener(this);
        mTvInfomation = (TextView) findViewById(R.id.tv_infomation);
        mBtnSubmit = (Button) findViewById(R.id.btn_submit);
        mBtnSubmit.setOnClickListener(this);

        mTvInfomation.setText(mInfomation);
        // A null or empty label keeps the button text defined in the layout.
        if (!TextUtils.isEmpty(mBtnText)) {
            mBtnSubmit.setText(mBtnText);
        }

        // With back and outside touches disabled, only the close icon or the listener can end the
        // dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                onSubmit();
                break;
            case R.id.iv_close:
                onClose();
                break;
            default:
                break;
        }
    }

    /**
     * 关闭
     */
    private void onClose() {
        this.dismiss();
    }

    /**
     * 确认
     */
    private void onSubmit() {
        // The listener given to the constructor must be non-null, since it is called directly.
        mOnSubmitListener.onSubmit();
    }

    public interface OnSubmitListener {
        public void onSubmit();
    }

}
