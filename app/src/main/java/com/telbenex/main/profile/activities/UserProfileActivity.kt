/*
 * Shows the profile of the user whose id comes in the "uid" intent extra, fetching it from the
 * server and showing it in a fragment chosen by gender. initViews starts the first load and
 * registers with the default EventBus. Each UserInfoUpdateEvent then repeats the same request, and
 * each successful response replaces the shown fragment with a new one until onDestroy unregisters.
 */
package com.telbenex.main.profile.activities

import android.os.Bundle
import android.support.v4.util.ArrayMap
import android.text.TextUtils
import com.telbenex.main.R
import com.telbenex.main.common.activities.BaseActivity
import com.telbenex.main.common.dtos.Response
import com.telbenex.main.common.dtos.UserInfo
import com.telbenex.main.login.services.LoginService
import rx.schedulers.Schedulers
import unnamed.RetrofitProvider
import unnamed.ReportableFragment
import unnamed.UserInfoUpdateEvent
import unnamed.UserProfileFragment
import unnamed.MaleProfileFragment
import unnamed.UserSession
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

class UserProfileActivity : BaseActivity() {
    /**
     * Set in initViews. It stays null when the extra is missing, and onEvent then skips reloading.
     */
    private var userId: String? = null

    @Override
    override fun getLayoutId(): Int {
        return R.layout.activity_fragment
    }

    @Override
    override fun initViews() {
        if (intent.hasExtra("uid")) {
            userId = intent.getStringExtra("uid")
            if (!TextUtils.isEmpty(userId)) {
                loadUserInfo(userId!!)
            }
        }
        // The isRegistered check stops a repeated initViews from registering twice, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Sends the session token and the viewed id as "ruid". The request runs on a new thread and
     * the result arrives on the main thread, where fragments may be changed. A response whose code
     * is not 200 leaves the screen as it is, and ProfileErrorIgnorer drops errors.
     */
    private fun loadUserInfo(id: String) {
        val params: MutableMap<String, String> = ArrayMap()
        params["token"] = UserSession.getToken()
        params["ruid"] = id
        RetrofitProvider.retrofit.create(LoginService::class.java)
            .userInfo(params)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response: Response<UserInfo>? ->
                if (response != null && response.code == 200) {
                    showProfileFragment(response.data)
                }
            }, ProfileErrorIgnorer)
    }

    @Subscribe
    fun onEvent(event: UserInfoUpdateEvent) {
        if (!TextUtils.isEmpty(userId)) {
            loadUserInfo(userId!!)
        }
    }

    /**
     * Passes the whole UserInfo to the fragment as a serializable argument under "userInfo" and
     * swaps it into R.id.fragment. A null info changes nothing.
     */
    private fun showProfileFragment(info: UserInfo?) {
        info?.let {
            // A gender of 1 selects MaleProfileFragment. Every other value uses
            // UserProfileFragment.
            val fragment: ReportableFragment = if (it.gender == 1) MaleProfileFragment() else UserProfileFragment()
            val bundle = Bundle()
            bundle.putSerializable("userInfo", info)
            fragment.arguments = bundle
            replaceFragment(R.id.fragment, fragment)
        }
    }

    @Override
    protected override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    private object ProfileErrorIgnorer : Action1<Throwable> {
        override fun call(error: Throwable?) {}
    }
}
