/*
 * Collects profile fields, tags, pictures and a token for one user-info update.
 */
package com.telbenex.main.common.models

import com.telbenex.main.common.dtos.Picture
import com.telbenex.main.common.dtos.Tag

/**
 * invite_code alone is non-nullable and has a default, so callers may omit it.
 */
data class UpdateUserInfo(
        var gender: Int?,
        var name: String?,
        var tlist: List<Tag>?,
        var profession: String?,
        var birthday: String?,
        var hometown: String?,
        var description: String?,
        var plist: List<Picture>?,
        var token: String?,
        var residence: String?,
        var invite_code: String = ""
        )
