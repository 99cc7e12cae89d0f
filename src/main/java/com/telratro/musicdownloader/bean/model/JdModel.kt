/*
 * Holds one track as plain mutable fields: ids, names, artist and album data, release date,
 * images, and URLs for audio, download and sharing. Extending BaseModel makes it Serializable.
 * toString prints every field in declaration order.
 */
package com.telratro.musicdownloader.bean.model

import com.telratro.musicdownloader.bean.BaseModel

class JdModel : BaseModel() {
    var id: String? = null
    var name: String? = null
    /**
     * duration and position default to 0 when never set, while all string fields default to null.
     */
    var duration: Long = 0
    var artist_id: String? = null
    var artist_name: String? = null
    var artist_idstr: String? = null
    var album_name: String? = null
    var album_id: String? = null
    var license_ccurl: String? = null
    var position: Long = 0
    var releasedate: String? = null
    var album_image: String? = null
    var audio: String? = null
    var audiodownload: String? = null
    var prourl: String? = null
    var shorturl: String? = null
    var shareurl: String? = null
    var waveform: String? = null
    var image: String? = null

    /**
     * As an inner class, a Waveform can only be created through an existing JdModel instance. The
     * waveform field above is a String, not this type.
     */
    inner class Waveform {
        var peaks: List<Int>? = null
        override fun toString(): String {
            return "Waveform(peaks=$peaks)"
        }
    }

    override fun toString(): String {
        return "JdModel(id=$id, name=$name, duration=$duration, artist_id=$artist_id, artist_name=$artist_name, artist_idstr=$artist_idstr, album_name=$album_name, album_id=$album_id, license_ccurl=$license_ccurl, position=$position, releasedate=$releasedate, album_image=$album_image, audio=$audio, audiodownload=$audiodownload, prourl=$prourl, shorturl=$shorturl, shareurl=$shareurl, waveform=$waveform, image=$image)"
    }

}
