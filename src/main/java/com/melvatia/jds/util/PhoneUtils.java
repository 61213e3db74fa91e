/*
 * Returns the device identifier reported by the telephony system service; reading it needs
 * phone-state permission.
 */
package com.melvatia.jds.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneUtils {

    public static String getIMEI(Context context) {
        TelephonyManager tManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tManager.getDeviceId();
    }
}
