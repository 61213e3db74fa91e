/*
 * Keeps the push registration id and a flag recording whether it has been uploaded, in one private
 * SharedPreferences file. The token is read, written and cleared on the caller's thread; the flag
 * is read through a worker thread the caller waits on and written on a thread that returns before
 * committing.
 */
package com.melvatia.jds.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class DeviceTokenKeeper {
    private static final String PREFERENCES_NAME = "jds_device_token";

    private static final String KEY_DEVICE_TOKEN = "deviceToken";
    private static final String KEY_IS_UPLOADED = "is_uploaded";

    public static String getDeviceToken(final Context context) {
        if (context == null) return null;
        // Returns "" rather than null when no token has been stored; null comes only from a null
        // context.
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(KEY_DEVICE_TOKEN, "");
    }

    public static void writeDeviceToken(final Context context, final String token) {
        if (context == null || token == null) return;
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_DEVICE_TOKEN, token);
        editor.commit();
    }

    public static boolean isUploaded(final Context context) {
        if (context == null) return false;
        try {
            Callable<Boolean> callable = new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    // Defaults to false when the flag has never been written or was wiped by
                    // clear.
                    return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getBoolean(KEY_IS_UPLOADED, false);
                }
            };
            FutureTask<Boolean> futureTask = new FutureTask<>(callable);
            new Thread(futureTask).start();
            return futureTask.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The commit happens on a new thread, so isUploaded called straight after may still return the
     * previous value.
     */
    public static void setIsLoaded(final Context context, final boolean isLoaded) {
        if (context == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean(KEY_IS_UPLOADED, isLoaded);
                editor.commit();
            }
        }).start();
    }

    public static void clear(final Context context) {
        if (context == null) return;
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Removes both the token and the upload flag, so after a clear isUploaded returns false
        // and getDeviceToken returns "".
        editor.clear();
        editor.commit();
    }

}
