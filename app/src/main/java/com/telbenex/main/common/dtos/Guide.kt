package com.telbenex.main.common.dtos

import com.google.gson.annotations.SerializedName

class Guide : Data() {
    @SerializedName("url")
    var url: String? = null
}
