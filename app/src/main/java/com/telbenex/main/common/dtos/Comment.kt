package com.telbenex.main.common.dtos

import unnamed.JsonKey

class Comment {
    @JsonKey("name")
    var name: String? = null
    @JsonKey("content")
    var content: String? = null
}
