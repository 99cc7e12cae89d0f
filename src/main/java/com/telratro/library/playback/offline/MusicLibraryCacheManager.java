/*
 * Declares an empty class with no fields or methods.
 */
package com.telratro.library.playback.offline;

public class MusicLibraryCacheManager {
}
