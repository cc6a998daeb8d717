/*
 * Signs a user in through WeChat and routes them onward. Tapping the WeChat button starts a
 * WechatLoginPresenter, whose callback hides the button and passes the WeChat user info to
 * loginWithWechat. That method posts platform, pid and accessToken through LoginService. On a 200
 * code it starts the IM login, sets up notifications, stores token and uid in UserSession, then
 * opens FillInBasicInformationActivity or MainActivity and finishes. Failures show a Toast and
 * bring the button back.
 */
package com.telbenex.main.login.activities

import android.content.Intent
import android.support.v4.util.ArrayMap
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import com.crashlytics.android.Crashlytics
import com.telbenex.main.R
import com.telbenex.main.common.activities.BaseActivity
import com.telbenex.main.login.services.LoginService
import com.telbenex.main.main.activities.MainActivity
import com.netease.nim.demo.config.preference.UserPreferences
import com.netease.nim.uikit.NimUIKit
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.StatusBarNotificationConfig
import com.netease.nimlib.sdk.auth.AuthService
import com.netease.nimlib.sdk.auth.LoginInfo
import rx.schedulers.Schedulers
import unnamed.AccountIds
import unnamed.RetrofitProvider
import unnamed.UserInfoCallback
import unnamed.PreferenceHelper
import rx.android.schedulers.AndroidSchedulers
import unnamed.UserSession
import unnamed.WechatLoginPresenter
import unnamed.WechatUserInfo

class LoginActivity : BaseActivity() {
    private val layoutId = R.layout.activity_login
    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun initViews() {
        (findViewById(R.id.wechat_login) as FrameLayout).setOnClickListener {
            // A new presenter is made on each tap, so repeated taps each start a separate WeChat
            // flow.
            val presenter = WechatLoginPresenter(this)
            presenter.setCallback(object : UserInfoCallback {
                // The button is hidden while the server login runs so it can't be tapped again;
                // loginFailed shows it again.
                override fun onUserInfo(userInfo: WechatUserInfo) {
                    (findViewById(R.id.wechat_login) as FrameLayout).visibility = View.GONE
                    loginWithWechat(userInfo)
                }
            })

            presenter.start()
        }
    }

    fun loginWithWechat(userInfo: WechatUserInfo) {
        val params = ArrayMap<String, String>()
        params.put("platform", "wechat")
        params.put("pid", userInfo.openId)
        params.put("accessToken", userInfo.accessToken)

        val service = RetrofitProvider.retrofit.create(LoginService::class.java)
        service.login(params)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Any non-200 response, or an error, tells the user and shows the WeChat
                    // button again for another try.
                    if (it.code == 200) {
                        // IM login starts only when both imId and imToken are non-empty; it runs
                        // asynchronously, so the steps below do not wait for it.
                        if (!TextUtils.isEmpty(it.data?.imId) && !TextUtils.isEmpty(it.data?.imToken)) {
                            loginIm(it.data?.imId, it.data?.imToken)
                        }

                        // Runs on every 200 response, whether or not the IM login was started.
                        initNimNotification()

                        if (!TextUtils.isEmpty(it.data?.token)) {
                            UserSession.setToken(it.data!!.token!!)
                        }

                        if (!TextUtils.isEmpty(it.data?.uid)) {
                            UserSession.setUserId(it.data!!.uid!!)
                        }

                        // A non-empty gender opens the basic info page with the WeChat info as an
                        // extra to fill it in; an empty or missing gender goes straight to
                        // MainActivity.
                        if (!TextUtils.isEmpty(it.data?.gender)) {
                            // 跳转到基础信息完善页面
                            val intent = Intent(this, FillInBasicInformationActivity::class.java)
                            intent.putExtra("userInfo", userInfo)
                            startActivity(intent)
                        } else {
                            // 跳转到首页
                            val intent = Intent(this, MainActivity::class.java)
                            startActivity(intent)
                        }

                        // Closes the login screen after either route, so Back does not return to
                        // it.
                        finish()
                    } else {
                        loginFailed()
                    }
                }, { loginFailed() })
    }

    private fun loginFailed() {
        Toast.makeText(this, "登录失败，请稍候再试", Toast.LENGTH_SHORT).show()
        (findViewById(R.id.wechat_login) as FrameLayout).visibility = View.VISIBLE
    }

    fun loginIm(account: String?, token: String?) {
        // 登录
        val loginInfo = LoginInfo(account, token)

        // Failures and exceptions are ignored here; nothing is saved unless the login succeeds.
        NIMClient.getService(AuthService::class.java)
                .login(loginInfo).setCallback(object : RequestCallback<LoginInfo> {
            override fun onException(exception: Throwable?) {
            }

            override fun onFailed(code: Int) {
            }

            override fun onSuccess(param: LoginInfo?) {
                NimUIKit.setAccount(param?.account)
                // AccountIds gets the account in lowercase, while NimUIKit gets it as returned.
                AccountIds.setAccount(param?.account?.toLowerCase())

                // Token and account are persisted under the keys im_token and im_account.
                PreferenceHelper.putString(this@LoginActivity, "im_token", param?.token)
                PreferenceHelper.putString(this@LoginActivity, "im_account", param?.account)
            }
        })
    }

    /**
     * 初始化消息提醒配置
     */
    private fun initNimNotification() {
        try {
            NIMClient.toggleNotification(UserPreferences.getNotificationToggle())
            var statusConfig: StatusBarNotificationConfig? = UserPreferences.getStatusConfig()
            // With no saved config, a new one from AccountIds is created and saved, so later
            // logins reuse it.
            if (statusConfig == null) {
                statusConfig = AccountIds.createStatusConfig()
                UserPreferences.setStatusConfig(statusConfig)
            }
            NIMClient.updateStatusBarNotificationConfig(statusConfig)
        } catch (e: Exception) {
            // Any exception is logged to Crashlytics and swallowed, so the login flow continues.
            Crashlytics.logException(e)
        }

    }


}
