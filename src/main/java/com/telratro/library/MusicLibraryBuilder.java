/*
 * Collects playback options from MusicLibraryConfig; MusicLibrary reads the flag directly.
 */
package com.telratro.library;

public class MusicLibraryBuilder {
    boolean openNotification;

    public void setOpenNotification(boolean openNotification) {
        this.openNotification = openNotification;
    }
}
