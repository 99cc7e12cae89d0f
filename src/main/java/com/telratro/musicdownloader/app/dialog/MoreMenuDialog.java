/*
 * Builds a menu dialog anchored to the bottom of the screen, with play, delete, share and ringtone
 * rows and a title line. The Builder stores the cancel flags, a title and one click listener per
 * row. show() calls create() to inflate the layout, attach each listener to its row container, set
 * the title and apply the flags. It then shows the dialog and sizes its window to full width at
 * the bottom, with the inflated view as content.
 */
package com.telratro.musicdownloader.app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telratro.musicdownloader.R;

public class MoreMenuDialog extends AlertDialog {

    public MoreMenuDialog(Context context) {
        super(context);
    }

    /**
     * Each show() inflates a fresh layout and overwrites rootView and every view field, so one
     * Builder can show the menu again as a new dialog.
     */
    public static class Builder {
        LayoutInflater inflater;
        private Context context;

        private LinearLayout ll_menu_play;
        private LinearLayout ll_menu_delete;
        private LinearLayout ll_menu_share;
        private LinearLayout ll_menu_ringtone;

        private TextView tv_menu_play;
        private TextView tv_menu_delete;
        private TextView tv_menu_share;
        private View tv_menu_ringtone;
        private TextView tv_title;
        private String titleStr;

        View rootView;

        /**
         * Both stay false unless their setters are called, which blocks dismissal by back press
         * and by outside taps.
         */
        private boolean canceledOnTouchOutside;
        private boolean cancelable;

        // 广告容器
        private LinearLayout native_ad_container;

        /**
         * A listener that is never set stays null, so no click handler runs for that row.
         */
        private View.OnClickListener deleteListener;
        private View.OnClickListener playListener;
        private View.OnClickListener shareListener;
        private View.OnClickListener ringtoneListener;


        public Builder(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setDeleteListener(View.OnClickListener deleteListener) {
            this.deleteListener = deleteListener;
            return this;
        }

        public Builder setPlayListener(View.OnClickListener playListener) {
            this.playListener = playListener;
            return this;
        }

        public Builder setShareListener(View.OnClickListener shareListener) {
            this.shareListener = shareListener;
            return this;
        }

        public Builder setRingtoneListener(View.OnClickListener ringtoneListener) {
            this.ringtoneListener = ringtoneListener;
            return this;
        }

        public Builder setTitle(String title) {
            this.titleStr = title;
            return this;
        }

        /**
         * Runs inside show(), so the title, listeners and flags must be set on the Builder before
         * show() is called.
         */
        private MoreMenuDialog create() {
            MoreMenuDialog dialog = new MoreMenuDialog(context);
            rootView = inflater.inflate(R.layout.more_menu_dialog, null);

            tv_title = rootView.findViewById(R.id.tv_title);
            tv_menu_play = rootView.findViewById(R.id.tv_menu_play);
            tv_menu_delete = rootView.findViewById(R.id.tv_menu_delete);
            tv_menu_share = rootView.findViewById(R.id.tv_menu_share);
            tv_menu_ringtone = rootView.findViewById(R.id.tv_menu_ringtone);
            ll_menu_play = rootView.findViewById(R.id.ll_menu_play);
            ll_menu_delete = rootView.findViewById(R.id.ll_menu_delete);
            ll_menu_share = rootView.findViewById(R.id.ll_menu_share);
            ll_menu_ringtone = rootView.findViewById(R.id.ll_menu_ringtone);
            native_ad_container = rootView.findViewById(R.id.native_ad_container);
            // Listeners go on the whole row containers rather than the text views, so a tap
            // anywhere on a row triggers its action.
            ll_menu_delete.setOnClickListener(deleteListener);
            ll_menu_play.setOnClickListener(playListener);
            ll_menu_share.setOnClickListener(shareListener);
            ll_menu_ringtone.setOnClickListener(ringtoneListener);
            // TextUtils.isEmpty is true for both null and "", so calling setTitle(null), or never
            // calling setTitle, gives an empty title instead of any text the layout supplies.
            if (!TextUtils.isEmpty(titleStr)) {
                tv_title.setText(titleStr);
            } else {
                tv_title.setText("");
            }


            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return dialog;
        }

        /**
         * Returns the shown dialog so the caller can dismiss it later, for example from inside a
         * row listener.
         */
        public MoreMenuDialog show() {
            MoreMenuDialog dialog = create();
            dialog.show();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            // BOTTOM gravity with MATCH_PARENT width and WRAP_CONTENT height makes the menu span
            // the screen width at the bottom, only as tall as its rows.
            attributes.gravity = Gravity.BOTTOM;

            window.setAttributes(attributes);
            // The content view is attached after show(), so a dialog from create() alone shows no
            // menu.
            window.setContentView(rootView);
            // The transparent background drawable replaces the window's default frame, so only the
            // layout's own drawing is visible.
            window.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent));
            return dialog;
        }

    }
}
