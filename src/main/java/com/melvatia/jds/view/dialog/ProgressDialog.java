/*
 * Shows a non-cancelable waiting dialog whose three dots change shade in a repeating cycle.
 * onCreate starts a background thread that posts the numbers 0, 1, 2, 0, ... every 300 ms through
 * a Handler. The Handler applies each number to the dots on the thread whose Looper it is bound
 * to, and onStop ends the worker thread.
 */
package com.melvatia.jds.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import com.melvatia.jds.R;
import com.melvatia.jds.util.ScreenUtils;

public class ProgressDialog extends AlertDialog {


    /**
     * Created during field initialization, so it binds to the Looper of the thread that constructs
     * the dialog, and view updates run there.
     */
    private MyHandler mHandler = new MyHandler();

    /**
     * Started once in onCreate and stopped in onStop.
     */
    private GenerateCycleNumberThread mThread = new GenerateCycleNumberThread();

    private int mResIdStandardGreen;
    private int mResIdLighterGreen;
    private int mResIdLightestGreen;

    private static final String KEY_NUMBER = "number";

    /**
     * Milliseconds the worker sleeps between numbers, so one full three-step cycle takes about 900
     * ms.
     */
    private static final int INTERVEL = 300;

    private View mVPoint1;
    private View mVPoint2;
    private View mVPoint3;

    public ProgressDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress);
        init();
        // Started after init so the dot views exist before the first message is handled.
        mThread.start();
    }

    private void init() {

        // Width is the screen width less 300, e.g. 1080 gives 780; writing lp back with
        // setAttributes applies it to the window.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // width
        lp.width = ScreenUtils.getScreenWidth(getContext()) - 300;
        getWindow().setAttributes(lp);

        //not cancelable
        setCancelable(false);

        mVPoint1 = findViewById(R.id.point_progress_1);
        mVPoint2 = findViewById(R.id.point_progress_2);
        mVPoint3 = findViewById(R.id.point_progress_3);

        mResIdStandardGreen = R.drawable.point_green;
        mResIdLighterGreen = R.drawable.point_green_lighter;
        mResIdLightestGreen = R.drawable.point_green_lightest;


    }

    /**
     * @param number 0,1,2
     */
    private void updateView(int number) {
        // Each number gives the three dots three different shades, moving the standard green from
        // dot 3 (for 0) to dot 1 (for 1) to dot 2 (for 2); any other value leaves the backgrounds
        // unchanged.
        switch (number) {
            case 0:
                mVPoint1.setBackgroundResource(mResIdLightestGreen);
                mVPoint2.setBackgroundResource(mResIdLighterGreen);
                mVPoint3.setBackgroundResource(mResIdStandardGreen);
                break;
            case 1:
                mVPoint1.setBackgroundResource(mResIdStandardGreen);
                mVPoint2.setBackgroundResource(mResIdLightestGreen);
                mVPoint3.setBackgroundResource(mResIdLighterGreen);
                break;
            case 2:
                mVPoint1.setBackgroundResource(mResIdLighterGreen);
                mVPoint2.setBackgroundResource(mResIdStandardGreen);
                mVPoint3.setBackgroundResource(mResIdLightestGreen);
                break;
        }
    }

    /**
     * Wraps the number in a Bundle under KEY_NUMBER so the worker thread never touches views; the
     * Handler applies it instead.
     */
    private void publishNumber(int number) {
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putInt(KEY_NUMBER, number);
        msg.setData(b);
        mHandler.sendMessage(msg);
    }


    private class GenerateCycleNumberThread extends Thread {
        private boolean mShouldRun;

        /**
         * Clearing the flag ends the loop after its current pass, and interrupt cuts a pending
         * sleep short so that happens promptly.
         */
        public void stopThread() {
            mShouldRun = false;
            interrupt();
        }

        @Override
        public void run() {
            mShouldRun = true;
            int i = 0;
            while (mShouldRun) {
                // i goes 0, 1, 2 and resets to 0 before publishing, so only these three values are
                // ever sent.
                if (i > 2) {
                    i = 0;
                }
                publishNumber(i);
                // An interrupt from stopThread is swallowed here; the loop then increments i and
                // rechecks mShouldRun.
                try {
                    Thread.sleep(INTERVEL);
                } catch (Exception e) {
                }
                i++;
            }
            super.run();
        }
    }


    @Override
    protected void onStop() {
        mThread.stopThread();
        super.onStop();
    }


    class MyHandler extends Handler {


        public MyHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            // Reads with a default of 0, so a message without the key shows the first state.
            int number = msg.getData().getInt(KEY_NUMBER, 0);
            updateView(number);
            super.handleMessage(msg);
        }
    }

}
