/*
 * Persists a RealUserinfo of uid, ID number, gender and user name in a private SharedPreferences
 * file and rebuilds it on demand. An empty stored uid stands for no record. Reads run on a new
 * thread the caller waits on; writes and clear each start a thread and return before their commit
 * lands.
 */
package com.melvatia.jds.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.melvatia.jds.bean.RealUserinfo;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class RealUserinfoKeeper {

    private static final String PREFERENCES_NAME = "xdsbusiness_real_userinfo";

    private static final String KEY_UID = "uid";
    private static final String KEY_ID_NUM = "idNum";
    private static final String KEY_GENDER = "gender";
    private static final String KEY_USER_NAME = "userName";

    public static RealUserinfo getRealUserinfo(final Context context) {
        if (context == null) return null;
        try {
            Callable<RealUserinfo> callable = new Callable<RealUserinfo>() {
                public RealUserinfo call() throws Exception {
                    RealUserinfo realUserinfo = new RealUserinfo();
                    SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
                    realUserinfo.setUid(pref.getString(KEY_UID, ""));
                    realUserinfo.setIdNum(pref.getString(KEY_ID_NUM, ""));
                    realUserinfo.setGender(pref.getString(KEY_GENDER, ""));
                    realUserinfo.setUserName(pref.getString(KEY_USER_NAME, ""));
                    return realUserinfo;
                }
            };
            FutureTask<RealUserinfo> futureTask = new FutureTask<>(callable);
            new Thread(futureTask).start();
            // Blocks until the worker has read all four keys; an interruption or a failure in the
            // read is logged and yields null.
            RealUserinfo realUserinfo = futureTask.get();
            // Only uid decides presence: with uid "" and a stored user name, the method still
            // returns null.
            if (realUserinfo.getUid().equals("")) {
                realUserinfo = null;
            }
            return realUserinfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void writeUserinfo(final Context context, final RealUserinfo realUserinfo) {
        if (context == null || realUserinfo == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
                SharedPreferences.Editor editor = pref.edit();
                // Android's putString with a null value removes the key, so a RealUserinfo whose
                // uid is null erases the stored uid and later reads return null.
                editor.putString(KEY_UID, realUserinfo.getUid());
                editor.putString(KEY_ID_NUM, realUserinfo.getIdNum());
                editor.putString(KEY_GENDER, realUserinfo.getGender());
                editor.putString(KEY_USER_NAME, realUserinfo.getUserName());
                // The four keys go in one commit, so a reader sees all old or all new values, but
                // only once this background thread has run.
                editor.commit();
            }
        }).start();
    }

    /**
     * The lock is held only while starting the thread; the commit itself happens later on that
     * thread.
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
