package com.telbenex.main.common.dtos

import unnamed.JsonKey

/**
 * Reply of /chat/call: the id of the new call.
 */
class Call : Data() {
    @JsonKey("cid")
    var cid: String? = null
}
