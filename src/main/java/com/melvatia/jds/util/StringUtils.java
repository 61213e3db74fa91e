/*
 * Checks phone numbers and password lengths, and formats cent amounts and millisecond times as
 * text.
 */
package com.melvatia.jds.util;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    public static final int MIN_LENGTH_PASSWORD = 6;
    public static final int MAX_LENGTH_PASSWORD = 20;

    /**
     * 检查手机号码是否正确
     * @param str 电话号码
     * @return true 正确。false错误
     */
    public static boolean phoneNumCheck(String str) {
        // Anchored at both ends, so the whole string must be 11 digits, starting with 1 and then a
        // digit from 3 to 8, as in 13812345678.
        Pattern patternPhone = Pattern.compile("^1[3-8]\\d{9}$");// 设置手机格式的正则匹配
        Matcher matPhone = patternPhone.matcher(str);
        if (matPhone.find()) {// 手机格式匹配正确
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * 检查密码是否正确
     * @param str 密码
     * @return true 正确。false错误
     */
    public static boolean passwordCheck(String str) {
        // Both bounds are inclusive: 6 and 20 characters pass, 5 and 21 fail.
        if (str.length() >= MIN_LENGTH_PASSWORD && str.length() <= MAX_LENGTH_PASSWORD) {
            return true;
        } else {
            return false;
        }
    }
    
    public static String cent2Yuan(int cent) {
        DecimalFormat df = new DecimalFormat("0.00");
        // Adds 0.01 cent before dividing, then formats to two decimals: 150 becomes 1.5001 and
        // prints as 1.50.
        return "" + df.format((cent + 0.01f) / 100);
    }
    
    public static String cent2Yuan(String centStr) {
        int cent = 0;
        try {
            // Text that is not an integer, including null, falls back to 0 and prints as 0.00.
            cent = Integer.parseInt(centStr);
        } catch (Exception e) {
        }
        
        DecimalFormat df = new DecimalFormat("0.00");
        return "" + df.format((cent + 0.01f) / 100);
    }
    
    public static String transSystemTime(long systemTime) {
        // Formats epoch milliseconds in the device's default time zone as year-month-day
        // hours:minutes.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date dt = new Date(systemTime);
        String sDateTime = sdf.format(dt);
        return sDateTime;
    }
}
