/*
 * Shows centred toasts from MApplication's context and drops quick repeats. Each show call builds
 * a new Toast through checkToast, then sets its text, duration and gravity. It displays the toast
 * only if the message differs from the last one shown or more than 2000 ms have passed since that
 * one. The public entry points take text or a string resource id, and both use the short duration.
 */
package com.telratro.musicdownloader.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.telratro.musicdownloader.base.MApplication;

import java.util.Objects;

/**
 * @Description: 一个简单的Toast工具类
 */
public class ToastUtils extends Activity{
    public enum ToastDisplayTime {
        TOAST_DISPLAY_LONG, TOAST_DISPLAY_SHORT
    }
    /**
     * 上下文对象
     */
    private static final Context context = MApplication.Companion.getMdContext();
    /**
     * Toast对象
     */
    private static Toast toast;
    private static long flagToast = 0;
    /**
     * Declared as Object so it can hold a String or a boxed Integer. A String never equals an
     * Integer, so switching between text and a resource id always shows the toast.
     */
    private static Object lastMsg;
    private ToastUtils() {
    }
    /**
     * 创建新的Toast对象
     */
    private static void checkToast() {
        if (context == null)
            return;
        // A fresh Toast replaces the field each time; the earlier one is not cancelled.
        toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
    }
    /**
     * 设置Toast显示时间
     */
    private static void setToastDisplayTime(ToastDisplayTime displayTime) {
        if (displayTime == ToastDisplayTime.TOAST_DISPLAY_LONG)
            toast.setDuration(Toast.LENGTH_LONG);
        else
            toast.setDuration(Toast.LENGTH_SHORT);
    }
    /**
     * 显示Toast
     */
    private static void show(final String msg, ToastDisplayTime displayTime) {
        checkToast();
        toast.setText(msg);
        setToastDisplayTime(displayTime);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        // For example, the same text shown at 0 ms is skipped at 1500 ms and shown again at 2500
        // ms. flagToast changes only when a toast is shown, so the window counts from the last
        // display.
        if (!Objects.equals(msg, lastMsg) || System.currentTimeMillis() - flagToast > 2000) {
            lastMsg = msg;
            flagToast = System.currentTimeMillis();
            toast.show();
        }

    }
    /**
     * 显示toast
     */
    private static void show(final int msg, ToastDisplayTime displayTime) {
        checkToast();
        // The int overload of setText treats msg as a string resource id.
        toast.setText(msg);
        setToastDisplayTime(displayTime);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        // msg is boxed to Integer here, so it is compared with the last id by value.
        if (!Objects.equals(msg, lastMsg) || System.currentTimeMillis() - flagToast > 2000) {
            lastMsg = msg;
            flagToast = System.currentTimeMillis();
            toast.show();
        }
    }
    /**
     * 短提示内容
     */
    public static void toastShort(final String msg) {
        show(msg, ToastDisplayTime.TOAST_DISPLAY_SHORT);
    }

    /**
     * 短提示内容
     */
    public static void toastShort(final int msg) {
        show(msg, ToastDisplayTime.TOAST_DISPLAY_SHORT);
    }
}
