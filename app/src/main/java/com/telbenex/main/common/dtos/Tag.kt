package com.telbenex.main.common.dtos

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Tag : Serializable {
    @SerializedName("name")
    var name: String? = null

    /**
     * Selection state on the tag screen only.
     */
    var isSelected: Boolean = false
}
