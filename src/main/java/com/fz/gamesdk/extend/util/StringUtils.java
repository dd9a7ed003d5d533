package com.fz.gamesdk.extend.util;

public class StringUtils {

    /**
     * True for null and for the empty text.
     */
    public static boolean isNull(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * The number in str, or def when it is not one.
     */
    public static int str2Int(String str, int def) {
        try {
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static long str2Long(String str, long def) {
        try {
            return Long.parseLong(str.trim());
        } catch (Exception e) {
            return def;
        }
    }
}
