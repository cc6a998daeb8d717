package com.telbenex.main.common.dtos

import unnamed.JsonKey

/**
 * One video with its uploader and the caller's follow and like state (1 = yes).
 */
class VideoDetail : Data() {
    @JsonKey("vid")
    var videoId: Long? = null
    @JsonKey("uid")
    var uid: String? = null
    @JsonKey("name")
    var name: String? = null
    @JsonKey("avatar")
    var avatar: String? = null
    @JsonKey("video_url")
    var videoUrl: String? = null
    @JsonKey("is_follow")
    var isFollow: Int = 0
    @JsonKey("is_like")
    var isLike: Int = 0
}
