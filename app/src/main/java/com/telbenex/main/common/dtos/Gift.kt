package com.telbenex.main.common.dtos

import unnamed.JsonKey

class Gift {
    @JsonKey("gid")
    var gid: String? = null
    /**
     * Price in fen.
     */
    @JsonKey("money")
    var money: Int = 0
}
