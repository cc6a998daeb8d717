package com.telbenex.main.common.dtos

import unnamed.JsonKey

class VideoRecordList: Data() {

    /**
     * Paging cursor, null when absent.
     */
    @JsonKey("next_key")
    var nextKey: String? = null

    @JsonKey("list")
    var list: List<VideoRecord>? = null

}
