/*
 * Formats seconds as minutes and seconds; minutes are not capped, so 3600 gives "60:00".
 */
package com.dalvanix.common.utils;

public class DateUtil {

    /**
     * 秒数转为 mm:ss，例如 65 -> "01:05"
     */
    public static String dateTransformTommss(long seconds) {
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }
}
