package com.telbenex.main.common.dtos

import com.google.gson.annotations.SerializedName

class Banner {
    @SerializedName("image")
    var image: String? = null
    @SerializedName("url")
    var url: String? = null
}
