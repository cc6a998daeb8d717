package com.telbenex.main.common.dtos

import com.google.gson.annotations.SerializedName

/**
 * status 0 is the audit mode; status 1 with a url offers that update.
 */
class Update : Data() {
    /**
     * Nullable, so a reply without status leaves it null instead of reading as audit mode 0.
     */
    @SerializedName("status")
    var status: Int? = null
    @SerializedName("url")
    var url: String? = null
}
