/*
 * Carries results as a nullable mutable list of JdModel entries, null until assigned.
 */
package com.telratro.musicdownloader.bean.response

import com.telratro.musicdownloader.bean.BaseResponse
import com.telratro.musicdownloader.bean.model.JdModel

class JdResponse : BaseResponse() {
    var results: MutableList<JdModel>? = null

}
