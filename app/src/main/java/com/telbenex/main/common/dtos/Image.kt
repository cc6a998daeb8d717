package com.telbenex.main.common.dtos

import com.google.gson.annotations.SerializedName

/**
 * Upload reply: the server path of the stored image.
 */
class Image : Data() {
    @SerializedName("image")
    var image: String? = null
}
