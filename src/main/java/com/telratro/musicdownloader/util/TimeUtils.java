/*
 * Formats a count of seconds as a clock string: 125 gives 02:05, and 3725 gives 1:02:05 with the
 * hours unpadded.
 */
package com.telratro.musicdownloader.util;

import java.util.Locale;

public class TimeUtils {

    /**
     * 秒转换为 mm:ss，超过一小时为 h:mm:ss
     */
    public static String convertTimes(long seconds) {
        if (seconds >= 3600) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }
}
