package com.telbenex.main.common.dtos

import unnamed.JsonKey

/**
 * The envelope of every backend reply: code 200 means success, msg explains a failure. The
 * fields are vals so callers can smart-cast data after a null check; Gson fills them anyway.
 */
class Response<T> {
    @JsonKey("code")
    val code: Int = 0
    @JsonKey("msg")
    val msg: String? = null
    @JsonKey("data")
    val data: T? = null
}
