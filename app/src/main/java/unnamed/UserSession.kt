/*
 * Holds the signed-in user's token, id and profile in memory, backed by preferences so they last
 * across restarts. The first use of the object runs init, which loads all three stored values.
 * Each setter updates memory and preferences together, and clear blanks both. Getters return empty
 * strings instead of null.
 */
package unnamed

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.telbenex.main.common.dtos.UserInfo
import com.netease.nim.uikit.common.util.ChannelUtils

object UserSession {
    /**
     * Exposes the object as a static field for Java callers.
     */
    @JvmField val instance = this

    private lateinit var appContext: Context
    private var _token : String? = null
    private var _userInfo: UserInfo? = null
    private var _userId : String? = null

    // Property forms of the functions below, for the callers that read the session as properties.
    @get:JvmName("token") val token get() = getToken()
    @get:JvmName("userId") val userId get() = getUserId()
    @get:JvmName("userName") val userName get() = getUserName()
    @get:JvmName("flag") val flag get() = getFlag()
    @get:JvmName("loggedIn") val isLoggedIn get() = isLoggedIn()
    @get:JvmName("male") val isMale get() = isMale()
    @get:JvmName("anchor") val isAnchor get() = isAnchor()
    @get:JvmName("userInfo") @set:JvmName("userInfo") var userInfo: UserInfo?
        get() = getUserInfo()
        set(value) = setUserInfo(value)

    private var userInfoKey = "user_info"
    private var tokenKey = "user_token"
    private var userIdKey = "user_id"
    private val userChannelKey = "user_channel"
    /**
     * Runs on first access to UserSession, so AccountIds.getContext() must already return a
     * context by then. appContext is lateinit, and every load and save uses it.
     */
    init {
        appContext = AccountIds.getContext()
        loadToken()
        loadUserId()
        loadUserInfo()
    }

    /**
     * All three values must be present. After init, a token or id that was never stored loads as
     * an empty string. That passes the id check but fails the token check, so a fresh install
     * reports false. After clear, all three are null until set again.
     */
    fun isLoggedIn() : Boolean {
        return !TextUtils.isEmpty(_token) && _userInfo != null && _userId != null
    }

    fun isMale(): Boolean {
        return _userInfo?.gender == 1
    }

    fun isAnchor(): Boolean {
        return _userInfo?.isAnchor == 1
    }

    fun getToken() : String {
        return _token ?: ""
    }

    /**
     * An empty stored id falls back to the profile uid. With _userId "" and a uid of "42", this
     * returns "42".
     */
    fun getUserId() : String {
        return _userId?.takeIf { it.isNotEmpty() } ?: _userInfo?.uid ?: ""
    }

    fun getUserName() : String {
        return _userInfo?.name ?: ""
    }

    fun getUserInfo() : UserInfo? {
        return _userInfo
    }

    fun setToken(token: String) {
        _token = token
        PreferenceHelper.putString(appContext, tokenKey, token)
    }

    fun setUserId(id: String) {
        _userId = id
        PreferenceHelper.putString(appContext, userIdKey, id)
    }

    private fun loadUserInfo() {
        if (_userInfo == null) {
            // clear stores an empty string here, so the next load after clear leaves _userInfo
            // null.
            val str = PreferenceHelper.getPrefs(appContext).getString(userInfoKey, "")
            if (!TextUtils.isEmpty(str)) {
                val info = Gson().fromJson(str, UserInfo::class.java)
                if (info != null) _userInfo = info
            }
        }
    }

    private fun loadToken() {
        if (_token == null) _token = PreferenceHelper.getPrefs(appContext).getString(tokenKey, "")
    }

    private fun loadUserId() {
        if (_userId == null) _userId = PreferenceHelper.getPrefs(appContext).getString(userIdKey, "")
    }

    /**
     * Null is ignored, so setting userInfo to null does not log the user out; clear does.
     */
    fun setUserInfo(userInfo: UserInfo?) {
        if (userInfo != null) {
            _userInfo = userInfo
            PreferenceHelper.putString(appContext, userInfoKey, Gson().toJson(userInfo))
        }
    }

    fun getChannel(): String {
        return ChannelUtils.getDistributeChannel(appContext)
    }

    /**
     * Kept only in memory and never stored, so it starts false every time the process starts.
     */
    private var _flag = false
    fun getFlag(): Boolean {
        return _flag
    }

    fun setFlag(flag: Boolean) {
        _flag = flag
    }

    fun clear() {
        _userInfo = null
        _token = null
        _userId = null
        PreferenceHelper.putString(appContext, userInfoKey, "");
        PreferenceHelper.putString(appContext, userIdKey, "");
        PreferenceHelper.putString(appContext, tokenKey, "");
    }
}
