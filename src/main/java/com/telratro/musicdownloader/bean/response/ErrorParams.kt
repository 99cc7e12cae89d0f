/*
 * Holds one key/value pair, an entry in the error model's parameter list.
 */
package com.telratro.musicdownloader.bean.response

import com.telratro.musicdownloader.bean.BaseModel

class ErrorParams : BaseModel() {
    var key: String = ""
    var value: String = ""
}
