/*
 * Supplies the RequestManagerRetriever with GlideRequests instances, so the managers it creates
 * for a lifecycle expose the app's typed request API.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.telratro.musicdownloader.base.GlideRequests;

/**
 * Makes GlideRequests the RequestManager of GlideApp
 */
final class GeneratedRequestManagerFactory implements RequestManagerRetriever.RequestManagerFactory {

    @NonNull
    @Override
    public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                                @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        // All four arguments go to GlideRequests unchanged; each call builds a new manager.
        return new GlideRequests(glide, lifecycle, treeNode, context);
    }
}
