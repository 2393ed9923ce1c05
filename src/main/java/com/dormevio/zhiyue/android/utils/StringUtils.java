/*
 * String helpers that accept null: blank checks that treat whitespace-only strings as blank, an
 * equality test that accepts null, and masking of card or phone numbers down to their last four
 * characters.
 */
package com.dormevio.zhiyue.android.utils;

public class StringUtils {

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static String getCoveredCardNum(String cardNum) {
        return cover(cardNum);
    }

    public static String getCoveredPhoneNum(String phone) {
        return cover(phone);
    }

    static String cover(String s) {
        // Null and strings of four characters or fewer come back unchanged; "13812345678" becomes
        // "*******5678".
        if (s == null || s.length() <= 4) {
            return s;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length() - 4; i++) {
            sb.append('*');
        }
        return sb.append(s.substring(s.length() - 4)).toString();
    }
}
