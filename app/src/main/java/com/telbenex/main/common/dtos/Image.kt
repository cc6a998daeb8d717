package com.telbenex.main.common.dtos

import unnamed.JsonKey

/**
 * Upload reply: the server path of the stored image.
 */
class Image : Data() {
    @JsonKey("image")
    var image: String? = null
}
