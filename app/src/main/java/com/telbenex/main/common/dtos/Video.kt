package com.telbenex.main.common.dtos

import com.google.gson.annotations.SerializedName

/**
 * A video in the lists; also the reply of /util/uploadVideo, which fills only videoUrl.
 */
class Video : Data() {
    /**
     * vid defaults to 0, so an upload reply, which carries only videoUrl, reads as id 0 with zero
     * likes.
     */
    @SerializedName("vid")
    var videoId: Long = 0
    @SerializedName("uid")
    var uid: String? = null
    @SerializedName("name")
    var name: String? = null
    @SerializedName("avatar")
    var avatar: String? = null
    @SerializedName("cover_url")
    var coverUrl: String? = null
    @SerializedName("video_url")
    var videoUrl: String? = null
    @SerializedName("like_num")
    var likeNum: Int = 0
}
