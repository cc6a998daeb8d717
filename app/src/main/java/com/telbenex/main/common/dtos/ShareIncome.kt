package com.telbenex.main.common.dtos

import unnamed.JsonKey

/**
 * One invited user and what the inviter earned from them, in fen.
 */
class ShareIncome {
    @JsonKey("name")
    var name: String? = null
    @JsonKey("income")
    var income: Float = 0f
}
