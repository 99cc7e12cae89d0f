package com.telratro.library.common

import com.telratro.library.provider.SongInfo

/**
 * 播放状态: NONE START PAUSE STOP ERROR COMPLETION BUFFERING SWITCH
 */
class PlaybackStage(val stage: String, val songInfo: SongInfo?, val errorMessage: String?)
