/*
 * Error details: a code that stays -1 unless set, a message, captcha fields and request key/value
 * parameters.
 */
package com.telratro.musicdownloader.bean.response

import com.telratro.musicdownloader.bean.BaseModel

class FreeMp3ErrorModel : BaseModel() {
    var error_code: Int = -1
    var error_msg: String = ""
    var captcha_sid: String = ""
    var captcha_img: String = ""
    var request_params: List<ErrorParams> = mutableListOf()
}
