package com.telbenex.main.common.dtos

import unnamed.JsonKey

/**
 * Data subtype with a nullable charge list.
 */
class ChargeList: Data() {

    @JsonKey("list")
    var list: List<Charge>? = null

}
