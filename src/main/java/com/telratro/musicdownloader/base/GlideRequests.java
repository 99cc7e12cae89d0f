/*
 * A request manager whose builders are all GlideRequest. as() creates them directly, and
 * asBitmap(), asDrawable() and the load overloads reach as() through RequestManager, which makes
 * their casts valid. It also keeps its stored default options as GlideOptions by wrapping any
 * other RequestOptions before handing them to the parent.
 */
package com.telratro.musicdownloader.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * The default Glide RequestManager
 */
public class GlideRequests extends RequestManager {

    public GlideRequests(@NonNull Glide glide,
                         @NonNull Lifecycle lifecycle,
                         @NonNull RequestManagerTreeNode treeNode,
                         @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Creates a new GlideRequest for the given resource class.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public <ResourceType> GlideRequest<ResourceType> as(
        @NonNull Class<ResourceType> resourceClass) {
      // Every typed builder is created here, so returning any other class would break each cast
      // below.
      return new GlideRequest<>(glide, this, resourceClass, context);
    }

    /**
     * Gets a new RequestBuilder that transcodes to a bitmap.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Bitmap> asBitmap() {
      return (GlideRequest<Bitmap>) super.asBitmap();
    }

    /**
     * Transcode : drawable
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> asDrawable() {
      return (GlideRequest<Drawable>) super.asDrawable();
    }

    /**
     * load Bitmap
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequest<Drawable> load(@Nullable Bitmap bitmap) {
      return (GlideRequest<Drawable>) super.load(bitmap);
    }

    /**
     * load String
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequest<Drawable> load(@Nullable String string) {
      // The result is a Drawable by default. Call asBitmap() before load() to get a Bitmap
      // instead.
      return (GlideRequest<Drawable>) super.load(string);
    }

    @Override
    protected void setRequestOptions(@NonNull RequestOptions toSet) {
      // A GlideOptions is already the right subtype, so it is stored without being copied.
      if (toSet instanceof GlideOptions) {
        super.setRequestOptions(toSet);
      } else {
        // A plain RequestOptions is copied onto a new GlideOptions. For example, one with only
        // placeholder(id) set becomes a GlideOptions with the same placeholder.
        super.setRequestOptions(new GlideOptions().apply(toSet));
      }
    }
}
