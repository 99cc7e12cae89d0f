/*
 * Wraps the track payload in a nullable response field, which toString embeds as text.
 */
package com.telratro.musicdownloader.bean.response

import com.telratro.musicdownloader.bean.BaseResponse

class FreeMp3Response : BaseResponse() {
    var response: FreeMp3Model? = null

    override fun toString(): String {
        return "FreeMp3Response(response=$response)"
    }

}
