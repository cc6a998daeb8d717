package com.telbenex.main.common.dtos

import unnamed.JsonKey

/**
 * The login reply (also a robot in RobotList). gender is non-empty only while the basic
 * information is still to be filled in.
 */
class User {
    @JsonKey("token")
    var token: String? = null
    @JsonKey("uid")
    var uid: String? = null
    @JsonKey("im_id")
    var imId: String? = null
    @JsonKey("im_token")
    var imToken: String? = null
    @JsonKey("gender")
    var gender: String? = null
}
