/*
 * Base for responses carrying optional headers, which toString prints with BaseHeader's default
 * Object toString.
 */
package com.telratro.musicdownloader.bean

import java.io.Serializable

open class BaseResponse : Serializable {
    var headers: BaseHeader? = null

    override fun toString(): String {
        return "BaseResponse(headers=$headers)"
    }

}
