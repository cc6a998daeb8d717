package com.telbenex.main.common.dtos

import com.google.gson.annotations.SerializedName

class Gift {
    @SerializedName("gid")
    var gid: String? = null
    /**
     * Price in fen.
     */
    @SerializedName("money")
    var money: Int = 0
}
