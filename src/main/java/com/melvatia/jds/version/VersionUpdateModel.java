/*
 * Asks the server whether a newer app version exists and, if so, offers it in a dialog and starts
 * the download when the user confirms. update() posts the installed version code and a client
 * type, and the reply comes back through onResponse. A readable reply is stored in
 * VersionUpdateInfoKeeper, along with a flag saying whether the app is current. doUpdate builds
 * its dialog from that stored info, not from the reply itself. onSubmit hands the stored info to
 * VersionUpdateTask and closes the dialog.
 */
package com.melvatia.jds.version;

import android.content.Context;

import com.android.volley.Request;
import com.melvatia.jds.bean.VersionInfo;
import com.melvatia.jds.bean.VersionResult;
import com.melvatia.jds.http.HttpRequest;
import com.melvatia.jds.http.UrlCreator;
import com.melvatia.jds.sharedpreferences.VersionUpdateInfoKeeper;
import com.melvatia.jds.task.VersionUpdateTask;
import com.melvatia.jds.util.AppUtils;
import com.melvatia.jds.util.FastJsonUtils;
import com.melvatia.jds.util.Logger;
import com.melvatia.jds.view.dialog.CommonDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * <b>功能：</b>检测是否需要升级<br>
 */
public class VersionUpdateModel implements HttpRequest.OnResponseListener, CommonDialog.OnSubmitListener {

    public static final String TAG = VersionUpdateModel.class.getSimpleName();
    private static final String KEY_VERSION_CODE = "versionCode";
    private static final String KEY_CLIENT_TYPE = "clientType";
    private static final String VALUE_CLIENT_TYPE = "2";
    /**
     * Fallback when the server's version code is not a number: newVersion stays 0, so any
     * installed code of 0 or more counts as current and no dialog appears.
     */
    private static final int DEFALT_NOW_VERSION = 0;

    private VersionInfo mVersionInfo;
    private CommonDialog mDialog;
    private Context mContext;

    public VersionUpdateModel(Context context) {
        mContext = context;
    }

    public void update() {
        getNewVersion();
    }

    private void getNewVersion() {
        String url = UrlCreator.getLatestVersionUrl();
        long versionCode = AppUtils.getVersionCode(mContext);
        Map<String, String> params = new HashMap<String, String>();
        // The installed code is sent as a decimal string, e.g. 12 becomes "12".
        params.put(KEY_VERSION_CODE, versionCode + "");
        params.put(KEY_CLIENT_TYPE, VALUE_CLIENT_TYPE);
        // Passing this as the listener routes the reply to onResponse, which forwards it to
        // onGetNewVersion.
        new HttpRequest(mContext.getApplicationContext()).request(Request.Method.POST, params, url, this);
    }

    private void onGetNewVersion(boolean getDataSucceed, String resultStr) {
        if (getDataSucceed) {
            VersionResult result = FastJsonUtils.getResult(resultStr, VersionResult.class);
            // A reply that can't be read gives no result, as a failed request does.
            mVersionInfo = result == null ? null : result.getResult();
            if (mVersionInfo != null) {
                // Stored before the comparison because doUpdate reads the info back from the
                // keeper rather than from this field.
                VersionUpdateInfoKeeper.setVersionInfo(mContext, mVersionInfo);
                int newVersion = DEFALT_NOW_VERSION;
                try {
                    // A value such as "1.2" throws NumberFormatException here, which is caught and
                    // leaves the fallback of 0.
                    newVersion = Integer.parseInt(result.getResult().getVersionCode());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                boolean isNewVersion = checkLatestVersion(newVersion);
                // True means the installed build is up to date, so the dialog is shown only when
                // the comparison returns false.
                if (!isNewVersion) {
                    doUpdate();
                }
            }
        }
    }

    private boolean checkLatestVersion(int newVersion) {
        int nowVersion = AppUtils.getVersionCode(mContext);
        Logger.e(TAG, "nowVersion = " + nowVersion);
        Logger.e(TAG, "newVersion = " + newVersion);
        // Example: installed 12 and server 13 gives false (update offered); installed 13 and
        // server 13 gives true.
        boolean isNewVersion = nowVersion >= newVersion;
        VersionUpdateInfoKeeper.setLatestVersion(mContext, isNewVersion);
        return isNewVersion;
    }

    public void doUpdate() {
        String nowVersionName = AppUtils.getVersionName(mContext);
        // Reloads the info last saved by onGetNewVersion and overwrites the field, so onSubmit
        // downloads exactly what the dialog describes.
        mVersionInfo = VersionUpdateInfoKeeper.getVersionInfo(mContext);
        StringBuffer sb = new StringBuffer();
        sb.append("您有新的版本: ").append(mVersionInfo.getVersionName()).append("\n\n当前版本:").append(nowVersionName)
                .append("\n\n更新内容: ").append("\n" + mVersionInfo.getVersionDesc()).append("\n");
        // This object is the dialog's submit listener, so the button press arrives in onSubmit.
        mDialog = new CommonDialog(mContext, sb.toString(), "立即更新", this);
        mDialog.show();
    }

    @Override
    public void onSubmit() {
        downloadFile(mContext, mVersionInfo);
        // The dialog does not close itself on submit, so it is dismissed here after the download
        // task starts.
        mDialog.dismiss();
    }

    private void downloadFile(Context context, VersionInfo version) {
        new VersionUpdateTask(context, version).update();
    }

    @Override
    public void onResponse(boolean getDataSucceed, String responseStr) {
        onGetNewVersion(getDataSucceed, responseStr);
    }

}
