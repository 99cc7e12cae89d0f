package com.telratro.musicdownloader.base;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Adds GlideApp: GlideOptions
 */
@GlideModule
public final class MDGlideModule extends AppGlideModule {
}
