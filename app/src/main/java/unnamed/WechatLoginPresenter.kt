package unnamed

import android.app.Activity
import com.tencent.mm.sdk.modelbase.BaseResp
import com.tencent.mm.sdk.modelmsg.SendAuth
import com.tencent.mm.sdk.openapi.WXAPIFactory
import com.telbenex.main.R
import com.telbenex.main.accont.wechat.WechatService
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * WeChat sign-in: asks WeChat for an auth code, which comes back through WXEntryActivity; the
 * code is exchanged for an access token, then for the user's WeChat info, which reaches the
 * callback on the main thread. Failures are dropped, so the user stays on the page.
 */
class WechatLoginPresenter(private val activity: Activity) {
    private var callback: UserInfoCallback? = null

    fun setCallback(callback: UserInfoCallback) {
        this.callback = callback
    }

    fun start() {
        // This is stored before the request so onResp can find this presenter when WeChat answers.
        // A second start replaces the first.
        pending = this
        val api = WXAPIFactory.createWXAPI(activity, WechatKeys.wechatAppId, true)
        api.registerApp(WechatKeys.wechatAppId)
        val req = SendAuth.Req()
        // This scope grants the user-info access that the later request needs.
        req.scope = "snsapi_userinfo"
        api.sendReq(req)
    }

    private fun loadUserInfo(code: String) {
        val service = Retrofit.Builder()
                .baseUrl(activity.getString(R.string.wechat_base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(WechatService::class.java)
        service.getWechatToken(WechatKeys.wechatAppId, code, WechatKeys.wechatAppSecret)
                .flatMap { token ->
                    service.getWechatUserInfo(token.accessToken, token.openId).map { it.apply { accessToken = token.accessToken } }
                }
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ callback?.onUserInfo(it) }, { })
    }

    companion object {
        /** The sign-in waiting for WeChat's answer. */
        private var pending: WechatLoginPresenter? = null

        /** WeChat's answer, handed over by WXEntryActivity: a granted sign-in goes on with its code. */
        fun onResp(resp: BaseResp) {
            val presenter = pending ?: return
            // pending is cleared before the result is checked, so a denied or repeated answer
            // never reaches a sign-in twice.
            pending = null
            // errCode 0 means the user granted the request.
            if (resp is SendAuth.Resp && resp.errCode == 0) presenter.loadUserInfo(resp.code)
        }
    }
}
