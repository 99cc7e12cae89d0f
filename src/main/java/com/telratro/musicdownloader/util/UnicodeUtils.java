/*
 * Replaces each backslash-u escape with four hex digits by the char it encodes and leaves all
 * other text as it is. A null input returns null.
 */
package com.telratro.musicdownloader.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UnicodeUtils {

    private static final Pattern UNICODE = Pattern.compile("\\\\u([0-9a-fA-F]{4})");

    /**
     * unicode 转义转为字符
     */
    public static String decode(String str) {
        if (str == null) {
            return null;
        }
        Matcher matcher = UNICODE.matcher(str);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            char c = (char) Integer.parseInt(matcher.group(1), 16);
            // quoteReplacement stops a decoded backslash or dollar sign from being read as a group
            // reference.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(c)));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }
}
