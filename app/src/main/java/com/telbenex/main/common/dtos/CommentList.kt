package com.telbenex.main.common.dtos

import unnamed.JsonKey

/**
 * 评论列表
 */
class CommentList : Data() {

    /**
     * Holds the cursor for the next page, and is null when the reply omits it.
     */
    @JsonKey("next_key")
    var nextKey: String? = null
    @JsonKey("list")
    var list: List<Comment>? = null


}
