/*
 * Hides the soft keyboard for a view, ignoring any failure.
 */
package com.telratro.musicdownloader.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 键盘相关工具类
 */
public class InputUtils {

    /**
     * 隐藏软键盘
     */
    public static void hideSystemInputMethod(Context context, View view) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // HIDE_NOT_ALWAYS does not hide a keyboard the user opened explicitly. Exceptions,
                // such as from a null view, are swallowed.
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {

        }
    }

}
