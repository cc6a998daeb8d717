package com.telbenex.main.common.dtos

import com.google.gson.annotations.SerializedName

/**
 * Reply of /chat/call: the id of the new call.
 */
class Call : Data() {
    @SerializedName("cid")
    var cid: String? = null
}
