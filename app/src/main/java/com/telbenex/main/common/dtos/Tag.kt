package com.telbenex.main.common.dtos

import unnamed.JsonKey
import java.io.Serializable

class Tag : Serializable {
    @JsonKey("name")
    var name: String? = null

    /**
     * Selection state on the tag screen only.
     */
    var isSelected: Boolean = false
}
