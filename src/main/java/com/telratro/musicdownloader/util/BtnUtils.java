/*
 * Debounces clicks with a single static timestamp, so all callers share one 500 ms window.
 */
package com.telratro.musicdownloader.util;

/**
 * Btn防止重复点击
 */
public class BtnUtils {

    private static long clickTime = 0;

    public static boolean isClickAllowed() {
        long currentTime = System.currentTimeMillis();
        // Example: a click at 1000 ms passes and stores 1000; a click at 1300 is refused without
        // updating the stamp; a click at 1600 passes.
        if (currentTime - clickTime > 500) {
            clickTime = currentTime;
            return true;
        }
        return false;
    }

}
