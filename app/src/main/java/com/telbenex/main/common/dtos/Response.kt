package com.telbenex.main.common.dtos

import com.google.gson.annotations.SerializedName

/**
 * The envelope of every backend reply: code 200 means success, msg explains a failure. The
 * fields are vals so callers can smart-cast data after a null check; Gson fills them anyway.
 */
class Response<T> {
    @SerializedName("code")
    val code: Int = 0
    @SerializedName("msg")
    val msg: String? = null
    @SerializedName("data")
    val data: T? = null
}
