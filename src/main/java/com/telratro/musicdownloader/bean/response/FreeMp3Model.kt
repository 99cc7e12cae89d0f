/*
 * Carries the track items as a nullable mutable list of Mp3Model entries.
 */
package com.telratro.musicdownloader.bean.response

import com.telratro.musicdownloader.bean.BaseModel
import com.telratro.musicdownloader.bean.model.Mp3Model

class FreeMp3Model : BaseModel() {
    var items: MutableList<Mp3Model>? = null
}
