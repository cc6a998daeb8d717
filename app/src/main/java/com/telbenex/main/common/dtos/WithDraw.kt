package com.telbenex.main.common.dtos

import com.google.gson.annotations.SerializedName

class WithDraw : Data() {
    /**
     * Null when the reply has no message field.
     */
    @SerializedName("message")
    var message: String? = null
}
