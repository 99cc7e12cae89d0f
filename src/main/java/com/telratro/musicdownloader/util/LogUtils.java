/*
 * Both methods have empty bodies, so every message passed in is discarded.
 */
package com.telratro.musicdownloader.util;

public class LogUtils {

    public static void d(String log) {
    }

    public static void w(String log) {
    }

}
