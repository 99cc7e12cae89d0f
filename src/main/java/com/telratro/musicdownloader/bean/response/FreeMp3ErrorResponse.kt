/*
 * Wraps an optional error model; toString embeds it, so a missing error prints as error=null.
 */
package com.telratro.musicdownloader.bean.response

import com.telratro.musicdownloader.bean.BaseResponse

class FreeMp3ErrorResponse : BaseResponse() {
    var error: FreeMp3ErrorModel? = null
    override fun toString(): String {
        return "FreeMp3ErrorResponse(error=$error)"
    }
}
