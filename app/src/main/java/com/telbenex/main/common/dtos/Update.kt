package com.telbenex.main.common.dtos

import unnamed.JsonKey

/**
 * status 0 is the audit mode; status 1 with a url offers that update.
 */
class Update : Data() {
    @JsonKey("status")
    var status: Int? = null
    @JsonKey("url")
    var url: String? = null
}
