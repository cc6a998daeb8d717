/*
 * Hosts a single video-chat fragment in R.id.fragment: the male one when UserSession.isMale()
 * returns true, otherwise the female one.
 */
package com.telbenex.main.videochat.activities

import android.support.v4.app.Fragment

import com.telbenex.main.R
import com.telbenex.main.common.activities.BaseActivity

import unnamed.FemaleVideoChatFragment
import unnamed.MaleVideoChatFragment
import unnamed.UserSession

class VideoChatActivity : BaseActivity() {
    private var fragment: Fragment? = null

    override fun getLayoutId(): Int = R.layout.activity_fragment

    override fun initViews() {
        fragment = if (UserSession.isMale()) {
            MaleVideoChatFragment()
        } else {
            FemaleVideoChatFragment()
        }

        replaceFragment(R.id.fragment, fragment!!)
    }



}
