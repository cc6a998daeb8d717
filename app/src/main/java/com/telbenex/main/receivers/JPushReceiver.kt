package com.telbenex.main.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.telbenex.main.R
import com.telbenex.main.splash.activities.SplashActivity

/**
 * JPush's broadcasts: a tapped push notification opens the app.
 */
class JPushReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if ("cn.jpush.android.intent.NOTIFICATION_OPENED" == intent.action) {
            // A receiver's context is not an activity, so startActivity needs
            // FLAG_ACTIVITY_NEW_TASK. The app always opens at the splash screen.
            context.startActivity(Intent(context, SplashActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    companion object {
        /**
         * JvmStatic lets Java call this as a static method on JPushReceiver.
         */
        @JvmStatic
        fun getNotificationIcon(): Int = R.mipmap.ic_launcher
    }
}
