/*
 * Non-cancellable progress dialog for an app download. The owner calls setProgress with the bytes
 * received so far. It turns the VersionInfo size, given in kilobytes, into bytes and shows
 * "received / total" plus a percentage on the bar. Both the close icon and the cancel button go to
 * the listener, which must itself dismiss the dialog and stop the download. setProgress may only
 * be called after the dialog has been shown, since the views are bound in onCreate.
 */
package com.melvatia.jds.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvatia.jds.R;
import com.melvatia.jds.bean.VersionInfo;
import com.melvatia.jds.util.ScreenUtils;

import java.text.DecimalFormat;

public class DownloadDialog extends AlertDialog implements View.OnClickListener {

    public static final String TAG = DownloadDialog.class.getSimpleName();
    private Context mContext;
    private ImageView mIvClose;
    private Button mBtnCancel;
    private TextView mTvInfomation;
    private ProgressBar mPbDownload;
    private TextView mTvPercent;
    private TextView mTvProgress;
    private VersionInfo mVersion;
    private OnDownloadCancelListener mOnCancelListener;

    public DownloadDialog(Context context, VersionInfo version, OnDownloadCancelListener listener) {
        super(context, R.style.dialog);
        this.mContext = context;
        this.mVersion = version;
        this.mOnCancelListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_download);
        init();
    }

    private void init() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ScreenUtils.getScreenWidth(getContext()) - 160;
        getWindow().setAttributes(lp);

        mIvClose = (ImageView) findViewById(R.id.iv_close);
        mIvClose.setOnClickListener(this);
        mTvInfomation = (TextView) findViewById(R.id.tv_infomation);
        mPbDownload = (ProgressBar) findViewById(R.id.pb_download);
        mTvPercent = (TextView) findViewById(R.id.tv_percent);
        mTvProgress = (TextView) findViewById(R.id.tv_progress);
        mBtnCancel = (Button) findViewById(R.id.btn_cancel);
        mBtnCancel.setOnClickListener(this);

        setCanceledOnTouchOutside(false);
        setCancelable(false);

    }

    public void setProgress(int progress) {
        // Example: a size of "2048" gives 2,097,152 bytes. A non-numeric size throws
        // NumberFormatException, and values of 2,097,152 KB or more overflow int.
        int fileSize = Integer.parseInt(mVersion.getSize()) * 1024;// k 字节为单位
        mTvProgress.setText(sizeConvert(progress) + " / " + sizeConvert(fileSize));
        int prog = getProgress(progress, fileSize);
        mTvPercent.setText(prog + "%");
        // The percentage is set directly, which matches a bar whose maximum is the default of 100.
        mPbDownload.setProgress(prog);
    }

    private String sizeConvert(int sizeBytes) {// bytes
        String s;
        // Examples: 512 gives "512B", 1536 gives "1.50K", and 3,145,728 gives "3.00M".
        if (sizeBytes < 1024) {
            s = sizeBytes + "B";
        } else {
            DecimalFormat df = new DecimalFormat("0.00");
            float sizeK = ((float) sizeBytes) / 1024;
            if (sizeK < 1024) {// K
                s = df.format(sizeK) + "K";
            } else {
                float sizeM = sizeK / 1024;
                s = df.format(sizeM) + "M";
            }
        }
        return s;
    }

    private int getProgress(int size, int totalSize) {// bytes
        // Float arithmetic avoids int overflow of 100 * size; e.g. 1,048,576 of 2,097,152 gives
        // 50. A zero total gives 0 before any bytes arrive (NaN) and 100 after (infinity, then
        // capped).
        int progress = (int) (100.0F * size / totalSize);
        // Capped so that receiving more bytes than the declared size never shows more than 100%.
        if (progress > 100) {
            progress = 100;
        }
        return progress;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                onClose();
                break;
            case R.id.btn_cancel:
                onCancel();
                break;
            default:
                break;
        }
    }

    /**
     * 关闭
     */
    private void onClose() {
        // Closing is treated the same as cancelling, so the download is never left running behind
        // a hidden dialog.
        onCancel();
    }

    /**
     * 取消下载
     */
    private void onCancel() {
        // Does not dismiss on its own; the listener is required and owns closing the dialog.
        mOnCancelListener.onDownloadCancel();
    }

    public interface OnDownloadCancelListener {
        public void onDownloadCancel();
    }

}
