/*
 * Shows at most one progress dialog at a time through a static reference. show always closes the
 * previous dialog before building a new one, and closeProgressDialog dismisses it and clears the
 * reference. Calls must come from a thread that may touch the UI, and each new show replaces the
 * old dialog.
 */
package com.telratro.musicdownloader.util;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.telratro.musicdownloader.R;

import org.xutils.common.util.LogUtil;

public class ProgressUtils extends Dialog {

    /**
     * The single shared dialog; null when none is tracked.
     */
    private static ProgressUtils sDialog;

    public ProgressUtils(Context context, int theme) {
        super(context, theme);
    }

    /**
     * The empty override makes focus changes do nothing.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    public static ProgressUtils show(Context context, CharSequence message,
                                     boolean cancelable, OnCancelListener cancelListener) {

        // The old dialog is closed even when the new context is null and nothing new is shown.
        closeProgressDialog();

        if (context == null) {
            return null;
        }

        sDialog = new ProgressUtils(context, R.style.progress_circle);
        sDialog.setTitle("");
        sDialog.setContentView(R.layout.dialog_progress_layout);

        // An empty or null message hides the text view instead of showing blank text.
        if (TextUtils.isEmpty(message)) {
            final View messageView = sDialog.findViewById(R.id.message);
            messageView.setVisibility(View.GONE);
        } else {
            TextView mTextView = sDialog.findViewById(R.id.message);
            mTextView.setText(message);
        }

        sDialog.setCancelable(cancelable);
        sDialog.setOnCancelListener(cancelListener);
        sDialog.setCanceledOnTouchOutside(false);
        // The window is centred and dimmed to 0.2, so the screen behind stays mostly visible.
        sDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lParams = sDialog.getWindow().getAttributes();
        lParams.dimAmount = 0.2f;
        sDialog.getWindow().setAttributes(lParams);
        if (!sDialog.isShowing())
            sDialog.show();

        return sDialog;
    }

    public static boolean closeProgressDialog() {
        // Does nothing and returns false when no dialog is showing. A dialog that exists but is
        // hidden keeps its reference.
        if (sDialog != null && sDialog.isShowing()) {
            try {
                sDialog.dismiss();
            } catch (Exception e) {
                LogUtil.e(e.getMessage());
            } finally {
                // The reference is cleared even if dismiss throws, and the method still returns
                // true.
                sDialog = null;
            }
            return true;
        }
        return false;
    }

}
