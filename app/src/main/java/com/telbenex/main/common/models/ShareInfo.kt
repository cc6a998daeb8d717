/*
 * Bundles the link, title, description, thumbnail and target channel for one share.
 */
package com.telbenex.main.common.models

data class ShareInfo (
    var url: String,
    var title: String,
    var description: String,
    var thumbnail: String,
    var channel: ShareChannel
    )
