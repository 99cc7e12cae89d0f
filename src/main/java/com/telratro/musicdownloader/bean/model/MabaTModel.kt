/*
 * Name and description default to empty strings, so a no-argument instance works; equals and
 * hashCode ignore inherited headers.
 */
package com.telratro.musicdownloader.bean.model

import com.telratro.musicdownloader.bean.BaseResponse

data class MabaTModel(
    val mb_name: String = "",
    val mb_desc: String = ""
): BaseResponse() {
    override fun toString(): String {
        return "MabaTModel(mb_name='$mb_name', mb_desc='$mb_desc')"
    }
}
