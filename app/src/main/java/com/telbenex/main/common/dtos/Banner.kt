package com.telbenex.main.common.dtos

import unnamed.JsonKey

class Banner {
    @JsonKey("image")
    var image: String? = null
    @JsonKey("url")
    var url: String? = null
}
