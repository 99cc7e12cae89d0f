/*
 * A plain mutable song record: text fields default to empty strings, duration to 0 and albumIcon
 * to null. PlayerControl plays songUrl and uses songName, artist, albumIcon and songCover for its
 * notification.
 */
package com.telratro.library.provider

import android.graphics.Bitmap

/**
 * 歌曲信息
 */
class SongInfo {
    var songId = ""
    var songName = ""
    var songUrl = ""
    var songCover = ""
    var albumIcon: Bitmap? = null
    var artist = ""
    var albumArtist = ""
    var downloadUrl = ""
    var description = ""
    var duration = 0L // ms
    var time = ""
    var year = ""
    var publishTime = ""
    var modifiedTime = ""
    var albumId = ""
    var albumName = ""
    var albumCover = ""
    var mimeType = ""
    var size = ""
    var artistId = ""
    var country = ""

    // 本地封面即 albumIcon
    fun setSongCoverBitmap(bitmap: Bitmap) { albumIcon = bitmap }
}
