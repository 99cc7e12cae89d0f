/*
 * Empty open Serializable base that models such as JdModel extend.
 */
package com.telratro.musicdownloader.bean

import java.io.Serializable

open class BaseModel : Serializable {
}
