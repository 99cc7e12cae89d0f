/*
 * Receives the outcome of ImageLoaderStrategy.loadImage: a bitmap on success or an error drawable
 * on failure.
 */
package com.telratro.library.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface ImageLoaderCallBack {
    void onBitmapLoaded(Bitmap bitmap);

    void onBitmapFailed(Drawable errorDrawable);
}
