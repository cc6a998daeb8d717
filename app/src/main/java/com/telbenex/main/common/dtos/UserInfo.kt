package com.telbenex.main.common.dtos

import unnamed.JsonKey
import java.io.Serializable

/**
 * A user's profile. The is* flags are 1 for yes; gender 1 is male, 2 female; balance and income
 * are in fen.
 */
class UserInfo : Data(), Serializable {
    @JsonKey("uid")
    var uid: String = ""
    @JsonKey("im_id")
    var imId: String? = null
    @JsonKey("name")
    var name: String? = null
    @JsonKey("avatar")
    var avatar: String? = null
    @JsonKey("gender")
    var gender: Int? = null
    @JsonKey("age")
    var age: String? = null
    @JsonKey("constellation")
    var constellation: String? = null
    @JsonKey("description")
    var description: String? = null
    @JsonKey("profession")
    var profession: String? = null
    @JsonKey("hometown")
    var hometown: String? = null
    @JsonKey("residence")
    var residence: String? = null
    @JsonKey("birthday")
    var birthday: String? = null
    @JsonKey("is_anchor")
    var isAnchor: Int? = null
    @JsonKey("is_quiet")
    var isQuiet: Int? = null
    @JsonKey("is_busy")
    var isBusy: Int? = null
    @JsonKey("is_auth")
    var isAuth: Int? = null
    @JsonKey("is_charge")
    var isCharge: Int? = null
    @JsonKey("is_guide")
    var isGuide: Int? = null
    @JsonKey("is_follow")
    var isFollow: Int? = null
    @JsonKey("balance")
    var balance: Float = 0f
    @JsonKey("income")
    var income: Float = 0f
    @JsonKey("follow_num")
    var followNum: String? = null
    @JsonKey("followed_num")
    var followedNum: String? = null
    @JsonKey("plist")
    var picList: List<Picture>? = null
    @JsonKey("tlist")
    var tagList: List<Tag>? = null
    @JsonKey("verify_video_url")
    var verifyVideoUrl: String? = null
    @JsonKey("verify_video_cover_url")
    var verifyVideoCoverUrl: String? = null
    @JsonKey("withdraw_account")
    var withdrawAccount: String? = null
    @JsonKey("withdraw_name")
    var withdrawName: String? = null
}
