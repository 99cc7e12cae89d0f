/*
 * Header fields of a response; code and results_count stay at -1 when never set.
 */
package com.telratro.musicdownloader.bean

import java.io.Serializable

class BaseHeader : Serializable {
    var status: String? = null
    var code = -1
    var error_message: String? = null
    var warnings: String? = null
    var results_count = -1
    var next: String? = null
}
