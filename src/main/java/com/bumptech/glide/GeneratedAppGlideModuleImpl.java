/*
 * Bridges Glide's generated-module contract to the app's MDGlideModule by forwarding each
 * configuration hook to one instance held for the object's lifetime. No manifest-declared module
 * is excluded, and request managers come from GeneratedRequestManagerFactory, so they are
 * GlideRequests.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.telratro.musicdownloader.base.MDGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * What Glide's annotation processor makes from MDGlideModule; Glide loads it by name
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

    private final MDGlideModule appGlideModule = new MDGlideModule();

    /**
     * The Context argument is ignored; the delegate is built in the field initialiser.
     */
    public GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @NonNull
    @Override
    GeneratedRequestManagerFactory getRequestManagerFactory() {
        // A new stateless factory on each call.
        return new GeneratedRequestManagerFactory();
    }
}
