package unnamed

/**
 * The WeChat open-platform app id and secret.
 */
object WechatKeys {

    @JvmStatic
    val wechatAppId = "YOUR_WECHAT_APP_ID"

    @JvmStatic
    val wechatAppSecret = "YOUR_WECHAT_APP_SECRET"
}
