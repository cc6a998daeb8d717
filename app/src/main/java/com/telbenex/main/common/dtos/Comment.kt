package com.telbenex.main.common.dtos

import com.google.gson.annotations.SerializedName

class Comment {
    @SerializedName("name")
    var name: String? = null
    @SerializedName("content")
    var content: String? = null
}
