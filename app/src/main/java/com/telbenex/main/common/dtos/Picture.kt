package com.telbenex.main.common.dtos

import android.graphics.Bitmap
import unnamed.JsonKey
import java.io.Serializable

class Picture : Serializable {

    @JsonKey("image")
    var image: String? = null

    @JsonKey("type")
    var type: Int? = null

    /**
     * The bitmap, add flag and upload path have no JSON key and exist only on the client.
     */
    @Transient
    var bitmap: Bitmap? = null

    var needShowAdd: Boolean = false

    var uploadImage: String? = null
}
