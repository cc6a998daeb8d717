package com.telbenex.main.common.dtos

import com.google.gson.annotations.SerializedName

/**
 * A charge level; amount in fen, a Long because the buttons test their tag with `is Long`.
 */
class Charge {
    @SerializedName("amount")
    var amount: Long = 0
}
