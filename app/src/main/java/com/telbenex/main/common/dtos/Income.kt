package com.telbenex.main.common.dtos

import unnamed.JsonKey

class Income: Data(){
    /**
     * Null when the reply lacks income.
     */
    @JsonKey("income")
    var income: Float? = null
}
