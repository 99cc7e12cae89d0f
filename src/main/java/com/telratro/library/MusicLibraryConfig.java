/*
 * Hooks with empty bodies for a subclass to override; the defaults leave notifications off and
 * register no image loader.
 */
package com.telratro.library;

import android.content.Context;

import com.telratro.library.registry.MusicLibraryRegistry;

public class MusicLibraryConfig {

    public void applyOptions(Context context, MusicLibraryBuilder builder) {
    }

    public void applyStarrySkyRegistry(Context context, MusicLibraryRegistry registry) {
    }
}
