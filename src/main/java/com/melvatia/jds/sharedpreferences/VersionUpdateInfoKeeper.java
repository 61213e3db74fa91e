/*
 * Caches the latest release description from the server and a flag saying whether the installed
 * build is current, both in one private SharedPreferences file. Every method is synchronized on
 * the class, so the getters, which start a worker thread and block on its result, hold the lock
 * while waiting and keep the other methods out meanwhile. The flag and the release fields are
 * written separately: setVersionInfo never changes isLatestVersion.
 */
package com.melvatia.jds.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.melvatia.jds.bean.VersionInfo;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class VersionUpdateInfoKeeper {

    private static final String PREFERENCES_NAME = "xds_version_update_info";

    /**
     * Every field, including versionCode, size and forcedUpgrade, is stored as a string under
     * these keys.
     */
    private static final String KEY_ID = "id";
    private static final String KEY_VERSION_NAME = "versionName";
    private static final String KEY_VERSION_DESCRIPTION = "versionDesc";
    private static final String KEY_VERSION_CODE = "versionCode";
    private static final String KEY_SIZE = "size";
    private static final String KEY_FORCE_UPGRADE = "forcedUpgrade";
    private static final String KEY_CLIENT_TYPE = "clientType";
    private static final String KEY_CREATE_TIME = "createTime";
    private static final String KEY_IS_LATEST_VERSION = "isLatestVersion";

    public static synchronized boolean isLatestVersion(final Context context) {
        // Defaults lean to true: a null context, a missing key or a failed read all report the
        // build as latest.
        if (context == null) return true;
        try {
            Callable<Boolean> callable = new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getBoolean(KEY_IS_LATEST_VERSION, true);
                }
            };
            FutureTask<Boolean> futureTask = new FutureTask<>(callable);
            new Thread(futureTask).start();
            return futureTask.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * The lock is released once the thread is started; the flag lands later, so an isLatestVersion
     * call right after may still see the old value.
     */
    public static synchronized void setLatestVersion(final Context context, final boolean isLatestVersion) {
        if (context == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean(KEY_IS_LATEST_VERSION, isLatestVersion);
                editor.commit();
            }
        }).start();
    }

    public static synchronized VersionInfo getVersionInfo(final Context context) {
        if (context == null) return null;
        try {
            Callable<VersionInfo> callable = new Callable<VersionInfo>() {
                public VersionInfo call() throws Exception {
                    VersionInfo versionInfo = new VersionInfo();
                    SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
                    versionInfo.setId(pref.getString(KEY_ID, ""));
                    versionInfo.setClientType(pref.getString(KEY_CLIENT_TYPE, ""));
                    versionInfo.setCreateTime(pref.getString(KEY_CREATE_TIME, ""));
                    versionInfo.setForcedUpgrade(pref.getString(KEY_FORCE_UPGRADE, ""));
                    versionInfo.setSize(pref.getString(KEY_SIZE, ""));
                    versionInfo.setVersionCode(pref.getString(KEY_VERSION_CODE, ""));
                    versionInfo.setVersionDesc(pref.getString(KEY_VERSION_DESCRIPTION, ""));
                    versionInfo.setVersionName(pref.getString(KEY_VERSION_NAME, ""));
                    return versionInfo;
                }
            };
            FutureTask<VersionInfo> futureTask = new FutureTask<>(callable);
            new Thread(futureTask).start();
            // There is no empty check here, so with nothing stored this returns a VersionInfo
            // whose fields are all ""; null comes only from a null context or a failed read.
            return futureTask.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The commit runs on the caller's thread, so doUpdate, which reads the info back right after
     * VersionUpdateModel stores it, sees the new values.
     */
    public static synchronized void setVersionInfo(final Context context, final VersionInfo versionInfo) {
        // Only context is checked; versionInfo must not be null, since its getters are called
        // directly.
        if (context == null) return;
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        // A getter returning null removes that key through putString, so the field reads back as
        // "" from getVersionInfo.
        editor.putString(KEY_ID, versionInfo.getId());
        editor.putString(KEY_VERSION_NAME, versionInfo.getVersionName());
        editor.putString(KEY_VERSION_DESCRIPTION, versionInfo.getVersionDesc());
        editor.putString(KEY_VERSION_CODE, versionInfo.getVersionCode());
        editor.putString(KEY_SIZE, versionInfo.getSize());
        editor.putString(KEY_FORCE_UPGRADE, versionInfo.getForcedUpgrade());
        editor.putString(KEY_CLIENT_TYPE, versionInfo.getClientType());
        editor.putString(KEY_CREATE_TIME, versionInfo.getCreateTime());
        editor.commit();
    }

}
