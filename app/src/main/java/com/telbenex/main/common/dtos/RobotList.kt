package com.telbenex.main.common.dtos

import unnamed.JsonKey

class RobotList: Data() {

    /**
     * Null when the reply has no list.
     */
    @JsonKey("list")
    var list: List<User>? = null

}
