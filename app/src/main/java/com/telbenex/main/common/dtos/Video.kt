package com.telbenex.main.common.dtos

import unnamed.JsonKey

/**
 * A video in the lists; also the reply of /util/uploadVideo, which fills only videoUrl.
 */
class Video : Data() {
    @JsonKey("vid")
    var videoId: Long = 0
    @JsonKey("uid")
    var uid: String? = null
    @JsonKey("name")
    var name: String? = null
    @JsonKey("avatar")
    var avatar: String? = null
    @JsonKey("cover_url")
    var coverUrl: String? = null
    @JsonKey("video_url")
    var videoUrl: String? = null
    @JsonKey("like_num")
    var likeNum: Int = 0
}
