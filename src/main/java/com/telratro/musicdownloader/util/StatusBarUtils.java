/*
 * Sets an Activity window's status bar color or background and the tint of its icons. A color
 * resource colors the bar; a drawable goes behind a transparent bar; translucent mode lays content
 * out under the bar. Every path ends in setDarkText.
 */
package com.telratro.musicdownloader.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;

import androidx.core.content.ContextCompat;

public class StatusBarUtils {

    /**
     * 状态栏颜色或背景图（resId 为颜色或 drawable）
     */
    public static void setColor(Activity activity, int resId, boolean isDarkText) {
        Window window = activity.getWindow();
        // The resource's type name decides: "color" tints the bar, and anything else is drawn as
        // the window background under a transparent bar.
        if ("color".equals(activity.getResources().getResourceTypeName(resId))) {
            window.setStatusBarColor(ContextCompat.getColor(activity, resId));
        } else {
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setBackgroundDrawableResource(resId);
        }
        setDarkText(window, isDarkText);
    }

    public static void setStatusColor(Activity activity, boolean isTranslate, boolean isDarkText, int colorRes) {
        if (isTranslate) {
            transitionStatusBar(activity);
        } else {
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
        }
        setDarkText(activity.getWindow(), isDarkText);
    }

    /**
     * 透明状态栏，内容延伸到状态栏下
     */
    public static void transitionStatusBar(Activity activity) {
        Window window = activity.getWindow();
        window.setStatusBarColor(Color.TRANSPARENT);
        // LAYOUT_FULLSCREEN together with LAYOUT_STABLE puts content under the status bar while
        // the insets stay stable.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    // 状态栏深色字体
    private static void setDarkText(Window window, boolean isDarkText) {
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Read-modify-write changes only the light-status-bar flag, so flags set earlier by
        // transitionStatusBar survive.
        decor.setSystemUiVisibility(isDarkText ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
