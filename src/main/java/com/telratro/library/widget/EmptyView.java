/*
 * A FrameLayout that inflates empty_view into itself and switches its image and text among three
 * preset states; callers such as list adapters show it as the empty view.
 */
package com.telratro.library.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.telratro.musicdownloader.R;

/**
 * 列表空布局
 */
public class EmptyView extends FrameLayout {

    private ImageView ivEmpty;
    private TextView tvEmpty;

    public EmptyView(Context context) {
        super(context);
        // attachToRoot true makes this FrameLayout the parent, so both child views are found on
        // it.
        LayoutInflater.from(context).inflate(R.layout.empty_view, this, true);
        ivEmpty = findViewById(R.id.iv_empty);
        tvEmpty = findViewById(R.id.tv_empty);
    }

    public void showEmpty() {
        show(R.drawable.ic_empty, R.string.str_empty_result);
    }

    public void showDefaultEmpty() {
        show(R.drawable.ic_empty, R.string.str_empty_default);
    }

    public void showNoNetwork() {
        show(R.drawable.ic_no_network, R.string.str_no_network);
    }

    public void setEmptyBg(int colorRes) {
        // colorRes is a color resource id, not a color value; ContextCompat resolves it.
        setBackgroundColor(ContextCompat.getColor(getContext(), colorRes));
    }

    private void show(int imgRes, int textRes) {
        ivEmpty.setImageResource(imgRes);
        tvEmpty.setText(textRes);
    }
}
