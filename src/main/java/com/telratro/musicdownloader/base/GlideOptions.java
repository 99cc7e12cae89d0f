/*
 * Narrows Glide's request options to this subclass. Each overridden fluent setter delegates to
 * RequestOptions and casts the result back to GlideOptions, so a chain such as
 * placeholder(id).override(w, h) keeps the subclass type through every call. The casts hold
 * because the parent methods return either this instance or a clone of it, and Java's clone keeps
 * the runtime class. GlideRequests relies on this type when it stores default options.
 */
package com.telratro.musicdownloader.base;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * The default {@link RequestOptions} for {@link
 * com.bumptech.glide.annotation.GlideExtension} methods in this application.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
    @NonNull
    @Override
    @CheckResult
    public GlideOptions sizeMultiplier(float sizeMultiplier) {
        // @CheckResult means the returned object must be used. After autoClone(), a change to a
        // locked instance lands on a copy, so ignoring the result loses the change.
        return (GlideOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions useAnimationPool(boolean useAnimationPool) {
        return (GlideOptions) super.useAnimationPool(useAnimationPool);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
        return (GlideOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions priority(@NonNull Priority priority) {
        return (GlideOptions) super.priority(priority);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions placeholder(int resourceId) {
        return (GlideOptions) super.placeholder(resourceId);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions skipMemoryCache(boolean skipMemoryCache) {
        return (GlideOptions) super.skipMemoryCache(skipMemoryCache);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions override(int width, int height) {
        // Fixes the requested size in pixels. For example, override(200, 100) asks for a 200 by
        // 100 result whatever the target view's size is.
        return (GlideOptions) super.override(width, height);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions signature(@NonNull Key signature) {
        return (GlideOptions) super.signature(signature);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions clone() {
        // Object.clone keeps the runtime class, so the cast to GlideOptions cannot fail.
        return (GlideOptions) super.clone();
    }

    @NonNull
    @Override
    @CheckResult
    public <Y> GlideOptions set(@NonNull Option<Y> option, @NonNull Y y) {
        // The type parameter ties the value to its option, so set(option, value) compiles only
        // when the value matches the option's declared type.
        return (GlideOptions) super.set(option, y);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions decode(@NonNull Class<?> resourceClass) {
        return (GlideOptions) super.decode(resourceClass);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideOptions) super.downsample(strategy);
    }

    @NonNull
    @SuppressWarnings("deprecation")
    @Override
    @CheckResult
    public GlideOptions optionalCenterCrop() {
        return (GlideOptions) super.optionalCenterCrop();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions optionalFitCenter() {
        return (GlideOptions) super.optionalFitCenter();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions optionalCenterInside() {
        return (GlideOptions) super.optionalCenterInside();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions transform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideOptions) super.transform(transformation);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions apply(@NonNull BaseRequestOptions<?> requestOptions) {
        // Copies the options set on requestOptions onto this instance, which is how GlideRequests
        // turns a plain RequestOptions into a GlideOptions.
        return (GlideOptions) super.apply(requestOptions);
    }

    @NonNull
    @Override
    public GlideOptions lock() {
        // After lock(), the instance is treated as frozen, and further changes are rejected unless
        // autoClone() is also in effect.
        return (GlideOptions) super.lock();
    }

    @NonNull
    @Override
    public GlideOptions autoClone() {
        // Combined with lock(), each changing call runs on a clone and returns it, leaving the
        // locked instance as it was.
        return (GlideOptions) super.autoClone();
    }
}
