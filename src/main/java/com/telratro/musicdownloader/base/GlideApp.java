package com.telratro.musicdownloader.base;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

/**
 * Entry point of the generated API: Glide.with returning GlideRequests
 */
public final class GlideApp {

    private GlideApp() {
    }

    @NonNull
    public static GlideRequests with(@NonNull Context context) {
        // Throws ClassCastException unless Glide.with returns a GlideRequests instance.
        return (GlideRequests) Glide.with(context);
    }
}
