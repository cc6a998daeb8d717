package com.telbenex.main.common.dtos

import unnamed.JsonKey

/**
 * Reply of /chat/query: the id of the call the given IM account placed.
 */
class QueryCid : Data() {
    @JsonKey("cid")
    var cid: String? = null
}
