/*
 * Rewrites each playlist path of the form "/<hex>[/audios]/<hex>/index.m3u8" inside ts into a
 * direct .mp3 path. Text outside the matches is copied through unchanged by appendReplacement and
 * appendTail.
 */
package com.telratro.musicdownloader.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlFormatUtils {

    public static String convertUrl(String ts) {
        // 使用正则表达式提取目标片段
        Pattern pattern = Pattern.compile("/[0-9a-f]+(/audios)?/([0-9a-f]+)/index.m3u8");
        Matcher matcher = pattern.matcher(ts);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String group = matcher.group();
            String gAfter = group.replace("/index.m3u8", ".mp3");
            String groupAfter = "";
            if (gAfter.contains("/audios")) {
                // For example, "/ab12/audios/cd34/index.m3u8" becomes "/audios/cd34.mp3".
                groupAfter = "/audios" + (gAfter.split("/audios"))[1];
            } else {
                // For example, "/ab12/cd34/index.m3u8" becomes "/cd34.mp3", which drops the first
                // hex segment.
                groupAfter = "/" + gAfter.substring(gAfter.lastIndexOf("/") + 1);
            }
            // appendReplacement treats $ and \ in the replacement as special, but these hex and
            // "/audios" pieces contain neither.
            matcher.appendReplacement(result, groupAfter);
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
