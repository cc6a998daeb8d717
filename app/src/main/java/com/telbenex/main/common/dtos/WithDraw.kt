package com.telbenex.main.common.dtos

import unnamed.JsonKey

class WithDraw : Data() {
    @JsonKey("message")
    var message: String? = null
}
