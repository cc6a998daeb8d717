/*
 * Runs a timed matching animation: the user's own avatar is shown, three circles pulse outward one
 * after another, and six avatar slots fill in one every 500 ms through a self-reposting runnable
 * on a main-looper handler. When the sixth slot is filled, the screen marks the match, opens
 * GuideActivity and finishes. onDestroy clears the handler so no pending step runs after that.
 */
package com.telbenex.main.guide.activities

import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.telbenex.main.R
import com.telbenex.main.common.activities.BaseActivity

import unnamed.CircleCropTransform
import com.squareup.picasso.Picasso
import unnamed.UserSession

class GuideWaitingActivity : BaseActivity() {
    private var context: Context? = null
    /**
     * Makes sure GuideActivity is opened only once.
     */
    private var matched: Boolean = false
    private val handler: Handler = Handler(Looper.getMainLooper())
    private val avatarResIds = intArrayOf(R.mipmap.ic_avatar_1, R.mipmap.ic_avatar_2,
            R.mipmap.ic_avatar_3, R.mipmap.ic_avatar_4, R.mipmap.ic_avatar_5,
            R.mipmap.ic_avatar_6)
    private val avatarViews = ArrayList<ImageView>()
    /**
     * Indexes both avatarResIds and avatarViews; it goes up by one each step and runs from 0 to 6.
     */
    private var currentAvatarIndex = 0
    private val advanceRunnable = Runnable { showNextAvatar() }

    override fun getLayoutId(): Int = R.layout.activity_guide_waiting

    override fun initViews() {
        // Kept for Picasso.with inside the delayed callback.
        context = this

        avatarViews.add(findViewById(R.id.avatar_1) as ImageView)
        avatarViews.add(findViewById(R.id.avatar_2) as ImageView)
        avatarViews.add(findViewById(R.id.avatar_3) as ImageView)
        avatarViews.add(findViewById(R.id.avatar_4) as ImageView)
        avatarViews.add(findViewById(R.id.avatar_5) as ImageView)
        avatarViews.add(findViewById(R.id.avatar_6) as ImageView)

        if (!TextUtils.isEmpty(UserSession.getUserInfo()?.avatar)) {
            Picasso.with(this)
                    .load(UserSession.getUserInfo()?.avatar)
                    .transform(CircleCropTransform())
                    .into(findViewById(R.id.avatar) as ImageView)
        }

        // Clears anything pending so that only one chain of avatar steps is running.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed(advanceRunnable, 500)

        // The 500, 1500 and 2500 ms delays stagger the three 2000 ms pulses so they overlap.
        startCircleAnimation(findViewById(R.id.circle_1), 500)
        startCircleAnimation(findViewById(R.id.circle_2), 1500)
        startCircleAnimation(findViewById(R.id.circle_3), 2500)
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Grows the view from 0.2 to full scale while fading to half opacity; the view becomes visible
     * when the animation starts and is hidden when it ends, so each circle pulses once.
     */
    private fun startCircleAnimation(view: View, delay: Long) {
        view.scaleX = 0.2f
        view.scaleY = 0.2f
        view.animate()
                .scaleX(1f)
                .scaleY(1f)
                .alpha(0.5f)
                .setListener(object : Animator.AnimatorListener {

                    override fun onAnimationRepeat(animation: Animator?) {
                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        view.visibility = View.GONE
                    }

                    override fun onAnimationCancel(animation: Animator?) {
                    }

                    override fun onAnimationStart(animation: Animator?) {
                        view.visibility = View.VISIBLE
                    }

                })
                .setDuration(2000)
                .setStartDelay(delay)
                .start()
    }

    private fun showNextAvatar() {
        // Once all six views are filled, a late call stops here, which ends the chain.
        if (currentAvatarIndex < 0 || avatarViews.size <= currentAvatarIndex) {
            return
        }

        Picasso.with(context)
                .load(avatarResIds[currentAvatarIndex])
                .transform(CircleCropTransform())
                .into(avatarViews[currentAvatarIndex])

        currentAvatarIndex++

        handler.removeCallbacksAndMessages(null)
        handler.postDelayed(advanceRunnable, 500)

        // After the sixth avatar the step posted just above is still pending, but either the guard
        // stops it or onDestroy removes it.
        if (currentAvatarIndex == 6 && !matched) {
            matched = true
            (findViewById(R.id.text) as TextView).setText("匹配成功")
            startActivity(Intent(this, GuideActivity::class.java))
            finish()
        }
    }
}
