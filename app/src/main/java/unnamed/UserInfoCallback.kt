package unnamed

/**
 * Receives the user's WeChat info once WeChat sign-in has gone through.
 */
interface UserInfoCallback {
    /**
     * The only callback here; no failure path is declared.
     */
    fun onUserInfo(userInfo: WechatUserInfo)
}
