/*
 * Holds one MusicLibraryCacheManager reference for callers to set and read; it stays null until
 * setCacheManager is called.
 */
package com.telratro.library.registry;

import com.telratro.library.playback.offline.MusicLibraryCacheManager;

public class CacheRegistry {

    MusicLibraryCacheManager cacheManager;

    public MusicLibraryCacheManager getCacheManager() {
        return cacheManager;
    }

    public void setCacheManager(MusicLibraryCacheManager cacheManager) {
        this.cacheManager = cacheManager;
    }
}
