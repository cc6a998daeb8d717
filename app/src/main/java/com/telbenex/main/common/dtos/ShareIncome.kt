package com.telbenex.main.common.dtos

import com.google.gson.annotations.SerializedName

/**
 * One invited user and what the inviter earned from them, in fen.
 */
class ShareIncome {
    @SerializedName("name")
    var name: String? = null
    @SerializedName("income")
    var income: Float = 0f
}
