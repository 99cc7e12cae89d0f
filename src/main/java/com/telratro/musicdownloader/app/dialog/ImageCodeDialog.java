/*
 * Shows a centered dialog with an image captcha loaded from a URL, a text field for the typed code
 * and a confirm button. The Builder collects the URL and the confirm listener. show() calls
 * create() to inflate the layout and start the image load, then shows the dialog and attaches the
 * view to its window. After that, getImgCode() reads the text field of the most recently shown
 * dialog.
 */
package com.telratro.musicdownloader.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telratro.musicdownloader.R;
import com.telratro.musicdownloader.base.GlideApp;

public class ImageCodeDialog extends Dialog {

    public ImageCodeDialog(Context context) {
        super(context);
    }

    /**
     * The view fields are filled only by create(), so each show() replaces them with the new
     * dialog's views and an earlier dialog's views are no longer reachable through this Builder.
     */
    public static class Builder {
        LayoutInflater inflater;
        private Context context;

        private ImageView iv_img_code;
        private EditText et_img_code;
        private LinearLayout ll_sure;
        private String imgUrl; // 图片验证码

        View rootView;

        private boolean canceledOnTouchOutside;
        private boolean cancelable;
        private View.OnClickListener okListener;


        public Builder(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        public Builder setOkListener(View.OnClickListener okListener) {
            this.okListener = okListener;
            return this;
        }

        public Builder setImgUrl(String imgUrl){
            this.imgUrl = imgUrl;
            return this;
        }

        /**
         * show() must have run first, because before that et_img_code is null and this throws
         * NullPointerException. Leading and trailing spaces are stripped, so "  ab12 " yields
         * "ab12".
         */
        public String getImgCode(){
            return et_img_code.getText().toString().trim();
        }

        private ImageCodeDialog create(){
            ImageCodeDialog dialog = new ImageCodeDialog(context);
            rootView = inflater.inflate(R.layout.img_code_dialog, null);
            iv_img_code = rootView.findViewById(R.id.iv_img_code);
            et_img_code = rootView.findViewById(R.id.et_img_code);

            // The image load is asynchronous, so the dialog can appear before the captcha image is
            // drawn.
            GlideApp.with(dialog.getContext())
                    .load(imgUrl)
                    .into(iv_img_code);
            ll_sure = rootView.findViewById(R.id.ll_sure);
            ll_sure.setOnClickListener(okListener);

            // This Builder has no setters for these two flags, so both stay false and the dialog
            // ignores back presses and outside taps.
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return dialog;
        }

        public ImageCodeDialog show() {
            ImageCodeDialog dialog = create();
            dialog.show();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.gravity = Gravity.CENTER;

            window.setAttributes(attributes);
            // The inflated view is set on the window only after show(), so a dialog returned by
            // create() alone has no content.
            window.setContentView(rootView);
            window.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent));
            return dialog;
        }

    }
}
