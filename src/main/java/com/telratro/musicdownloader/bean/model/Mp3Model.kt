/*
 * Plain mutable holder for one song's id, title, artist, duration and url.
 */
package com.telratro.musicdownloader.bean.model

import com.telratro.musicdownloader.bean.BaseModel

class Mp3Model : BaseModel() {
    var id: Long = 0
    var title: String? = null
    var artist: String? = null
    var duration: Long = 0
    var url: String? = null
}
