/*
 * The single static entry point: init lets a MusicLibraryConfig fill a fresh builder and registry,
 * then creates the one PlayerControl from the notification flag and the image loader. with returns
 * that PlayerControl; it is null before init, and a second init replaces it.
 */
package com.telratro.library;

import android.app.Application;

import com.telratro.library.registry.MusicLibraryRegistry;

/**
 * 播放库入口
 */
public class MusicLibrary {
    private static PlayerControl control;

    public static void init(Application application, MusicLibraryConfig config) {
        MusicLibraryBuilder builder = new MusicLibraryBuilder();
        MusicLibraryRegistry registry = new MusicLibraryRegistry();
        config.applyOptions(application, builder);
        config.applyStarrySkyRegistry(application, registry);
        control = new PlayerControl(application, builder.openNotification, registry.getImageLoader());
    }

    public static PlayerControl with() {
        return control;
    }
}
