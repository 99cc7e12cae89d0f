/*
 * Holds the image loader that a MusicLibraryConfig registers; MusicLibrary passes it to
 * PlayerControl.
 */
package com.telratro.library.registry;

import com.telratro.library.imageloader.ImageLoaderStrategy;

public class MusicLibraryRegistry {
    private ImageLoaderStrategy imageLoader;

    public void registryImageLoader(ImageLoaderStrategy imageLoader) {
        this.imageLoader = imageLoader;
    }

    /**
     * Returns null when nothing was registered.
     */
    public ImageLoaderStrategy getImageLoader() {
        return imageLoader;
    }
}
