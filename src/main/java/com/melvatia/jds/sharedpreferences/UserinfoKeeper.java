/*
 * Saves the ten-field Userinfo profile to a private SharedPreferences file and loads it back,
 * treating an empty uid as no stored user. Loading reads every key on a new thread and blocks the
 * caller until it finishes; saving commits on the caller's thread, while clearing commits on a
 * thread of its own after the call returns. All values, including status, level and star, are kept
 * as strings.
 */
package com.melvatia.jds.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.melvatia.jds.bean.Userinfo;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class UserinfoKeeper {

    private static final String PREFERENCES_NAME = "xdsbusiness_userinfo";

    /**
     * These are the on-disk key names; renaming one makes existing installs read "" for that
     * field.
     */
    private static final String KEY_UID = "uid";
    private static final String KEY_STATUS = "status";
    private static final String KEY_GENDER = "gender";
    private static final String KEY_LOGIN_NAME = "loginName";
    private static final String KEY_UNSETTLED = "unsettled";
    private static final String KEY_COURSE_STATUS = "courseStatus";
    private static final String KEY_LEVEL = "level";
    private static final String KEY_SIGN = "sign";
    private static final String KEY_STAR = "star";
    private static final String KEY_USER_NAME = "userName";

    public static Userinfo getUserinfo(final Context context) {
        if (context == null) return null;
        try {
            Callable<Userinfo> callable = new Callable<Userinfo>() {
                public Userinfo call() throws Exception {
                    Userinfo userinfo = new Userinfo();
                    SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
                    // Every key defaults to "", so a field never written comes back empty rather
                    // than null.
                    userinfo.setUid(pref.getString(KEY_UID, ""));
                    userinfo.setStatus(pref.getString(KEY_STATUS, ""));
                    userinfo.setGender(pref.getString(KEY_GENDER, ""));
                    userinfo.setLoginName(pref.getString(KEY_LOGIN_NAME, ""));
                    userinfo.setUnsettled(pref.getString(KEY_UNSETTLED, ""));
                    userinfo.setLevel(pref.getString(KEY_LEVEL, ""));
                    userinfo.setCourseStatus(pref.getString(KEY_COURSE_STATUS, ""));
                    userinfo.setStar(pref.getString(KEY_STAR, ""));
                    userinfo.setSign(pref.getString(KEY_SIGN, ""));
                    userinfo.setUserName(pref.getString(KEY_USER_NAME, ""));
                    return userinfo;
                }
            };
            FutureTask<Userinfo> futureTask = new FutureTask<>(callable);
            new Thread(futureTask).start();
            // get() waits for the worker; an interruption or exception is logged by the catch
            // below and null is returned.
            Userinfo userinfo = futureTask.get();
            // An empty uid means no user is stored, for example after clear, and the other nine
            // fields are then discarded.
            if (userinfo.getUid().equals("")) {
                userinfo = null;
            }
            return userinfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * All ten fields go into one commit, so readers see either all of the old values or all of the
     * new ones. The commit runs on the caller's thread, so a read right after it (such as
     * GetUserinfoModel's listener) sees the new values.
     */
    public static void writeUserinfo(final Context context, final Userinfo userinfo) {
        if (context == null || userinfo == null) return;
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        // putString with a null value removes that key, so any null getter leaves the field
        // reading as "" afterwards; a null uid makes getUserinfo return null.
        editor.putString(KEY_UID, userinfo.getUid());
        editor.putString(KEY_STATUS, userinfo.getStatus());
        editor.putString(KEY_GENDER, userinfo.getGender());
        editor.putString(KEY_LOGIN_NAME, userinfo.getLoginName());
        editor.putString(KEY_UNSETTLED, userinfo.getUnsettled());
        editor.putString(KEY_COURSE_STATUS, userinfo.getCourseStatus());
        editor.putString(KEY_LEVEL, userinfo.getLevel());
        editor.putString(KEY_SIGN, userinfo.getSign());
        editor.putString(KEY_STAR, userinfo.getStar());
        editor.putString(KEY_USER_NAME, userinfo.getUserName());
        editor.commit();
    }

    /**
     * Clear commits on a new thread, so unlike writeUserinfo a getUserinfo straight after may
     * still return the old profile; the synchronized lock covers only starting that thread.
     */
    public static synchronized void clear(final Context context) {
        if (context == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.clear();
                editor.commit();
            }
        }).start();
    }

}
