package com.telbenex.main.common.dtos

import unnamed.JsonKey

/**
 * Data subtype whose list is null when the reply has no list key.
 */
class BannerList:Data(){
    @JsonKey("list")
    var list: List<Banner>? = null

}
