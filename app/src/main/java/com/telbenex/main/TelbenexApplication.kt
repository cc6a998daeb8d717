/*
 * Sets up the app process: it starts the NIM messaging SDK with any saved login, and in the main
 * process only it also wires up UI kit, push, crash reporting, image caching and incoming video
 * call handling. onCreate drives everything, and AccountIds.init runs first because the status bar
 * config and the call observer both use AccountIds. The inBackground flag is written by the
 * foreground tracker listener and read by the incoming call observer, which decides from it
 * whether to post a call notification as well as opening AVChatActivity. Call data and the time it
 * arrived are kept in the companion object for other screens to read.
 */
package com.telbenex.main

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.support.v4.app.NotificationCompat
import android.text.TextUtils
import android.util.Log
import cn.jpush.android.api.JPushInterface
import com.crashlytics.android.Crashlytics
import com.telbenex.main.avchat.activity.AVChatActivity
import com.telbenex.main.splash.activities.SplashActivity
import com.netease.nim.demo.config.preference.UserPreferences
import com.netease.nim.uikit.NimUIKit
import com.netease.nim.uikit.attachs.GiftAttachParser
import com.netease.nim.uikit.custom.DefalutUserInfoProvider
import com.netease.nim.uikit.session.viewholder.MsgViewHolderThumbBase
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.SDKOptions
import com.netease.nimlib.sdk.StatusBarNotificationConfig
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.avchat.AVChatManager
import com.netease.nimlib.sdk.avchat.model.AVChatData
import com.netease.nimlib.sdk.msg.MessageNotifierCustomization
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.model.IMMessage
import java.io.File
import java.io.Serializable
import unnamed.AccountIds
import unnamed.CachingImageDownloader
import unnamed.CallStateHolder
import unnamed.CrashInitializer
import unnamed.DeviceInfo
import unnamed.ForegroundTracker
import unnamed.ImPushContentProvider
import com.squareup.picasso.Picasso
import unnamed.AppUtils
import android.support.multidex.MultiDex
import unnamed.PreferenceHelper
import unnamed.AppInfo
import unnamed.ThreadUtils
import unnamed.UriPathResolver
import unnamed.UserSession

class TelbenexApplication : Application() {

    /**
     * One instance is shared with the SDK through buildSdkOptions, so it must exist before
     * NIMClient.init runs in onCreate.
     */
    private val notifierCustomization: TelbenexApplication.NotifierCustomization = TelbenexApplication.NotifierCustomization()
    private val cacheDirName = "picasso-cache"
    /**
     * Starts false and changes only through the ForegroundTracker callbacks, so it reads false in
     * processes where the tracker is never installed.
     */
    private var inBackground = false
    companion object {
        /**
         * Epoch milliseconds of the most recent incoming call, set by the call observer. It stays
         * 0 until a call arrives.
         */
        var lastCallTime: Long = 0

        private var pendingCallData: AVChatData? = null

        fun setPendingCallData(data: AVChatData?) {
            pendingCallData = data
        }
    }

    /**
     * MultiDex.install is called here, before onCreate, so the later class loads in onCreate can
     * reach classes in the secondary dex files.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        AccountIds.init(this)
        // Runs in every process before the main-process check. A null login from loadLoginInfo
        // starts the SDK without logging in.
        NIMClient.init(this, this.loadLoginInfo(), this.buildSdkOptions())
        this.initCrashReporting()
        // Everything in this block runs only when the process name equals the package name, so
        // helper processes skip the UI, push and call setup.
        if (this.isMainProcess()) {
            ForegroundTracker.install(this)
            ForegroundTracker.getInstance().addListener(object : ForegroundTracker.Listener {
                override fun onForeground() {
                    inBackground = false
                }

                override fun onBackground() {
                    inBackground = true
                }
            })

            this.initStubTwo()
            this.initLowercaseAccount()
            this.initNimUiKit()
            this.initStubOne()
            this.startCallObserver()
            this.registerGiftAttachmentParser()
            // Applies the saved notification toggle after the SDK is initialised, because it needs
            // a running client.
            NIMClient.toggleNotification(UserPreferences.getNotificationToggle())
            JPushInterface.init(this)
            NimUIKit.CustomPushContentProvider(ImPushContentProvider())
            this.initImageCache()
        }
    }

    private fun initLowercaseAccount() {
        // Reads the same preferences as the call in onCreate, so it gives the same account, or
        // null when no login is stored.
        val loginInfo: LoginInfo? = this.loadLoginInfo()
        if (loginInfo != null) {
            val account: String = loginInfo!!.account
            // Stores the account in lowercase, so an account saved as "Alice" is kept in
            // AccountIds as "alice".
            val lowercase = account.toLowerCase()
            AccountIds.setAccount(lowercase)
        }

    }

    private fun initStubOne() {
    }

    private fun initCrashReporting() {
        try {
            // The whole setup runs on a ThreadUtils worker, so the catch only covers scheduling
            // the task. Errors inside the Runnable are not caught here.
            ThreadUtils.execute(Runnable {
                CrashInitializer.init(this, Crashlytics())
                // The user identifier and name are attached only when a session token exists. The
                // device id is always set.
                if (!TextUtils.isEmpty(UserSession.instance.token)) {
                    Crashlytics.setUserIdentifier(UserSession.instance.token)
                    Crashlytics.setUserName(UserSession.instance.userName)
                }

                Crashlytics.setString("device_id", DeviceInfo.getDeviceId(this))
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun registerGiftAttachmentParser() {
        // Registered after NIMClient.init so that incoming custom attachments can be parsed into
        // gift objects.
        NIMClient.getService(MsgService::class.java).registerCustomAttachmentParser(GiftAttachParser())
    }

    private fun initImageCache() {
        try {
            val diskCacheDir = File(UriPathResolver.getDiskCacheDir(this, this.cacheDirName))
            // Creates the cache directory before it is handed to the downloader. Any failure is
            // logged and Picasso keeps its default instance.
            if (!diskCacheDir.exists()) {
                diskCacheDir.mkdirs()
            }

            val downloader = CachingImageDownloader(diskCacheDir)
            // setSingletonInstance must run before any code calls Picasso.with, so it is done at
            // startup.
            Picasso.setSingletonInstance(Picasso.Builder(this).downloader(downloader).build())
        } catch (e: Exception) {
            Crashlytics.logException(e)
            e.printStackTrace()
        }

    }

    fun isMainProcess(): Boolean {
        // Compares the running process name with the package name. The main process has exactly
        // the package name, and extra processes add a suffix.
        return this.packageName == AppUtils.getCurrentProcessName(this)
    }

    private fun initNimUiKit() {
        try {
            NimUIKit.init(this)
        } catch (e: Exception) {
            Crashlytics.logException(e)
        }

    }

    private fun startCallObserver() {
        // Passing true registers the observer. The same method with false would unregister it.
        this.observeIncomingCalls(true)
    }

    private fun buildSdkOptions(): SDKOptions {
        val options = SDKOptions()
        var config: StatusBarNotificationConfig = this.buildStatusBarConfig()
        val cachedConfig = UserPreferences.getStatusConfig()
        // A config saved in preferences is preferred over the freshly built one. On first launch
        // the fresh one is saved instead, so later launches reuse it.
        if (cachedConfig == null) {
            UserPreferences.setStatusConfig(config)
        } else {
            config = cachedConfig
        }

        options.statusBarNotificationConfig = config
        // Places SDK data under external storage in a folder named after the package, ending in
        // "nim".
        options.sdkStorageRootPath = "${Environment.getExternalStorageDirectory()}/$packageName/nim"
        options.databaseEncryptKey = "YOUR_DATABASE_ENCRYPT_KEY"
        options.preloadAttach = true
        options.thumbnailSize = MsgViewHolderThumbBase.getImageMaxEdge()
        options.userInfoProvider = DefalutUserInfoProvider(this)
        options.messageNotifierCustomization = this.notifierCustomization
        options.sessionReadAck = true
        options.appKey = "YOUR_NIM_APP_KEY"
        return options
    }

    private fun buildStatusBarConfig(): StatusBarNotificationConfig {
        val config = StatusBarNotificationConfig()
        config.notificationEntrance = SplashActivity::class.java
        config.notificationSmallIconId = getNotificationIcon()
        config.notificationSound = "android.resource://com.telbenex.main/raw/msg"
        config.ledARGB = Color.GREEN
        config.ledOnMs = 1000
        config.ledOffMs = 1500
        // The fresh config is handed to AccountIds even when buildSdkOptions later chooses the
        // cached one.
        AccountIds.setStatusBarConfig(config)
        return config
    }

    private fun initStubTwo() {}

    private fun loadLoginInfo(): LoginInfo? {
        // An empty string is the default for each key, so a missing account or token gives null
        // and no SDK login.
        val account: String = PreferenceHelper.getPrefs(this).getString("im_account", "")
        val token: String = PreferenceHelper.getPrefs(this).getString("im_token", "")
        return if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(token)) {
            // A side effect: the UI kit account is set every time both values are present,
            // including on the second call from initLowercaseAccount.
            NimUIKit.setAccount(account)
            LoginInfo(account, token)
        } else {
            null
        }
    }

    override fun onTerminate() {
        super.onTerminate()
        // Stops the ThreadUtils pool that initCrashReporting uses.
        ThreadUtils.shutdown()
    }

    private fun observeIncomingCalls(register: Boolean) {
        AVChatManager.getInstance().observeIncomingCall(object : Observer<AVChatData> {
            override fun onEvent(data: AVChatData) {
                Log.e("Extra", "Extra Message->" + data.getExtra())
                // The call data and time are stored before the activity starts, so the screen can
                // read them from the companion object.
                TelbenexApplication.setPendingCallData(data)
                TelbenexApplication.lastCallTime = System.currentTimeMillis()
                // The notification is added only while the app is in the background.
                // AVChatActivity is still started in both cases.
                if (inBackground) {
                    showCallNotification(this@TelbenexApplication, data)
                }
                CallStateHolder.getInstance().setActive(true)
                AVChatActivity.start(AccountIds.getContext(), data, 0)
            }
        }, register)
    }

    /**
     * A fixed id, so each new call notification replaces the one already shown instead of
     * stacking.
     */
    private val notificationId = 99

    private fun showCallNotification(context: Context, data: AVChatData) {
        try {
            val bm = BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher)
            val builder = NotificationCompat.Builder(context)
                    .setContentTitle(AppInfo.appName)
                    .setContentText("邀请你视频通话")
                    .setLargeIcon(bm)
                    .setSmallIcon(getNotificationIcon())
                    .setTicker("邀请你视频通话")
                    .setOngoing(false)
                    .setAutoCancel(true)
            val i = Intent(this, AVChatActivity::class.java)
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            // The same extras are read by AVChatActivity when the user taps the notification. A
            // source value of 2 tells it the tap came from this path.
            i.putExtra("KEY_CALL_CONFIG", data as Serializable)
            i.putExtra("KEY_IN_CALLING", true)
            i.putExtra("source", 2)
            // FLAG_ONE_SHOT lets the intent fire only once, and FLAG_UPDATE_CURRENT puts the
            // latest call data into an intent with request code 1 that already exists.
            builder.setContentIntent(PendingIntent.getActivity(context.applicationContext, 1, i,
                    PendingIntent.FLAG_ONE_SHOT or
                            PendingIntent.FLAG_UPDATE_CURRENT))


            val notification = builder.build()
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // Both flags start true and the ringer mode then clears them. In silent mode neither
            // is used, and in vibrate mode only vibration is kept.
            var allowVibrate = "yes" == "yes" || "yes" == ""
            var allowSound = "yes" == "yes" || "yes" == ""
            when (audioManager.getRingerMode()) {
                AudioManager.RINGER_MODE_SILENT -> {
                    allowVibrate = false
                    allowSound = false
                }
                AudioManager.RINGER_MODE_VIBRATE -> allowSound = false
                else -> {
                }
            }
            if (allowVibrate) {
                // The pattern waits 1000 ms, vibrates for 200 ms, then waits 1000 ms.
                notification.vibrate = longArrayOf(1000, 200, 1000)
            }
            if (allowSound) {
                notification.sound = Uri.parse("android.resource://" + packageName
                        + "/" + R.raw.call)
            } else {
                // Clears the DEFAULT_SOUND bit so the system does not add its default sound when
                // sound is not allowed.
                notification.defaults = notification.defaults and Notification.DEFAULT_SOUND.inv()
            }
            val notificationManager = context.getSystemService(
                    Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.notify(notificationId, notification)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun getNotificationIcon(): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 5.0以后的版本
            return R.mipmap.ic_launcher
        }
        return R.mipmap.ic_launcher
    }

    /**
     * Returning null from both methods leaves the SDK to build the notification text and ticker
     * itself.
     */
    private class NotifierCustomization : MessageNotifierCustomization {
        override fun makeNotifyContent(nick: String, message: IMMessage): String? {
            return null
        }

        override fun makeTicker(nick: String, message: IMMessage): String? {
            return null
        }
    }
}
