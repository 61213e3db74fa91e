/*
 * Stores the signed-in user's token and uid in a private SharedPreferences file and reads them
 * back as an AccessToken, where an empty token means no one is logged in. Reads run on a new
 * thread but the caller blocks on the result, while writes and clear run on a thread of their own
 * and return before the commit.
 */
package com.melvatia.jds.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.melvatia.jds.bean.AccessToken;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class AccessTokenKeeper {
    private static final String PREFERENCES_NAME = "jds_access_token";

    private static final String KEY_TOKEN = "token";
    private static final String KEY_UID = "uid";

    public static AccessToken getAccessToken(final Context context) {
        if (context == null) return null;
        try {
            Callable<AccessToken> callable = new Callable<AccessToken>() {
                public AccessToken call() throws Exception {
                    AccessToken accessToken = new AccessToken();
                    SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
                    accessToken.setToken(pref.getString(KEY_TOKEN, ""));
                    accessToken.setUid(pref.getString(KEY_UID, ""));
                    return accessToken;
                }
            };
            FutureTask<AccessToken> futureTask = new FutureTask<>(callable);
            new Thread(futureTask).start();
            // get() blocks until the worker thread has read both keys; if it is interrupted or the
            // read throws, the catch logs it and null is returned.
            AccessToken accessToken = futureTask.get();
            // A missing token reads as "", so with nothing stored the result is null even if a uid
            // is present.
            if (accessToken.getToken().equals("")) {
                accessToken = null;
            }
            return accessToken;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void writeAccessToken(final Context context, final AccessToken token) {
        if (context == null || token == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString(KEY_UID, token.getUid());
                editor.putString(KEY_TOKEN, token.getToken());
                editor.commit();
            }
        }).start();
    }

    /**
     * synchronized covers only starting the thread; the clear itself runs afterwards, so a read
     * made right after may still see the old token.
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
