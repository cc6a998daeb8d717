package unnamed

import android.content.Context
import android.text.TextUtils
import com.telbenex.main.common.dtos.UserInfo
import com.netease.nim.uikit.common.util.ChannelUtils

/**
 * Session state for the signed-in user, cached in memory and persisted to prefs so it survives a
 * restart.
 */
object UserSession {

    private lateinit var appContext: Context
    private var token : String? = null
    private var userInfo: UserInfo? = null
    private var userId : String? = null

    private var userInfoKey = "user_info"
    private var tokenKey = "user_token"
    private var userIdKey = "user_id"
    private val userChannelKey = "user_channel"
    /**
     * Runs on first access to UserSession, so AccountIds must already hold a context by then.
     */
    init {
        appContext = AccountIds.getContext()
        loadToken()
        loadUserId()
        loadUserInfo()
    }

    fun isLoggedIn() : Boolean {
        // Loaded values default to "", so after a restart userId is "" rather than null; the token
        // and info checks decide.
        return !TextUtils.isEmpty(token) && userInfo != null && userId != null
    }

    fun isMale(): Boolean {
        return userInfo?.gender == 1
    }

    fun isAnchor(): Boolean {
        return userInfo?.isAnchor == 1
    }

    fun getToken() : String {
        return token ?: ""
    }

    fun getUserId() : String {
        // Falls back to the uid in the stored user info when no id was set directly.
        return userId ?: userInfo?.uid ?: ""
    }

    fun getUserName() : String {
        return userInfo?.name ?: ""
    }

    fun getUserInfo() : UserInfo? {
        return userInfo
    }

    fun setToken(token: String) {
        this.token = token
        PrefsUtils.putString(appContext, tokenKey, token)
    }

    fun setUserId(id: String) {
        this.userId = id
        PrefsUtils.putString(appContext, userIdKey, id)
    }

    private fun loadUserInfo() {
        // Only reads prefs when nothing is cached, so an in-memory value set earlier wins.
        if (userInfo == null) {
            val str = PrefsUtils.getPrefs(appContext).getString(userInfoKey, "")
            if (!TextUtils.isEmpty(str)) {
                // A blank stored value is skipped; a JSON parse that yields null leaves userInfo
                // unset.
                val info = GsonHelper().fromJson(str, UserInfo::class.java)
                if (info != null) userInfo = info
            }
        }
    }

    private fun loadToken() {
        if (token == null) token = PrefsUtils.getPrefs(appContext).getString(tokenKey, "")
    }

    private fun loadUserId() {
        if (userId == null) userId = PrefsUtils.getPrefs(appContext).getString(userIdKey, "")
    }

    fun setUserInfo(userInfo: UserInfo) {
        if (userInfo != null) {
            this.userInfo = userInfo
            PrefsUtils.putString(appContext, userInfoKey, GsonHelper().toJson(userInfo))
        }
    }

    fun getChannel(): String {
        return ChannelUtils.getDistributeChannel(appContext)
    }

    private var flag = false
    fun getFlag(): Boolean {
        return flag
    }

    fun setFlag(flag: Boolean) {
        this.flag = flag
    }

    /**
     * Blanks the prefs entries rather than removing them, which the loaders read back as "".
     */
    fun clear() {
        userInfo = null
        token = null
        userId = null
        PrefsUtils.putString(appContext, userInfoKey, "");
        PrefsUtils.putString(appContext, userIdKey, "");
        PrefsUtils.putString(appContext, tokenKey, "");
    }
}
