/*
 * Shows a message string in a dialog styled with R.style.dialog, with a single button that closes
 * it. The text is stored by the constructor and only written into the view in onCreate, once the
 * layout exists.
 */
package com.melvatia.jds.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melvatia.jds.R;

public class FailDialog extends AlertDialog implements View.OnClickListener {

    /**
     * Message passed to the constructor, held until init can write it into the TextView.
     */
    private String mInfomation;

    private TextView mTvInfomation;

    private Button mBtnSubmit;

    public FailDialog(Context context, String infomation) {
        super(context, R.style.dialog);
        this.mInfomation = infomation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_fail);
        init();
    }

    /**
     * Must run after setContentView, because findViewById looks the views up in that layout.
     */
    private void init() {
        this.mBtnSubmit = (Button) findViewById(R.id.btn_submit);
        this.mBtnSubmit.setOnClickListener(this);

        this.mTvInfomation = (TextView) findViewById(R.id.tv_info);
        this.mTvInfomation.setText(mInfomation);
    }

    @Override
    public void onClick(View v) {
        // Only the submit button is registered with this listener, so other ids fall through and
        // do nothing.
        switch (v.getId()) {
            case R.id.btn_submit:
                onSubmit();
                break;
            default:
                break;
        }
    }

    private void onSubmit() {
        dismiss();
    }
}
