package com.telbenex.main.common.dtos

import com.google.gson.annotations.SerializedName

/**
 * One video with its uploader and the caller's follow and like state (1 = yes).
 */
class VideoDetail : Data() {
    /**
     * videoId is nullable here, unlike Video, where a missing vid reads as 0; both flags default
     * to 0, meaning no.
     */
    @SerializedName("vid")
    var videoId: Long? = null
    @SerializedName("uid")
    var uid: String? = null
    @SerializedName("name")
    var name: String? = null
    @SerializedName("avatar")
    var avatar: String? = null
    @SerializedName("video_url")
    var videoUrl: String? = null
    @SerializedName("is_follow")
    var isFollow: Int = 0
    @SerializedName("is_like")
    var isLike: Int = 0
}
