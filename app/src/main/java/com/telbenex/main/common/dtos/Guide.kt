package com.telbenex.main.common.dtos

import unnamed.JsonKey

class Guide : Data() {
    @JsonKey("url")
    var url: String? = null
}
