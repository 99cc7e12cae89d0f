/*
 * Singleton click handler that toggles playback through MusicLibrary.with(). It does nothing when
 * the click is throttled or the library is idle. It pauses while playing, and otherwise resumes by
 * playing nowPlayingSongId again.
 */
package com.telratro.musicdownloader.app.activity

import android.view.View
import com.telratro.library.MusicLibrary
import com.telratro.musicdownloader.util.BtnUtils

internal object PlayPauseClickListener : View.OnClickListener{
    override fun onClick(v: View?) {
        //停止快速点击
        if (!BtnUtils.isClickAllowed()) return

        if (MusicLibrary.with().isIdle){
            return
        }

        if (MusicLibrary.with().isPlaying){
            MusicLibrary.with().pauseMusic()
        }else{
            val id = MusicLibrary.with().nowPlayingSongId
            MusicLibrary.with().playMusicById(id)
        }
    }
}
