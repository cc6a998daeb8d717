package com.telbenex.main.common.dtos

import com.google.gson.annotations.SerializedName

/**
 * The login reply (also a robot in RobotList). gender is non-empty only while the basic
 * information is still to be filled in.
 */
class User {
    /**
     * Every field is nullable and stays null when the reply leaves it out.
     */
    @SerializedName("token")
    var token: String? = null
    @SerializedName("uid")
    var uid: String? = null
    @SerializedName("im_id")
    var imId: String? = null
    @SerializedName("im_token")
    var imToken: String? = null
    @SerializedName("gender")
    var gender: String? = null
}
