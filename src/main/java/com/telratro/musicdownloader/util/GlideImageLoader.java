/*
 * Implements the library's image-loading strategy with Glide, decoding the URL to a Bitmap and
 * passing the result or the failure to the callback.
 */
package com.telratro.musicdownloader.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.telratro.library.imageloader.ImageLoaderCallBack;
import com.telratro.library.imageloader.ImageLoaderStrategy;

public class GlideImageLoader implements ImageLoaderStrategy {

    @Override
    public void loadImage(Context context, String url, ImageLoaderCallBack callBack) {
        // Glide.with(context) ties the request to that context's lifecycle; clearing the target
        // calls neither callback method.
        Glide.with(context).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onLoadCleared(Drawable placeholder) {}

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                callBack.onBitmapLoaded(resource);

            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                // The superclass call keeps CustomTarget's failure handling before the caller is
                // told.
                super.onLoadFailed(errorDrawable);
                callBack.onBitmapFailed(errorDrawable);
            }
        });
    }

}
