package com.telbenex.main.common.dtos

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A user's profile. The is* flags are 1 for yes; gender 1 is male, 2 female; balance and income
 * are in fen.
 */
class UserInfo : Data(), Serializable {
    /**
     * uid defaults to the empty string instead of null, so it is never null even when the reply
     * omits it.
     */
    @SerializedName("uid")
    var uid: String = ""
    @SerializedName("im_id")
    var imId: String? = null
    @SerializedName("name")
    var name: String? = null
    @SerializedName("avatar")
    var avatar: String? = null
    @SerializedName("gender")
    var gender: Int? = null
    @SerializedName("age")
    var age: String? = null
    @SerializedName("constellation")
    var constellation: String? = null
    @SerializedName("description")
    var description: String? = null
    @SerializedName("profession")
    var profession: String? = null
    @SerializedName("hometown")
    var hometown: String? = null
    @SerializedName("residence")
    var residence: String? = null
    @SerializedName("birthday")
    var birthday: String? = null
    @SerializedName("is_anchor")
    var isAnchor: Int? = null
    @SerializedName("is_quiet")
    var isQuiet: Int? = null
    @SerializedName("is_busy")
    var isBusy: Int? = null
    @SerializedName("is_auth")
    var isAuth: Int? = null
    @SerializedName("is_charge")
    var isCharge: Int? = null
    @SerializedName("is_guide")
    var isGuide: Int? = null
    @SerializedName("is_follow")
    var isFollow: Int? = null
    /**
     * Defaults to 0, so a reply without balance or income reads as zero fen.
     */
    @SerializedName("balance")
    var balance: Float = 0f
    @SerializedName("income")
    var income: Float = 0f
    /**
     * The follow counts arrive as strings, unlike the numeric flags above.
     */
    @SerializedName("follow_num")
    var followNum: String? = null
    @SerializedName("followed_num")
    var followedNum: String? = null
    /**
     * Java serialization of this object also writes the picture and tag lists, so Picture and Tag
     * must be Serializable too.
     */
    @SerializedName("plist")
    var picList: List<Picture>? = null
    @SerializedName("tlist")
    var tagList: List<Tag>? = null
    @SerializedName("verify_video_url")
    var verifyVideoUrl: String? = null
    @SerializedName("verify_video_cover_url")
    var verifyVideoCoverUrl: String? = null
    @SerializedName("withdraw_account")
    var withdrawAccount: String? = null
    @SerializedName("withdraw_name")
    var withdrawName: String? = null
}
