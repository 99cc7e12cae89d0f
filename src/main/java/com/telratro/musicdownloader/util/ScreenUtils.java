/*
 * Reads the status bar height from the platform's status_bar_height dimen, using an application
 * Context held in a static field. init must run before getStatusBarHeight.
 */
package com.telratro.musicdownloader.util;

import android.annotation.SuppressLint;
import android.content.Context;

public class ScreenUtils {

    @SuppressLint("StaticFieldLeak")
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * 状态栏高度
     */
    public static int getStatusBarHeight() {
        int resId = sContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the platform has no such dimen.
        return resId > 0 ? sContext.getResources().getDimensionPixelSize(resId) : 0;
    }
}
