package com.telbenex.main.common.dtos

import unnamed.JsonKey

class VideoRecord: Data() {

    @JsonKey("uid")
    var uid: String? = null
    @JsonKey("avatar")
    var avatar: String? = null
    @JsonKey("name")
    var name: String? = null
    @JsonKey("cid")
    var cId: Long? = null
    /**
     * The two times default to 0 while isConnected stays null when absent.
     */
    @JsonKey("call_time")
    var callTime: Long = 0
    @JsonKey("tel_time")
    var telTime: Long = 0
    @JsonKey("is_connected")
    var isConnected: Int? = null
}
