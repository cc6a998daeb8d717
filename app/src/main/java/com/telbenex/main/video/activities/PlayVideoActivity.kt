/*
 * Plays the single video named by the "vid" intent extra and lets the viewer follow its uploader,
 * like, report, delete or comment on it. initViews starts the video info request. When it returns
 * code 200, the result is stored in videoDetail, shown by bindVideoDetail, and its URL is passed
 * to playVideo, which builds the player. The follow and like listeners flip fields on videoDetail
 * and update the view at once, then send the request; the request callbacks flip the state back on
 * failure. Each request is built from a string map and subscribed on a new thread, with results
 * delivered on the main thread.
 */
package com.telbenex.main.video.activities

import android.content.Intent
import android.support.v4.util.ArrayMap
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import cn.pedant.SweetAlert.SweetAlertDialog

import com.telbenex.main.R
import com.telbenex.main.common.activities.BaseActivity
import com.telbenex.main.common.dtos.Data
import com.telbenex.main.common.dtos.Response
import com.telbenex.main.common.dtos.VideoDetail
import com.telbenex.main.common.views.BaseRecyclerView
import com.telbenex.main.login.activities.LoginActivity
import com.telbenex.main.login.services.LoginService
import com.telbenex.main.profile.activities.UserProfileActivity
import com.telbenex.main.profile.services.ProfileService
import com.telbenex.main.video.services.VideoService

import rx.Subscription
import rx.schedulers.Schedulers

import unnamed.RetrofitProvider
import unnamed.CircleCropTransform
import unnamed.CommentController
import com.squareup.picasso.Picasso
import unnamed.KeyboardUtils
import rx.android.schedulers.AndroidSchedulers
import unnamed.SoftKeyboardWatcher
import unnamed.UserSession
import unnamed.VideoPlayer

class PlayVideoActivity : BaseActivity() {

    /**
     * Null until the info request succeeds. The follow and like listeners flip its isFollow and
     * isLike fields in place, and followUser and likeVideo flip them back when a request fails.
     */
    var videoDetail: VideoDetail? = null

    /**
     * Assigned only in playVideo once a non-null URL arrives. The lifecycle callbacks use safe
     * calls, so they do nothing before then.
     */
    var player: VideoPlayer? = null
        private set

    /**
     * Assigned in initViews after bindListeners has already run. This works because postComment is
     * only reached from a later editor action, and that listener is bound in the same nonzero-vid
     * branch.
     */
    lateinit var commentController: CommentController

    /**
     * Kept so onDestroy can unsubscribe from the info request.
     */
    private var infoSubscription: Subscription? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_play_video
    }

    override fun initViews() {
        // A missing extra reads as 0, and 0 is treated as no video: nothing loads, no listeners
        // are bound and commentController is never assigned.
        val vid = intent.getLongExtra("vid", 0)
        if (vid != 0L) {
            loadVideoInfo(vid)
            bindListeners()
            val commentList = findViewById<BaseRecyclerView>(R.id.comment_list)

            //init comment list
            commentController = CommentController(commentList, this, vid)
        }
    }

    private fun loadVideoInfo(vid: Long) {
        val options = ArrayMap<String, String>()
        // A session with an empty token sends no "token" key at all, so the info request is still
        // made without a login.
        if (!TextUtils.isEmpty(UserSession.instance.token)) {
            options.put("token", UserSession.instance.token)
        }
        options.put("vid", vid.toString())
        options.put("os", "android")
        options.put("version", "1.3.0")

        infoSubscription = RetrofitProvider.retrofit.create(VideoService::class.java)
                .videoInfo(options)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { response ->
                            if (response.code == 200) {
                                // Only code 200 is acted on. videoDetail must be set before
                                // bindVideoDetail, because that method reads videoDetail, not its
                                // parameter, for the delete-button check.
                                videoDetail = response.data
                                bindVideoDetail(response.data)
                                // playVideo returns without creating a player when videoUrl is
                                // null.
                                playVideo(response.data?.videoUrl)
                            }
                        },
                        { err ->
                            VideoInfoErrorHandler.onVideoInfoError(err)
                            // On a request error the loading spinner is hidden and a toast is
                            // shown. The request is not retried.
                            findViewById<ProgressBar>(R.id.app_video_loading).visibility = View.GONE
                            Toast.makeText(this, "视频加载失败", Toast.LENGTH_SHORT).show()
                        }
                )
    }

    private fun bindVideoDetail(detail: VideoDetail?) {
        if (detail != null) {
            val avatar = findViewById<ImageView>(R.id.avatar)
            Picasso.with(this).load(detail.avatar).transform(CircleCropTransform()).into(avatar)
            findViewById<TextView>(R.id.name).text = detail.name
            // isFollow and isLike are ints where 1 means on; any other value shows the unfollowed
            // label and an unselected like icon.
            findViewById<TextView>(R.id.follow).text = if (detail.isFollow == 1) "已关注" else "关注"
            findViewById<ImageView>(R.id.like).isSelected = detail.isLike == 1
            // The delete button shows only when the uploader's uid equals the session userId;
            // deleteVideo repeats this check before sending anything.
            if (videoDetail?.uid == UserSession.instance.userId) {
                findViewById<ImageView>(R.id.delete).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.delete).visibility = View.GONE
            }
        }
    }

    private fun bindListeners() {
        findViewById<TextView>(R.id.follow).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Login is checked before videoDetail, so a logged-out tap opens the login screen
                // even before the details have loaded.
                if (!checkLogin()) {
                    return
                }
                if (videoDetail == null) {
                    return
                }

                // Optimistic toggle: 0 becomes 1 and any other value becomes 0. For example,
                // isFollow 0 becomes 1, followUser(true) sends "yes", and the label changes before
                // the server replies.
                videoDetail?.let {
                    it.isFollow = if (it.isFollow == 0) 1 else 0
                }
                followUser(videoDetail?.isFollow == 1)
                findViewById<TextView>(R.id.follow).text = if (videoDetail?.isFollow == 1) "已关注" else "关注"
            }
        })
        findViewById<ImageView>(R.id.avatar).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!checkLogin()) {
                    return
                }

                val intent = Intent(this@PlayVideoActivity, UserProfileActivity::class.java)
                intent.putExtra("uid", videoDetail?.uid)
                startActivity(intent)
            }
        })
        findViewById<ImageView>(R.id.delete).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!checkLogin()) {
                    return
                }

                // deleteVideo repeats the ownership check, so a tap on a hidden or stale button
                // sends nothing for another user's video.
                deleteVideo()
            }
        })
        findViewById<ImageView>(R.id.like).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!checkLogin()) {
                    return
                }

                videoDetail?.let {
                    // The like toggle is written the other way round: 1 becomes 0 and any other
                    // value becomes 1. For example, isLike 1 becomes 0, likeVideo(false) sends
                    // "no", and the icon is deselected.
                    it.isLike = if (it.isLike == 1) 0 else 1
                }
                likeVideo(videoDetail?.isLike == 1)
                findViewById<ImageView>(R.id.like).isSelected = videoDetail?.isLike == 1
            }
        })
        findViewById<ImageView>(R.id.diamond).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
            }
        })
        findViewById<TextView>(R.id.report).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!checkLogin()) {
                    return
                }

                // Confirming dismisses the dialog and then calls requestReport. Cancelling or
                // touching outside only dismisses it.
                val dialog = SweetAlertDialog(this@PlayVideoActivity)
                dialog.setCanceledOnTouchOutside(true)
                dialog.setTitleText("确定举报")
                        .setCancelText("取消")
                        .setCancelClickListener(object: SweetAlertDialog.OnSweetClickListener {
                            override fun onClick(sweetAlertDialog: SweetAlertDialog) {
                                dialog.dismiss()
                            }
                        })
                        .setConfirmText("举报")
                        .setConfirmClickListener(object: SweetAlertDialog.OnSweetClickListener {
                            override fun onClick(sweetAlertDialog: SweetAlertDialog) {
                                dialog.dismiss()
                                requestReport()
                            }
                        })
                        .show()
            }
        })

        findViewById<TextView>(R.id.comment).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                if (!checkLogin()) {
                    return
                }

                val input = findViewById<android.widget.EditText>(R.id.input)
                // Only the keyboard is opened here. The SoftKeyboardWatcher below reacts to it by
                // showing the input and hiding the container.
                KeyboardUtils.showKeyboard(this@PlayVideoActivity, input)
            }
        })

        findViewById<ImageView>(R.id.close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })

        // When the keyboard opens, the input replaces the container, takes focus and puts the
        // cursor at position 0. When it closes, the input is hidden and the container is shown
        // again.
        SoftKeyboardWatcher(this).setListener(object: SoftKeyboardWatcher.OnToggleListener {
            override fun onToggle(isOpen: Boolean, softInputHeight: Int) {
                if (isOpen) {
                    findViewById<android.widget.EditText>(R.id.input).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.container).visibility = View.GONE
                    findViewById<android.widget.EditText>(R.id.input).requestFocus()
                    findViewById<android.widget.EditText>(R.id.input).setSelection(0)
                } else {
                    findViewById<android.widget.EditText>(R.id.input).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.container).visibility = View.VISIBLE
                }
            }
        })

        // 输入框回车事件
        findViewById<android.widget.EditText>(R.id.input).setOnEditorActionListener(object : android.widget.TextView.OnEditorActionListener {
            override fun onEditorAction(v: android.widget.TextView, actionId: Int, event: android.view.KeyEvent?): Boolean {
                // Send, done, or an Enter key-down all submit. Returning true consumes the action;
                // any other action returns false and is left to default handling.
                return if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_SEND
                        || actionId == android.view.inputmethod.EditorInfo.IME_ACTION_DONE
                        || event != null && event.keyCode == android.view.KeyEvent.KEYCODE_ENTER && event.action == android.view.KeyEvent.ACTION_DOWN) {
                    // The text is passed on without trimming or an emptiness check. The input is
                    // then cleared and the keyboard closed, which makes the watcher restore the
                    // container.
                    commentController.postComment(findViewById<android.widget.EditText>(R.id.input).getText().toString())

                    // clear input
                    findViewById<android.widget.EditText>(R.id.input).setText("")

                    // close keyboard
                    KeyboardUtils.hideKeyboard(this@PlayVideoActivity)

                    true
                } else {
                    false
                }
            }
        })
    }

    private fun requestReport() {
        val options = ArrayMap<String, String>()
        // Unlike loadVideoInfo, the token is always put, even when empty.
        options.put("token", UserSession.instance.token)
        // If videoDetail is still null, Kotlin's nullable toString turns this value into the text
        // "null".
        options.put("r_vid", videoDetail?.videoId.toString())
        options.put("os", "android")
        options.put("type", "1")
        options.put("version", "1.3.0")

        RetrofitProvider.retrofit.create(ProfileService::class.java)
                .report(options)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { response ->
                            if (response?.code == 200) {
                                // Only a code-200 reply gives feedback; any other code is silent.
                                Toast.makeText(this@PlayVideoActivity, "举报成功", Toast.LENGTH_SHORT).show()
                            }
                        },
                        { err ->
                            ReportErrorHandler.onReportError(err)
                        }
                )
    }

    /**
     * Opens the login screen and returns false, and every caller returns at once, so the tapped
     * action is not carried out after the login.
     */
    private fun checkLogin(): Boolean {
        if (!UserSession.instance.isLoggedIn) {
            startActivity(Intent(this@PlayVideoActivity, LoginActivity::class.java))
            return false
        }
        return true
    }

    private fun followUser(isFollow: Boolean) {
        // Values are nullable here because ruid comes from a possibly null videoDetail.
        val options = ArrayMap<String, String?>()
        options.put("token", UserSession.instance.token)
        options.put("ruid", videoDetail?.uid)

        // type carries the state the user just switched to, not the previous one.
        options.put("type", if (isFollow) "yes" else "no")

        RetrofitProvider.retrofit.create(LoginService::class.java)
                .follow(options)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { response ->
                            FollowResponseHandler.onFollowResponse(response)
                            // A non-200 reply rolls back the optimistic toggle. For example, a
                            // follow request (isFollow true) restores isFollow to 0 and the
                            // unfollowed label.
                            if (response.code != 200) {
                                videoDetail?.isFollow = if (isFollow) 0 else 1
                                findViewById<TextView>(R.id.follow).text = if (isFollow) "关注" else "已关注"
                            }
                        },
                        { err ->
                            FollowErrorHandler.onFollowError(err)
                            // A request error rolls back in the same way as a non-200 reply.
                            videoDetail?.isFollow = if (isFollow) 0 else 1
                            findViewById<TextView>(R.id.follow).text = if (isFollow) "关注" else "已关注"
                        }
                )
    }

    private fun likeVideo(isLike: Boolean) {
        val options = ArrayMap<String, String>()
        options.put("token", UserSession.instance.token)
        options.put("ctype", "1")
        options.put("cid", videoDetail?.videoId.toString())
        options.put("type", if (isLike) "yes" else "no")

        RetrofitProvider.retrofit.create(VideoService::class.java)
                .likeVideo(options)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { response ->
                            LikeResponseHandler.onLikeResponse(response)
                        },
                        { err ->
                            LikeErrorHandler.onLikeError(err)
                            // Only a request error rolls back the like. For example, a failed like
                            // (isLike true) sets isLike to 0 and deselects the icon.
                            videoDetail?.isLike = if (isLike) 0 else 1
                            findViewById<ImageView>(R.id.like).isSelected = !isLike
                        }
                )
    }

    private fun deleteVideo() {
        // This is the same uploader-equals-session-user comparison that bindVideoDetail uses to
        // show the delete button.
        if (videoDetail?.uid != UserSession.instance.userId) {
            return
        }
        val options = ArrayMap<String, String>()
        options.put("token", UserSession.instance.token)
        options.put("vid", videoDetail?.videoId.toString())
        RetrofitProvider.retrofit.create(VideoService::class.java)
                .deleteVideo(options)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { response ->
                            if (response.code == 200) {
                                // A successful delete only shows a toast; the activity stays open
                                // and playback continues.
                                Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show()
                            }
                        },
                        { err ->
                            DeleteErrorHandler.onDeleteError(err)
                        }
                )
    }

    private object VideoInfoErrorHandler {
        fun onVideoInfoError(throwable: Throwable) {

        }
    }

    private object LikeResponseHandler {
        fun onLikeResponse(response: Response<VideoDetail>) {

        }
    }

    private object LikeErrorHandler {
        fun onLikeError(throwable: Throwable) {

        }
    }

    private object FollowResponseHandler {
        fun onFollowResponse(response: Response<Data>) {
            if (response.code == 200) {

            }
        }
    }

    private object FollowErrorHandler {
        fun onFollowError(throwable: Throwable) {

        }
    }

    private object DeleteErrorHandler {
        fun onDeleteError(throwable: Throwable) {

        }
    }

    private object ReportErrorHandler {
        fun onReportError(throwable: Throwable) {

        }
    }

    private fun playVideo(videoUrl: String?) {
        if (videoUrl == null) {
            return
        }

        // A new player is built on each call. Only the code-200 info callback calls this method.
        player = VideoPlayer(this)
        // on completion, restart playback from the beginning
        player?.onComplete(Runnable {
            // Seeking to 0 and then calling start makes the video loop indefinitely.
            player?.seekTo(0, true)
            player?.start()
        })?.onInfo(object : VideoPlayer.VideoInfoListener {
            override fun onInfo(what: Int, extra: Int) {
                // The spinner is hidden on the first info event of any kind, whatever the what and
                // extra values are.
                findViewById<ProgressBar>(R.id.app_video_loading).visibility = View.GONE
            }
        })

        player?.setScaleType("fitParent")
        player?.play(videoUrl)
    }

    override fun onPause() {
        super.onPause()
        // Paused here and restarted in onResume. On the first onResume the player is usually still
        // null, so that call does nothing.
        player?.pause()
    }

    override fun onResume() {
        super.onResume()
        player?.start()
    }

    /**
     * Releases the player and drops the video info request when the activity is destroyed. Other
     * requests still in flight keep their subscribers and may call back afterwards.
     */
    override fun onDestroy() {
        super.onDestroy()
        infoSubscription?.unsubscribe()
        player?.onDestroy()
    }
}
