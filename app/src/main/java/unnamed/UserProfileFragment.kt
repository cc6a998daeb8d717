/*
 * Shows one user's profile from a UserInfo passed in the fragment arguments, and drives the
 * follow, chat, report, edit and paid video-call actions from it. initViews reads the argument,
 * sets which action buttons show for the own profile versus another user, starts the video list
 * request, wires the click listeners and finally binds the text fields and image carousel. Network
 * calls go through Retrofit services as RxJava 1 streams that run on a new thread, are observed on
 * the main thread and are cut off by viewDestroyed. A video call follows a fixed chain:
 * checkBalance, then requestCallPermissions (with onRequestPermissionsResult on a retry), then
 * startCallIfReady and startVideoCall.
 */
package unnamed

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.util.ArrayMap
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import cn.pedant.SweetAlert.SweetAlertDialog

import com.telbenex.main.R
import com.telbenex.main.avchat.activity.AVChatActivity
import com.telbenex.main.common.dtos.Call
import com.telbenex.main.common.dtos.Data
import com.telbenex.main.common.dtos.Response
import com.telbenex.main.common.dtos.Tag
import com.telbenex.main.common.dtos.UserInfo
import com.telbenex.main.common.dtos.VideoList
import com.telbenex.main.common.models.CarouselImage
import com.telbenex.main.common.views.CarouselImagesView
import com.telbenex.main.login.services.LoginService
import com.telbenex.main.money.activities.ChargeAccountActivity
import com.telbenex.main.profile.services.ProfileService
import com.telbenex.main.profile.views.ProfileUserInfoTabVIew
import com.telbenex.main.setting.activities.EditSettingActivity
import com.netease.nim.uikit.session.activity.P2PMessageActivity
import com.netease.nimlib.sdk.avchat.constant.AVChatType

import java.io.Serializable

import rx.functions.Action1
import rx.schedulers.Schedulers
import rx.android.schedulers.AndroidSchedulers

internal class UserProfileFragment : ReportableFragment() {
    /**
     * Set in initViews from the arguments. Outside code can read it, but only this class writes
     * it. Several click handlers force-unwrap it, so they depend on initViews having run first.
     */
    var userInfo: UserInfo? = null
        private set

    override fun getLayoutId() = R.layout.fragment_female_info
    /**
     * Adapter for the three-column video grid. loadVideoList appends into its videos list.
     */
    val videoAdapter = VideoListAdapter()
    /**
     * Request code shared by both requestPermissions calls and checked in
     * onRequestPermissionsResult.
     */
    val permissionRequestCode = 1

    override fun initViews() {

        // The cast is to non-null UserInfo, so a missing "userInfo" argument throws here instead
        // of leaving the field null.
        userInfo = arguments?.getSerializable("userInfo") as UserInfo
        showTags(userInfo!!.tagList)
        // The own profile is detected by comparing the uid with the logged-in session user. This
        // flag drives all the button visibility set below.
        val isMine = userInfo!!.uid == UserSession.instance.userId
        updateActionVisibility(isMine, userInfo)
        // The request starts before the adapter is attached further down. Its result is posted to
        // the main thread, so it is delivered after initViews returns and the adapter is in place.
        loadVideoList()

        (requireView().findViewById(
            R.id.video_recycler_view,
        ) as RecyclerView).adapter = videoAdapter
        (requireView().findViewById(
            R.id.video_recycler_view,
        ) as RecyclerView).layoutManager = GridLayoutManager(context, 3)

        (requireView().findViewById(
            R.id.video_chat_tab,
        ) as TextView).setOnClickListener { checkBalance() }

        (requireView().findViewById(R.id.back) as ImageView).setOnClickListener { (context as Activity).onBackPressed() }
        (requireView().findViewById(R.id.report) as ImageView).setOnClickListener { showReportSheet(userInfo!!.uid) }
        (requireView().findViewById(
            R.id.follow,
        ) as TextView).setOnClickListener { userInfo?.let { toggleFollow(it) } }

        // 对方忙线时提示先文字聊天
        (requireView().findViewById(
            R.id.is_busy_tab,
        ) as TextView).setOnClickListener {
            // Cancel only dismisses the dialog. Confirm dismisses it and then opens the text chat
            // with this user.
            val showTipDialog: SweetAlertDialog = SweetAlertDialog(context)
            showTipDialog.setCanceledOnTouchOutside(true)
            showTipDialog.setTitleText("")
                .setContentText("对方现在没空\n可以先文字聊天勾搭一下~")
                .setCancelText("")
                .setCancelClickListener(object : SweetAlertDialog.OnSweetClickListener {
                    override fun onClick(sweetAlertDialog: SweetAlertDialog) {
                        showTipDialog!!.dismiss()
                    }
                })
                .setConfirmText("")
                .setConfirmClickListener(object : SweetAlertDialog.OnSweetClickListener {
                    override fun onClick(sweetAlertDialog: SweetAlertDialog) {
                        showTipDialog!!.dismiss()
                        userInfo?.let { info -> openP2pChat(info) }
                    }
                }).show()
        }

        (requireView().findViewById(R.id.block_video_tab) as TextView).setOnClickListener {
            // This button is visible only for users whose isAnchor is not 1. For them it replaces
            // the video button.
            Toast.makeText(context, "对方还没有开通视频聊天功能哦~", Toast.LENGTH_SHORT).show()
        }
        (requireView().findViewById(
            R.id.followed,
        ) as TextView).setOnClickListener { userInfo?.let { toggleFollow(it) } }
        (requireView().findViewById(
            R.id.chat,
        ) as TextView).setOnClickListener { openP2pChat(userInfo!!) }
        (requireView().findViewById(R.id.edit) as TextView).setOnClickListener {
            // Available on the own profile only. It hands the current UserInfo to the settings
            // editor under the same "userInfo" key that this fragment reads.
            val intent =
                Intent(context, EditSettingActivity::class.java)
            intent.putExtra("userInfo", userInfo)
            startActivity(intent)
        }

        // Binding runs last, after visibility and listeners have been set up.
        bindUserInfo(userInfo)
    }

    /**
     * Opens the NIM peer-to-peer message screen, keyed by the user's IM account id rather than the
     * app uid.
     */
    private fun openP2pChat(info: UserInfo) {
        val intent = android.content.Intent(context, P2PMessageActivity::class.java)
        intent.putExtra("account", info.imId)
        startActivity(intent)
    }

    /**
     * On the own profile, edit shows and video_chat_tab, follow, chat and report are hidden. For
     * another user, isAnchor 1 with isQuiet 1 shows is_busy_tab, isAnchor 1 with any other isQuiet
     * shows video_chat_tab, and any other isAnchor shows block_video_tab. Exactly one of these
     * three buttons is visible. Example: isAnchor 1 and isQuiet 0 give the video button.
     */
    private fun updateActionVisibility(isMine: Boolean, info: UserInfo?) {
        requireView().findViewById<TextView>(R.id.edit).visibility = if (isMine) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.video_chat_tab).visibility =
            if (isMine) View.GONE else View.VISIBLE
        requireView().findViewById<TextView>(R.id.follow).visibility = if (isMine) View.GONE else View.VISIBLE
        requireView().findViewById<TextView>(R.id.chat).visibility = if (isMine) View.GONE else View.VISIBLE
        requireView().findViewById<ImageView>(R.id.report).visibility = if (isMine) View.GONE else View.VISIBLE
        if (!isMine) {
            // info is dereferenced only for other users, so a null info is tolerated only when
            // isMine is true.
            if (info!!.isAnchor == 1) {
                if (info.isQuiet == 1) {
                    requireView().findViewById<TextView>(R.id.block_video_tab).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.video_chat_tab).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.is_busy_tab).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<TextView>(R.id.block_video_tab).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.video_chat_tab).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.is_busy_tab).visibility = View.GONE
                }
            } else {
                requireView().findViewById<TextView>(R.id.block_video_tab).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.video_chat_tab).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.is_busy_tab).visibility = View.GONE
            }
            // Follow state is applied last, so it overrides the follow visibility assigned at the
            // top.
            setFollowButtons(info.isFollow == 1)
        }
    }

    /**
     * follow and followed are always set opposite to each other, so exactly one of them shows.
     */
    private fun setFollowButtons(isFollowed: Boolean) {
        requireView().findViewById<TextView>(R.id.follow).visibility = if (isFollowed) View.GONE else View.VISIBLE
        requireView().findViewById<TextView>(R.id.followed).visibility = if (isFollowed) View.VISIBLE else View.GONE
    }

    /**
     * Sends a follow or unfollow request for the given user. It flips the local isFollow only
     * after the server answers with code 200, then refreshes both buttons. Example: isFollow 0
     * sends type "yes"; on success isFollow becomes 1, follow hides and followed shows. A non-200
     * reply or an error leaves the state and the buttons unchanged.
     */
    fun toggleFollow(userInfo: UserInfo) {
        val data = ArrayMap<String, String>()
        data["token"] = UserSession.instance.token
        data["ruid"] = userInfo.uid
        data["type"] = if (userInfo.isFollow == 0) "yes" else ""
        // subscribeOn runs the request off the main thread, and observeOn delivers the result on
        // it so the callback can touch views. takeUntil stops delivery once viewDestroyed emits.
        // The other requests in this class use the same chain.
        RetrofitProvider.retrofit.create(LoginService::class.java).follow(data)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .takeUntil(viewDestroyed)
            .subscribe(object : Action1<Any?> {
                override fun call(t: Any?) {
                    // The callback receives Any, so the cast restores the Response shape. Only its
                    // code field is read.
                    val result: Response<Data?>? = t as Response<Data?>?
                    if (result?.code == 200) {
                        // The flip uses the same zero test as the request, so any non-zero value
                        // becomes 0.
                        userInfo.isFollow = if (userInfo.isFollow == 0) 1 else 0
                        setFollowButtons(userInfo.isFollow == 1)
                    }
                }
            }, FollowErrorHandler)
    }

    /**
     * Fills the text fields, tab values, VIP badge and the constellation and age badges, then
     * rebuilds the carousel. With a null info the text fields are set to null, the VIP badge is
     * hidden and the optional badges are skipped.
     */
    fun bindUserInfo(info: UserInfo?) {
        requireView().findViewById<TextView>(R.id.name).text = info?.name
        requireView().findViewById<TextView>(R.id.age).text = info?.age
        requireView().findViewById<TextView>(R.id.desc).text = info?.description
        requireView().findViewById<ProfileUserInfoTabVIew>(R.id.profession)
            .setTabValue(info?.profession)
        requireView().findViewById<ProfileUserInfoTabVIew>(R.id.hometown)
            .setTabValue(info?.hometown)
        requireView().findViewById<ProfileUserInfoTabVIew>(R.id.residence)
            .setTabValue(info?.residence)
        // The VIP badge shows only when isCharge equals 1. A null info also hides it.
        requireView().findViewById<ImageView>(R.id.vip).visibility =
            if (info?.isCharge ==
                1
            ) {
                View.VISIBLE
            } else {
                View.GONE
            }

        // The constellation badge is revealed and tinted only when a value is present. Otherwise
        // it keeps its layout visibility.
        if (info?.constellation != null) {
            requireView().findViewById<TextView>(R.id.constellation).text = info?.constellation
            requireView().findViewById<TextView>(R.id.constellation).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.constellation).background.colorFilter =
                ColorFilterFactory.createColorFilter("")
        }

        if (info?.age != null) {
            // The age text was already set above. This block additionally reveals and tints the
            // badge.
            requireView().findViewById<TextView>(R.id.age).text = info?.age
            requireView().findViewById<TextView>(R.id.age).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.age).background.colorFilter =
                ColorFilterFactory.createColorFilter("")
        }

        if (info?.tagList != null) {
            for (tags in info?.tagList!!) {
            }
        }

        // Carousel order: the verification video comes first when isAuth is 1, with type 1 and its
        // video URL, followed by each picture with type 0. Example: isAuth 1 and two pictures give
        // three items with the video at index 0. isAuth 0 with the same pictures gives just two
        // items.
        val images = ArrayList<CarouselImage>()
        if (info != null && info.isAuth == 1) {
            images.add(CarouselImage(info.verifyVideoCoverUrl, 1, info!!.verifyVideoUrl))
        }

        // set images
        if (info?.picList != null) {
            for (pics in info?.picList!!) {
                images.add(CarouselImage(pics.image, 0))
            }
        }

        // An empty list is still passed when there is neither a video nor any pictures.
        setCarouselImages(images)
    }

    private fun setCarouselImages(images: List<CarouselImage>) {
        requireView().findViewById<CarouselImagesView>(R.id.images).setImages(images)
    }

    /**
     * First step of a video call. It fetches the session user's own profile (ruid is the logged-in
     * user, not the viewed one) to read the balance. A balance of at least 200 moves on to the
     * permission checks. Anything else, including a non-200 or empty response, shows a dialog
     * whose confirm opens the recharge screen. Example: a balance of 150 shows the dialog, while
     * 200 continues.
     */
    private fun checkBalance() {
        val data = ArrayMap<String, String>()
        data["token"] = UserSession.instance.token
        data["ruid"] = UserSession.instance.userId
        data[""] = "android"
        data["version"] = "1.3.0"
        RetrofitProvider.retrofit.create(LoginService::class.java).userInfo(data)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .takeUntil(viewDestroyed)
            .subscribe(object : Action1<Any?> {
                override fun call(t: Any?) {
                    val result: Response<UserInfo?>? = t as Response<UserInfo?>?
                    if (result != null && result.code == 200 && result.data != null) {
                        if (result.data!!.balance >= 200) {
                            requestCallPermissions()
                            return
                        }
                    }
                    val showTipDialog: SweetAlertDialog = SweetAlertDialog(context)
                    showTipDialog.setCanceledOnTouchOutside(true)
                    showTipDialog.setTitleText("")
                        .setContentText("")
                        .setCancelText("")
                        .setCancelClickListener(object : SweetAlertDialog.OnSweetClickListener {
                            override fun onClick(sweetAlertDialog: SweetAlertDialog) {
                                showTipDialog!!.dismiss()
                            }
                        })
                        .setConfirmText("")
                        .setConfirmClickListener(object : SweetAlertDialog.OnSweetClickListener {
                            override fun onClick(sweetAlertDialog: SweetAlertDialog) {
                                showTipDialog!!.dismiss()
                                val intent = Intent(context, ChargeAccountActivity::class.java)
                                // Passes the balance when the response had one, or null otherwise.
                                intent.putExtra("balance", result?.data?.balance as Serializable?)
                                startActivity(intent)
                            }
                        }).show()
                }
            }, BalanceErrorHandler)
    }

    /**
     * Final step of a video call. It asks the server to create a call to the viewed user. On code
     * 200 it launches AVChatActivity as a video call to their IM id, using the cid the server
     * returned.
     */
    private fun startVideoCall() {
        val data = ArrayMap<String, String?>()
        data["token"] = UserSession.instance.token
        data["ruid"] = userInfo?.uid
        data[""] = "android"
        data["version"] = "1.3.0"
        RetrofitProvider.retrofit.create(ProfileService::class.java).call(data)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .takeUntil(viewDestroyed)
            .subscribe(object : Action1<Any?> {
                override fun call(t: Any?) {
                    // Unlike the other handlers, the result is cast to a non-null Response.
                    val result: Response<Call> = t as Response<Call>
                    if (result.code == 200) {
                        AVChatActivity.callById(
                            context,
                            userInfo?.imId,
                            result.data?.cid,
                            AVChatType.VIDEO.getValue(),
                            1,
                        )
                    }
                }
            }, VideoCallErrorHandler)
    }

    /**
     * Only the first three tags are shown, in tab_1 to tab_3, and further tags are ignored.
     * Example: five tags fill three tabs. A tag with an empty name leaves its tab untouched,
     * through setTabLabel. A null list does nothing.
     */
    fun showTags(tags: List<Tag>?) {
        if (tags != null) {
            for (i in tags.indices) {
                if (i == 0) {
                    val tabOne = requireView().findViewById<TextView>(R.id.tab_1)
                    setTabLabel(tabOne, "", tags[i].name)
                }
                if (i == 1) {
                    val tabTwo = requireView().findViewById<TextView>(R.id.tab_2)
                    setTabLabel(tabTwo, "", tags[i].name)
                }
                if (i == 2) {
                    val tabThree = requireView().findViewById<TextView>(R.id.tab_3)
                    setTabLabel(tabThree, "", tags[i].name)
                }
            }
        }
    }

    /**
     * Requests the first page of the viewed user's videos (next_key "0") and appends any returned
     * items to the adapter. addAll adds to the existing items instead of replacing them.
     */
    fun loadVideoList() {
        val data = ArrayMap<String, String?>()
        data["token"] = UserSession.instance.token
        data["ruid"] = userInfo?.uid
        data[""] = "android"
        data["next_key"] = "0"
        data["version"] = "1.3.0"
        RetrofitProvider.retrofit.create(ProfileService::class.java).getVideoList(data)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .takeUntil(viewDestroyed)
            .subscribe(object : Action1<Any?> {
                override fun call(t: Any?) {
                    val result: Response<VideoList> = t as Response<VideoList>
                    val videoList = result.data
                    val items = videoList?.list
                    // A null or empty list leaves the grid unchanged and skips the refresh.
                    if (items != null && items.isNotEmpty()) {
                        videoAdapter.videos.addAll(items)
                        videoAdapter.notifyDataSetChanged()
                    }
                }
            }, VideoListErrorHandler)
    }

    /**
     * Runtime permission checks exist only from Android 6.0 (M) on; below that the call starts
     * directly. If camera and microphone are both granted, the call goes straight on. Otherwise
     * only the missing permissions are requested, and the flow continues in
     * onRequestPermissionsResult.
     */
    private fun requestCallPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val lackedPermissions = findMissingPermissions()
            if (lackedPermissions.size == 0) startCallIfReady() else {
                requestPermissions(lackedPermissions.toTypedArray(), permissionRequestCode)
            }
        } else {
            startCallIfReady()
        }
    }

    /**
     * Empty or null text leaves the label as it is, so unused tabs keep their layout visibility.
     * color goes to ColorFilterFactory to tint the label background.
     */
    fun setTabLabel(label: TextView, color: String, text: String?) {
        if (!TextUtils.isEmpty(text)) {
            label.text = text
            label.visibility = View.VISIBLE
            label.background.colorFilter = ColorFilterFactory.createColorFilter(color)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Error action for startVideoCall. Supplying one keeps RxJava 1 from raising
     * OnErrorNotImplementedException when the request fails.
     */
    private object VideoCallErrorHandler : Action1<Throwable> {
        override fun call(t: Throwable?) {
            handleError(t)
        }

        private fun handleError(throwable: Throwable?) { }
    }

    /**
     * Error action for the balance request in checkBalance, passed for the same RxJava 1 reason.
     */
    private object BalanceErrorHandler : Action1<Throwable> {
        override fun call(t: Throwable?) {
            handleError(t)
        }

        private fun handleError(throwable: Throwable?) { }
    }

    /**
     * Error action for the follow request in toggleFollow.
     */
    private object FollowErrorHandler : Action1<Throwable> {
        override fun call(t: Throwable?) {
            handleError(t)
        }

        private fun handleError(throwable: Throwable?) { }
    }

    /**
     * Error action for the video list request in loadVideoList.
     */
    private object VideoListErrorHandler : Action1<Throwable> {
        override fun call(t: Throwable?) {
            handleError(t)
        }

        private fun handleError(throwable: Throwable?) { }
    }

    /**
     * Returns whichever of CAMERA and RECORD_AUDIO are not yet granted, in that order. An empty
     * list means both are granted. The TargetApi mark reflects that checkSelfPermission is only
     * reached on M and above.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private fun findMissingPermissions(): java.util.ArrayList<String> {
        val needPermissions = java.util.ArrayList<String>()

        if (requireContext().checkSelfPermission(Manifest.permission.CAMERA) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            needPermissions.add(Manifest.permission.CAMERA)
        }

        if (requireContext().checkSelfPermission(Manifest.permission.RECORD_AUDIO) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            needPermissions.add(Manifest.permission.RECORD_AUDIO)
        }

        return needPermissions
    }

    /**
     * The call starts only when userInfo is set. Otherwise nothing happens.
     */
    private fun startCallIfReady() {
        if (userInfo != null) startVideoCall()
    }

    /**
     * Other request codes are ignored. Grant state is re-read with checkSelfPermission instead of
     * grantResults, so the decision covers both permissions even when only one was requested. Both
     * granted starts the call. Otherwise a dialog explains that the call needs them, and its
     * confirm requests the still-missing permissions again, which comes back here.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {

        if (requestCode == permissionRequestCode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val isCameraGranted =
                    requireContext().checkSelfPermission(Manifest.permission.CAMERA) ==
                        PackageManager.PERMISSION_GRANTED
                val isRecordAudioGranted =
                    requireContext().checkSelfPermission(Manifest.permission.RECORD_AUDIO) ==
                        PackageManager.PERMISSION_GRANTED
                if (isRecordAudioGranted && isCameraGranted) {
                    startCallIfReady()
                } else if (!isCameraGranted || !isRecordAudioGranted) {
                    val showTipDialog: SweetAlertDialog = SweetAlertDialog(context)
                    showTipDialog.setCanceledOnTouchOutside(true)
                    showTipDialog.setTitleText("")
                        .setContentText("没有相机和麦克风权限无法发起聊天")
                        .setCancelText("")
                        .setCancelClickListener(object : SweetAlertDialog.OnSweetClickListener {
                            override fun onClick(sweetAlertDialog: SweetAlertDialog) {
                                showTipDialog!!.dismiss()
                            }
                        })
                        .setConfirmText("")
                        .setConfirmClickListener(object : SweetAlertDialog.OnSweetClickListener {
                            override fun onClick(sweetAlertDialog: SweetAlertDialog) {
                                showTipDialog!!.dismiss()
                                val missingPermissions = findMissingPermissions()
                                if (missingPermissions.isNotEmpty()) {
                                    requestPermissions(
                                        missingPermissions.toTypedArray(),
                                        permissionRequestCode,
                                    )
                                }
                            }
                        }).show()
                }
            } else {
                // Below M the call proceeds without any permission check.
                startCallIfReady()
            }
        }
    }
}
