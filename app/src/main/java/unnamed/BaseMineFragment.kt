/*
 * Base "mine" screen fragment that shows or hides the share entry, keeps the profile fresh by
 * reloading it on every resume and on each UserInfoUpdateEvent, and offers logout and
 * cache-clearing dialogs. Subclasses supply click wiring through bindClickListeners, which
 * initViews calls first, and fill the screen in bindUserInfo, which only receives successful
 * responses. Network calls run on a new thread and deliver results on the main thread. The
 * EventBus registration made in initViews stays active until onDestroy.
 */
package unnamed

import android.content.Intent
import android.support.v4.util.ArrayMap
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import cn.pedant.SweetAlert.SweetAlertDialog

import com.telbenex.main.R
import com.telbenex.main.common.dtos.Data
import com.telbenex.main.common.dtos.Response
import com.telbenex.main.common.dtos.UserInfo
import com.telbenex.main.login.activities.LoginActivity
import com.telbenex.main.login.services.LoginService
import com.telbenex.main.main.views.ProfileTabView
import com.telbenex.main.setting.activities.FeedBackActivity
import com.telbenex.main.share.activities.ShareActivity

import java.io.File

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import rx.functions.Action1
import rx.schedulers.Schedulers
import rx.android.schedulers.AndroidSchedulers

abstract class BaseMineFragment : BaseFragment() {
    /**
     * Subclass listeners are bound before the share visibility and share click handlers are set up
     * here.
     */
    override fun initViews() {
        bindClickListeners()
        // The guard avoids a second register call if initViews runs again for the same instance,
        // since EventBus rejects duplicate registration of a subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // When the session flag is true, both the share container and the share tab are hidden;
        // otherwise both are shown.
        val isLeagueHidden = UserSession.instance.getFlag()
        if (isLeagueHidden) {
            requireView().findViewById<LinearLayout>(R.id.share_container).visibility = View.GONE
            requireView().findViewById<ProfileTabView>(R.id.share).visibility =
                View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.share_container).visibility =
                View.VISIBLE
            requireView().findViewById<ProfileTabView>(R.id.share).visibility =
                View.VISIBLE
        }

        requireView().findViewById<ProfileTabView>(R.id.share).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent(context, ShareActivity::class.java)
                startActivity(intent)
            }
        })
        // The banner and the share tab open the same ShareActivity.
        requireView().findViewById<ImageView>(R.id.share_banner).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent(context, ShareActivity::class.java)
                startActivity(intent)
            }
        })
    }

    /**
     * Unregistering happens in onDestroy rather than onDestroyView, so events can still trigger
     * loadUserInfo between the two callbacks.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Every resume, including the first, issues a fresh user info request.
     */
    override fun onResume() {
        super.onResume()
        loadUserInfo()
    }

    /**
     * Called from initViews before any user data is available, so listeners set here cannot depend
     * on UserInfo.
     */
    abstract fun bindClickListeners()

    /**
     * Any posted UserInfoUpdateEvent triggers the same reload as onResume.
     */
    @Subscribe
    fun onEvent(event: UserInfoUpdateEvent) {
        loadUserInfo()
    }

    /**
     * The request carries the session token and user id. takeUntil(viewDestroyed) ends the
     * subscription once viewDestroyed emits, so late responses are not bound. Failures go to
     * UserInfoErrorHandler.
     */
    protected fun loadUserInfo() {
        val args = ArrayMap<String, String>()
        args.put("token", UserSession.instance.getToken())
        args.put("ruid", UserSession.instance.getUserId())
        RetrofitProvider.retrofit.create(LoginService::class.java)
            .userInfo(args)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .takeUntil(viewDestroyed)
            .subscribe(object : Action1<Any?> {
                override fun call(o: Any?) {
                    handleUserInfo(o as Response<UserInfo>?)
                }

                fun handleUserInfo(response: Response<UserInfo>?) {
                    // Only a non-null response with code 200 reaches bindUserInfo; any other code
                    // is dropped silently and the screen keeps its previous values.
                    if (response != null && response.code == 200) {
                        bindUserInfo(response.data!!)
                    }
                }
            }, UserInfoErrorHandler)
    }

    /**
     * Runs on the main thread after each successful load, so it may be called many times for one
     * view.
     */
    abstract fun bindUserInfo(userInfo: UserInfo)

    /**
     * The dialog can be dismissed by the cancel button or by touching outside it; only the confirm
     * button starts logout.
     */
    protected fun showLogoutDialog() {
        val dialog = SweetAlertDialog(context)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setTitleText("")
            .setCancelText("")
            .setCancelClickListener(LogoutDialogCancelListener(dialog))
            .setConfirmText("")
            .setConfirmClickListener(object : SweetAlertDialog.OnSweetClickListener {
                override fun onClick(sweetAlertDialog: SweetAlertDialog) {
                    dialog.dismiss()
                    //清除所有数据
                    logout()
                }
            })
            .show()
    }

    /**
     * The logout request sends only the token. Local state is cleared only after the server
     * answers with code 200; on any other code or an error, the user stays logged in.
     */
    private fun logout() {
        val args = ArrayMap<String, String>()
        args.put("token", UserSession.instance.getToken())
        RetrofitProvider.retrofit.create(LoginService::class.java)
            .logout(args)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Action1<Any?> {
                override fun call(o: Any?) {
                    handleLogout(o as Response<Data>?)
                }

                fun handleLogout(response: Response<Data>?) {
                    if (response != null && response.code == 200) {
                        // The session and the two stored IM preference values are cleared before
                        // the login screen is opened.
                        UserSession.instance.clear()
                        PreferenceHelper.putString(context, "im_token", "")
                        PreferenceHelper.putString(context, "im_account", "")
                        val intent = Intent(context, LoginActivity::class.java)
                        // CLEAR_TASK together with NEW_TASK removes the existing task, so back
                        // navigation cannot return to the logged-in screens.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                        activity.finish()
                    }
                }
            }, LogoutErrorHandler)
    }

    protected fun openFeedback() {
       startActivity(Intent(context, FeedBackActivity::class.java))
    }

    protected fun formatCacheSize(kb: Float): String {
        return String.format("", kb)
    }

    /**
     * Sizes are measured synchronously on the calling thread before the dialog is shown, so the
     * shown total reflects the moment the dialog opened.
     */
    protected fun showClearCacheDialog() {
        val cacheDir: String = context.cacheDir.absolutePath
        val fileDir: String = context.filesDir.absolutePath
        // When no external cache directory is available, an empty path is used instead of failing.
        val extCacheDir: String =
            context.externalCacheDir?.absolutePath ?: ""

        // Each directory total is already truncated to whole KB before summing, so the sum can be
        // slightly below the true total.
        var size: Int = computeDirSize(cacheDir)
        size += computeDirSize(fileDir)
        size += computeDirSize(extCacheDir)

        val dialog = SweetAlertDialog(context)
        dialog.setCanceledOnTouchOutside(true)
        // The KB total is divided by 1024 as a float before formatting, for example 3072 KB
        // becomes 3.0.
        dialog.setTitleText("")
            .setContentText("" + formatCacheSize(size.toFloat() / 1024) + "")
            .setCancelText("")
            .setCancelClickListener(CacheDialogCancelListener(dialog))
            .setConfirmText("")
            .setConfirmClickListener(object : SweetAlertDialog.OnSweetClickListener {
                // Deletion runs on the main thread after the dialog is dismissed, covering
                // internal cache, internal files and external cache.
                override fun onClick(sweetAlertDialog: SweetAlertDialog) {
                    dialog.dismiss()
                    clearDirectory(cacheDir)
                    clearDirectory(fileDir)
                    clearDirectory(extCacheDir)
                }
            })
            .show()
    }

    /**
     * Removes everything inside the directory but keeps the directory itself.
     */
    fun clearDirectory(dir: String) {
        val dirFile = File(dir)
        if (dirFile.exists()) {
            val files = dirFile.listFiles()
            // Entries that disappeared after listing are skipped before deleting.
            for (index in files.indices.filter { files[it].exists() }) {
                files[index].deleteRecursively()
            }
        }
    }

    /**
     * Sums the byte lengths of all regular files beneath the directory's entries and returns whole
     * KB.
     */
    fun computeDirSize(dir: String): Int {
        val dirFile = File(dir)
        var size = 0L
        if (dirFile.exists()) {
            val files = dirFile.listFiles()
            for (i in files.indices) {
                val file = files[i]
                // walk visits the entry itself and, for a directory, all descendants; only files
                // contribute their length.
                size += file.walk().filter { it.isFile }.sumOf { it.length() }
            }
        }
        // Integer division truncates, for example 3000 bytes yields 2.
        return (size / 1024).toInt()
    }

    /**
     * Truncates to whole KB, for example 1500 bytes gives 1.
     */
    fun getFileSizeKb(file: File): Int {
        return (file.length() / 1024).toString().toInt()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
