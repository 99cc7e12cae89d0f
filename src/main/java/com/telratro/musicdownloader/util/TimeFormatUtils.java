/*
 * Formats a millisecond duration as clock text. It reuses one static StringBuilder and Formatter,
 * and clears the builder before each call.
 */
package com.telratro.musicdownloader.util;

import java.util.Formatter;
import java.util.Locale;

public class TimeFormatUtils {

    private static StringBuilder formatBuilder = new StringBuilder();

    private static Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());

    public static String convertMusicTime(long ms) {
        if (ms < 0) {
            return "--:--";
        }
        // For example, 3725000 ms gives 5 s, 2 min and 1 h, so the output is "1:02:05". Whole days
        // are dropped because hours are taken modulo 24.
        long seconds = ms % 60000L / 1000L;
        long minutes = ms % 3600000L / 60000L;
        long hours = ms % 86400000L / 3600000L;
        // Formatter appends to formatBuilder, so without this reset each result would contain the
        // earlier ones.
        formatBuilder.setLength(0);
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            // Under an hour both fields are padded, so 65000 ms gives "01:05".
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }
}
