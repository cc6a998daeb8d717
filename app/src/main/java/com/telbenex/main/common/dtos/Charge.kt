package com.telbenex.main.common.dtos

import unnamed.JsonKey

/**
 * A charge level; amount in fen, a Long because the buttons test their tag with `is Long`.
 */
class Charge {
    @JsonKey("amount")
    var amount: Long = 0
}
