/*
 * Pluggable image loading; PlayerControl uses it to fetch notification covers.
 */
package com.telratro.library.imageloader;

import android.content.Context;

public interface ImageLoaderStrategy {
    void loadImage(Context context, String url, ImageLoaderCallBack callBack);
}
