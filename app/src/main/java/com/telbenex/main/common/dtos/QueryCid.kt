package com.telbenex.main.common.dtos

import com.google.gson.annotations.SerializedName

/**
 * Reply of /chat/query: the id of the call the given IM account placed.
 */
class QueryCid : Data() {
    @SerializedName("cid")
    var cid: String? = null
}
