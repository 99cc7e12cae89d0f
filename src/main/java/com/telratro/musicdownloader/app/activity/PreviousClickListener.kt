/*
 * Singleton click handler that skips to the previous track via MusicLibrary.with(), unless
 * BtnUtils.isClickAllowed() returns false.
 */
package com.telratro.musicdownloader.app.activity

import android.view.View
import com.telratro.library.MusicLibrary
import com.telratro.musicdownloader.util.BtnUtils

internal object PreviousClickListener : View.OnClickListener{
    override fun onClick(v: View?) {
        if (!BtnUtils.isClickAllowed()) return
        MusicLibrary.with().skipToPrevious()
    }
}
