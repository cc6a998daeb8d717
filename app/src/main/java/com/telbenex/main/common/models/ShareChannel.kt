/*
 * Lists the channels that a ShareInfo can be sent to.
 */
package com.telbenex.main.common.models

enum class ShareChannel {
    // 微信好友
    WECHAT,
    // 朋友圈
    WECHAT_MOMENT
}
