/*
 * Runs a guide screen that fetches a video URL for the signed-in session, plays it with
 * VideoPlayer, shows a running clock, and shows a live camera preview on a SurfaceView. The
 * network call hands the URL to playVideoFrom, which starts the clock and playback. When the
 * player reports it is prepared, a dialog offers to open the charge screen or the main screen, and
 * either choice finishes this activity. The surface callbacks control the camera: each
 * surfaceChanged releases it and opens it again, while surfaceDestroyed and onDestroy release it.
 * Preview sizes are worked out once for each camera facing and then reused.
 */
package com.telbenex.main.guide.activities

import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.hardware.Camera
import android.media.CamcorderProfile
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.support.v4.util.ArrayMap
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import cn.pedant.SweetAlert.SweetAlertDialog

import com.telbenex.main.R
import com.telbenex.main.common.activities.BaseActivity
import com.telbenex.main.common.dtos.Guide
import com.telbenex.main.common.dtos.Response
import com.telbenex.main.guide.services.GuideService
import com.telbenex.main.main.activities.MainActivity
import com.telbenex.main.money.activities.ChargeAccountActivity

import java.util.LinkedList
import java.util.Timer
import java.util.TimerTask

import rx.schedulers.Schedulers

import rx.android.schedulers.AndroidSchedulers
import unnamed.RetrofitProvider
import unnamed.UserSession
import unnamed.VideoPlayer

class GuideActivity: BaseActivity(), SurfaceHolder.Callback {

    /**
     * Filled once for each facing by getPreviewSizes and returned on later calls; openCamera uses
     * only the first entry.
     */
    private val backSizes = LinkedList<Point>()
    private val frontSizes = LinkedList<Point>()

    private var videoPlayer: VideoPlayer? = null
    private var surfaceHolder: SurfaceHolder? = null
    /**
     * Incremented on the Timer's background thread; showTime sends the text to the main thread.
     */
    private var elapsedSeconds: Long = 0
    private val timer: Timer = Timer()
    private val handler: Handler = Handler(Looper.getMainLooper())
    /**
     * Nothing in this class changes it, so getCameraId and getPreviewSizes always take the
     * front-facing branch.
     */
    private var useFrontCamera = true
    private var camera: Camera? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_guide
    }

    override fun surfaceCreated(holder: SurfaceHolder?) {
        surfaceHolder = holder
    }

    /**
     * The camera is released before it is opened again, so Camera.open is not called while this
     * activity still holds the device, and the new preview is bound to the current holder.
     */
    override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int,
                                height: Int) {
        surfaceHolder = holder
        releaseCamera()
        openCamera()
    }

    override fun surfaceDestroyed(holder: SurfaceHolder?) {
        releaseCamera()
    }

    /**
     * Registering the surface callback is what starts the camera, through surfaceChanged; the
     * video request runs in parallel and does not wait for it.
     */
    override fun initViews() {
        loadGuideVideo()
        initSurface()
        showSoundPermissionDialog()

        findViewById<View>(R.id.reject).setOnClickListener {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }

    /**
     * Its one confirm button only dismisses it, and a touch outside it also closes it.
     */
    private fun showSoundPermissionDialog() {
        val dialog = SweetAlertDialog(this)
        dialog.setCanceledOnTouchOutside(true)
        dialog
                .setTitleText("体验视频中")
                .setContentText("暂无语音权限")
                .setConfirmText("知道啦")
                .setConfirmClickListener { _ -> dialog.dismiss() }
                .show()


    }

    /**
     * Push-buffer type is needed for camera preview on old Android versions and ignored on newer
     * ones.
     */
    private fun initSurface() {
        surfaceHolder = (findViewById(R.id.surface_view) as SurfaceView).holder
        surfaceHolder?.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
        surfaceHolder?.addCallback(this)
    }

    /**
     * The request runs on a new thread and is observed on the main thread. Playback starts only
     * when the code is 200 and data is non-null; errors reach an empty handler and are dropped.
     */
    private fun loadGuideVideo() {
        val params = ArrayMap<String, String>()
        params["token"] = UserSession.getToken()
        RetrofitProvider.retrofit
                .create(GuideService::class.java)
                .getGuideVideoUrl(params)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response: Response<Guide>? ->
                    if (response?.code == 200 && response?.data != null) {
                        playVideoFrom(response?.data?.url)
                    }
                }, {})
    }

    /**
     * A null URL does nothing. The clock starts when play is requested, not when the player
     * reports prepared.
     */
    private fun playVideoFrom(url: String?) {
        if (url != null) {
            videoPlayer = VideoPlayer(this)
            videoPlayer?.onPrepared {
                val dialog = SweetAlertDialog(this)
                dialog.setCanceledOnTouchOutside(true)
                dialog
                        .setTitleText("提示")
                        .setContentText("免费通话时长已用完")
                        .setCancelText("去充值")
                        .setCancelClickListener { _ ->
                            startActivity(Intent(this, ChargeAccountActivity::class.java))
                            dialog.dismiss()
                            finish()
                        }
                        .setConfirmText("去看看其他女生")
                        .setConfirmClickListener { _ ->
                            dialog.dismiss()
                            startActivity(Intent(this@GuideActivity, MainActivity::class.java))
                            finish()
                        }
                        .show()
            }?.onError { _, _ -> }?.onInfo { _, _ -> }

            startTimer()
            videoPlayer?.setScaleType("fitParent")
            videoPlayer?.play(url)
        }
    }

    /**
     * First tick runs at once, then one tick every 1000 ms.
     */
    private fun startTimer() {
        timer.schedule(object : TimerTask() {
            override fun run() {
                elapsedSeconds++
                var s = elapsedSeconds % 60
                // Example: 3725 seconds gives h=1, m=2, s=5, shown as "01:02:05"; hours are not
                // wrapped, so they keep growing past 24.
                var m = (elapsedSeconds / 60) % 60
                var h = (elapsedSeconds / 60) / 60
                showTime(h, m, s)
            }
        }, 0, 1000)
    }

    /**
     * The hour part is shown only when it is non-zero, so 125 seconds shows as "02:05".
     */
    private fun showTime(h: Long, m: Long, s: Long) {
        val text = StringBuilder()
        if (h != 0L) {
            text.append(formatTwoDigits(h))
            text.append(":")
        }
        text.append(formatTwoDigits(m)).append(":").append(formatTwoDigits(s))

        // The text is built on the timer thread, but the TextView may only be changed on the main
        // thread, so the update is posted to the main-looper handler.
        handler.post {
            (findViewById(R.id.time) as TextView).setText(text.toString())
        }
    }

    /**
     * Pads single digits: 7 gives "07", 42 gives "42", and 123 keeps all three digits.
     */
    private fun formatTwoDigits(n: Long): String =
            if (n < 10) "0" + n else "" + n

    override fun onPause() {
        super.onPause()
        videoPlayer?.pause()
    }

    override fun onResume() {
        super.onResume()
        videoPlayer?.start()
    }

    /**
     * Cancelling the timer stops ticks from posting UI updates after the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        videoPlayer?.onDestroy()
        timer.cancel()
        releaseCamera()
    }

    /**
     * Any exception thrown in these steps is caught and ignored.
     */
    private fun openCamera() {
        try {
            camera = Camera.open(getCameraId())

            val cameraParameters = camera?.parameters

            //获取合适的预览分辨率
            val sizes = getPreviewSizes(useFrontCamera)
            cameraParameters?.setPreviewSize(sizes.first.x, sizes.first.y)

            //设置对焦模式
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                val modes = cameraParameters?.supportedFocusModes
                if (modes != null) {
                    if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                        cameraParameters?.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
                    } else if (modes.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
                        cameraParameters?.focusMode = Camera.Parameters.FOCUS_MODE_FIXED
                    }
                }
            }

            val cameraId = getCameraId()
            // The orientation is set before the parameters are applied and the preview starts.
            setCameraDisplayOrientation(this, cameraId, camera!!)
            camera?.parameters = cameraParameters
            camera?.setPreviewDisplay(surfaceHolder)
            camera?.startPreview()

        } catch (exception: Exception) {
        }
    }

    /**
     * Combines the sensor mount angle with the display rotation. Example: a back camera at 90 with
     * the display at 0 gives (90-0+360)%360=90; a front camera at 270 with the display at 0 gives
     * (360-270)%360=90.
     */
    fun setCameraDisplayOrientation(context: Context, cameraId: Int,
                                    camera: Camera): Int {
        var isFrontFacing = cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT
        val rotation: Int
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            val info = Camera.CameraInfo()
            Camera.getCameraInfo(cameraId, info)
            rotation = info.orientation
            isFrontFacing = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
        } else {
            rotation = 90
        }
        val deviceOrientation = getDisplayDegrees((context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.rotation)
        val degrees: Int
        if (isFrontFacing) {
            // For a front camera the result is mirrored: example 270 with the display at 90 gives
            // (360-(360%360))%360=0.
            degrees = (360 - (rotation + deviceOrientation) % 360) % 360
        } else {
            degrees = (rotation - deviceOrientation + 360) % 360
        }
        camera.setDisplayOrientation(degrees)
        return degrees
    }

    /**
     * Turns a Surface.ROTATION_* constant into degrees; any other value counts as 0.
     */
    private fun getDisplayDegrees(rotation: Int): Int {
        when (rotation) {
            Surface.ROTATION_90 -> return 90
            Surface.ROTATION_180 -> return 180
            Surface.ROTATION_270 -> return 270
            else -> return 0
        }
    }

    /**
     * Profiles are checked in the order 480P, CIF, QVGA, so when 480P exists it becomes the first
     * entry that openCamera uses.
     */
    private fun getPreviewSizes(cameraFacingFront: Boolean): LinkedList<Point> {

        if (cameraFacingFront && !frontSizes.isEmpty()) {
            return frontSizes
        }
        if (!cameraFacingFront && !backSizes.isEmpty()) {
            return backSizes
        }

        val cameraId = getCameraId()
        //如果支持VIDEO_QUALITY_480P
        if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_480P)) {
            val camcorderProfile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_480P)
            addProfileSize(cameraFacingFront, camcorderProfile)
        }
        //如果支持VIDEO_QUALITY_CIF
        if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_CIF)) {
            val camcorderProfile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_CIF)
            addProfileSize(cameraFacingFront, camcorderProfile)
        }
        //如果支持VIDEO_QUALITY_QVGA
        if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_QVGA)) {
            val camcorderProfile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_QVGA)
            addProfileSize(cameraFacingFront, camcorderProfile)
        }
        //如果获取不到低质量配置，使用默认预览分辨率320x240
        if (CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_LOW) == null) {
            val sp = Point()
            sp.x = 320
            sp.y = 240
            if (cameraFacingFront) {
                frontSizes.addLast(sp)
            } else {
                backSizes.addLast(sp)
            }
        }

        return if (cameraFacingFront) frontSizes else backSizes
    }

    private fun addProfileSize(front: Boolean, profile: CamcorderProfile) {
        val size = Point()
        size.x = profile.videoFrameWidth
        size.y = profile.videoFrameHeight
        if (front) {
            frontSizes.addLast(size)
        } else {
            backSizes.addLast(size)
        }
    }

    /**
     * Returns a CameraInfo facing constant, which is passed to Camera.open and CamcorderProfile as
     * the camera id.
     */
    private fun getCameraId(): Int {
        return if (useFrontCamera) {
            Camera.CameraInfo.CAMERA_FACING_FRONT
        } else {
            Camera.CameraInfo.CAMERA_FACING_BACK
        }
    }

    /**
     * With no camera open this does nothing, because the calls are null-safe and the field is
     * reset to null after each release.
     */
    private fun releaseCamera() {
        camera?.stopPreview()
        camera?.release()
        camera = null
    }
}
