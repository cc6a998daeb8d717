/*
 * Records a short video with the legacy Camera API and MediaRecorder, previewing on the layout's
 * SurfaceView. The surface callbacks open and release the camera, so a camera exists only while
 * the surface does. The record button toggles between startRecording and goToSendVideo, which
 * hands the fixed output path to SendVideoActivity. startRecording depends on openCamera having
 * already run, because it unlocks that same camera for the recorder. A Timer counts down on its
 * own thread, and UI updates are posted back with runOnUiThread.
 */
package com.telbenex.main.video.activities

import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.hardware.Camera
import android.media.CamcorderProfile
import android.media.MediaRecorder
import android.os.Build
import android.os.Environment
import android.util.Log
import android.view.Surface
import android.view.SurfaceHolder
import android.view.View
import android.view.WindowManager
import com.telbenex.main.R
import com.telbenex.main.common.activities.BaseActivity
import kotlinx.android.synthetic.main.activity_record_video.*
import java.io.File
import java.util.LinkedList
import java.util.Timer
import java.util.TimerTask

class RecordVideoActivity : BaseActivity(), SurfaceHolder.Callback {

    private var surfaceHolder: SurfaceHolder? = null
    private var camera: Camera? = null
    private var isRecording = false
    private var hasMultipleCameras: Boolean? = null
    private var useBackCamera = true
    private val frontPreviewSizes = LinkedList<Point>()
    private val backPreviewSizes = LinkedList<Point>()
    private var mediaRecorder: MediaRecorder? = null
    private var videoFile: File? = null
    /**
     * Counts timer ticks, not seconds: with the 100 ms period in startRecordTimer, 600 ticks last
     * about 60 seconds.
     */
    private val maxDuration = 600
    private var recordTimer: Timer? = null
    private var countdownTask: TimerTask? = null
    /**
     * Passed to setVideoSize as the recorded frame size (640x480).
     */
    private val videoWidth = 640
    private val videoHeight = 480
    private var remainingTime = maxDuration

    /**
     * Only stores the holder; the preview is not restarted when the surface size or format
     * changes.
     */
    override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {
        surfaceHolder = holder
    }

    /**
     * The recorder is stopped first because it still uses the unlocked camera that releaseCamera
     * frees.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder?) {
        stopRecorder()
        releaseCamera()
    }

    override fun surfaceCreated(holder: SurfaceHolder?) {
        surfaceHolder = holder
        // Frees any camera still held before reopening, since Camera.open throws if the camera is
        // already in use.
        releaseCamera()
        openCamera()
    }

    override fun getLayoutId(): Int = R.layout.activity_record_video

    /**
     * Returns a camera index (0 or 1), not a facing constant; setCameraDisplayOrientation's
     * fallback path treats index 1 as front-facing.
     */
    private fun getCameraId(): Int {
        if (useBackCamera) {
            return 0
        } else {
            return 1
        }
    }

    override fun initViews() {
        updateSwitchCameraVisibility()

        initSurface()

        // The first tap starts recording; the second tap stops it and leaves this screen, so a
        // recording cannot be restarted here.
        record_btn.setOnClickListener {
            if (isRecording) {
                isRecording = false
                goToSendVideo()
            } else {
                isRecording = true
                startRecording()
            }
        }

        switch_camera.setOnClickListener {
            switchCamera()
        }

        close.setOnClickListener {
            finish()
        }
    }

    private fun initSurface() {
        surfaceHolder = surface_view.holder
        // Push buffers are needed for camera preview on older Android versions; later versions
        // ignore this call.
        surfaceHolder?.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
        surfaceHolder?.addCallback(this)
    }

    private fun updateSwitchCameraVisibility() {
        if (Camera.getNumberOfCameras() > 1) {
            hasMultipleCameras = true
            switch_camera.visibility = View.VISIBLE
        } else {
            hasMultipleCameras = false
            switch_camera.visibility = View.GONE
        }
    }

    /**
     * Stops the preview and unlocks the camera so MediaRecorder can take it over. Sources are set
     * before the output format, and encoders and size after it, as MediaRecorder requires. Any
     * exception closes the activity through resetAndExit.
     */
    private fun startRecording() {
        try {
            mediaRecorder = MediaRecorder()
            mediaRecorder?.reset()
            camera?.stopPreview()
            camera?.unlock()

            mediaRecorder?.setCamera(camera)

            // The path is fixed, so each recording deletes and overwrites the previous file;
            // missing parent directories are created first.
            videoFile = File(getVideoPath())
            if (!videoFile?.parentFile!!.exists())
                videoFile?.parentFile!!.mkdirs()
            if (videoFile!!.exists())
                videoFile?.delete()
            videoFile?.createNewFile()

            mediaRecorder?.setVideoSource(MediaRecorder.VideoSource.CAMERA)

            mediaRecorder?.setAudioSource(MediaRecorder.AudioSource.CAMCORDER)

            // The low-quality profile supplies the audio settings; its video bitrate is replaced
            // by the 1,048,576 bps set below.
            val profile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW)
            mediaRecorder?.setVideoEncodingBitRate(profile.videoBitRate)
            mediaRecorder?.setAudioChannels(profile.audioChannels)
            mediaRecorder?.setAudioEncodingBitRate(profile.audioBitRate)
            mediaRecorder?.setAudioSamplingRate(profile.audioSampleRate)

            mediaRecorder?.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            mediaRecorder?.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            mediaRecorder?.setVideoEncoder(MediaRecorder.VideoEncoder.H264)
            mediaRecorder?.setVideoSize(videoWidth, videoHeight)
            mediaRecorder?.setVideoEncodingBitRate(1024 * 1024)

            val cameraInfo = Camera.CameraInfo()
            // Uses the sensor orientation of the selected camera, so a sensor mounted at 90
            // degrees writes a 90-degree rotation hint into the file.
            Camera.getCameraInfo(getCameraId(), cameraInfo)
            mediaRecorder?.setOrientationHint(cameraInfo.orientation)

            mediaRecorder?.setPreviewDisplay(surfaceHolder?.surface)
            mediaRecorder?.setOutputFile(videoFile?.absolutePath)

            mediaRecorder?.setOnInfoListener { _, what, _ ->
                if (MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED == what) {
                    Log.i("TAG", "已经达到最长录制时间")
                    stopRecorder()
                }
            }
            // On a recorder error, both the recorder and the camera are freed before the details
            // are logged.
            mediaRecorder?.setOnErrorListener { mediaRecorder, what, extra ->
                stopRecorder()
                releaseCamera()
                Log.i("TAG", "MediaRecorder:" + mediaRecorder.toString() + ";what:" + what + ";extra:" + extra)
            }
            mediaRecorder?.prepare()
            mediaRecorder?.start()

            // The countdown starts only after start() succeeds, so a failed setup never leaves a
            // timer running.
            startRecordTimer()
        } catch (e: Exception) {
            resetAndExit()
        }
    }

    /**
     * Shared by startRecording and goToSendVideo, so the path written and the path sent always
     * match.
     */
    private fun getVideoPath(): String =
            Environment.getExternalStorageDirectory().absolutePath + "/videoCache/temp.mp4"

    /**
     * The recorder is stopped before the camera is released. The saved file path is then passed to
     * SendVideoActivity as the "video" extra.
     */
    private fun goToSendVideo() {
        stopRecorder()
        releaseCamera()

        val intent = Intent(this, SendVideoActivity::class.java)
        intent.putExtra("video", getVideoPath())
        startActivity(intent)
        finish()
    }

    private fun switchCamera() {
        // Flipping the flag changes getCameraId, so the reopened camera is the other one.
        useBackCamera = !useBackCamera

        releaseCamera()
        openCamera()
    }

    private fun startRecordTimer() {
        remainingTime = maxDuration
        recordTimer = Timer()
        // run executes on the Timer thread, so view changes are posted to the UI thread.
        countdownTask = object : TimerTask() {
            override fun run() {
                // Pre-decrement, so the first tick takes 600 to 599. At zero, the timer and task
                // are cancelled, and only noOp is posted.
                if (--remainingTime <= 0) {
                    recordTimer?.cancel()
                    recordTimer = null

                    countdownTask?.cancel()
                    countdownTask = null
                    runOnUiThread { noOp() }
                } else {
                    runOnUiThread { updateProgress() }
                }
            }
        }
        // First tick after 100 ms, then every 100 ms.
        recordTimer?.schedule(countdownTask, 100, 100)
    }

    private fun updateProgress() {
        if (isRecording) {
            // Progress is the number of elapsed ticks. After 2 seconds (20 ticks), remainingTime
            // is 580 and progress is 20.
            record_btn.setProgress(maxDuration - remainingTime)
        }
    }

    private fun noOp() {

    }

    private fun openCamera() {
        try {
            camera = Camera.open(getCameraId())

            val parameters = camera?.parameters

            val previewSizes = getPreviewSizes(useBackCamera)
            // Uses the first cached size: the 480p profile when available, otherwise CIF, then
            // QVGA. An empty list throws NoSuchElementException here, which the catch turns into
            // resetAndExit.
            parameters?.setPreviewSize(previewSizes.first.x, previewSizes.first.y)

            // Prefers continuous video focus, then fixed focus; otherwise the camera's default
            // focus mode is kept.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                val focusModes = parameters?.supportedFocusModes
                if (focusModes != null) {
                    if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                        parameters?.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
                    } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
                        parameters?.focusMode = Camera.Parameters.FOCUS_MODE_FIXED
                    }
                }
            }

            // The display orientation is set before the parameters are applied; the returned angle
            // is not used here.
            setCameraDisplayOrientation(this, getCameraId(), camera!!)
            camera?.setParameters(parameters)

            camera?.setPreviewDisplay(surfaceHolder)
            camera?.startPreview()
        } catch (e: Exception) {
            resetAndExit()
        }
    }

    /**
     * Releases the camera before the recorder, the reverse of goToSendVideo. Both helpers tolerate
     * already-null fields.
     */
    private fun resetAndExit() {
        releaseCamera()
        stopRecorder()
        finish()
    }

    /**
     * Builds each facing's list once, then reuses it. A list that stays empty is rebuilt on the
     * next call. The 320x240 fallback is added only when no QUALITY_LOW profile exists for the
     * camera.
     */
    private fun getPreviewSizes(useBackCamera: Boolean): LinkedList<Point> {
        val sizes: LinkedList<Point>
        if (useBackCamera && backPreviewSizes.size > 0) {
            sizes = backPreviewSizes
        } else if (!useBackCamera && frontPreviewSizes.size > 0) {
            sizes = frontPreviewSizes
        } else {
            val cameraId = getCameraId()
            if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_480P)) {
                addPreviewSize(useBackCamera, CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_480P))
            }
            if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_CIF)) {
                addPreviewSize(useBackCamera, CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_CIF))
            }
            if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_QVGA)) {
                addPreviewSize(useBackCamera, CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_QVGA))
            }
            if (CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_LOW) == null) {
                val fallbackSize = Point()
                fallbackSize.x = 320
                fallbackSize.y = 240
                if (useBackCamera) {
                    backPreviewSizes.addLast(fallbackSize)
                } else {
                    frontPreviewSizes.addLast(fallbackSize)
                }
            }

            sizes = if (useBackCamera) backPreviewSizes else frontPreviewSizes
        }
        return sizes
    }

    /**
     * Appends the profile's frame width and height to the list for the requested facing, keeping
     * the 480p, CIF, QVGA order.
     */
    private fun addPreviewSize(useBackCamera: Boolean, profile: CamcorderProfile) {
        val sizeProfile = Point()
        sizeProfile.x = profile.videoFrameWidth
        sizeProfile.y = profile.videoFrameHeight
        if (useBackCamera) {
            backPreviewSizes.addLast(sizeProfile)
        } else {
            frontPreviewSizes.addLast(sizeProfile)
        }
    }

    /**
     * Computes the preview rotation from the sensor orientation and the display rotation. Front
     * example: sensor 270 with display 90 gives (360 - 0 % 360) % 360 = 0. Back example: sensor 90
     * with display 0 gives (90 - 0 + 360) % 360 = 90.
     */
    fun setCameraDisplayOrientation(context: Context,
                                    cameraId: Int, camera: Camera): Int {
        val isFrontFacing = (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT)
        val cameraOrientation: Int
        val isFlipped: Boolean
        // Below Gingerbread, per-camera info is unavailable, so a 90-degree sensor is assumed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            val info = Camera.CameraInfo()
            Camera.getCameraInfo(cameraId, info)
            cameraOrientation = info.orientation
            isFlipped = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
        } else {
            cameraOrientation = 90
            isFlipped = isFrontFacing
        }
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val rotation = wm.defaultDisplay.rotation
        val degrees = getDisplayRotationDegrees(rotation)
        val resultRotation: Int
        if (isFlipped) {
            resultRotation = (360 - (cameraOrientation + degrees) % 360) % 360  // compensate the mirror
        } else {  // back-facing
            resultRotation = (cameraOrientation - degrees + 360) % 360
        }
        camera.setDisplayOrientation(resultRotation)
        return resultRotation
    }

    /**
     * Any rotation value outside the four Surface constants maps to 0 degrees.
     */
    private fun getDisplayRotationDegrees(rotation: Int): Int {
        var degrees = 0
        when (rotation) {
            Surface.ROTATION_0 -> degrees = 0
            Surface.ROTATION_90 -> degrees = 90
            Surface.ROTATION_180 -> degrees = 180
            Surface.ROTATION_270 -> degrees = 270
        }
        return degrees
    }

    /**
     * stop() throws if recording never started or captured no data; that exception is swallowed.
     * release() and the null assignment still run, so later calls, such as surfaceDestroyed after
     * goToSendVideo, do nothing.
     */
    private fun stopRecorder() {
        try {
            mediaRecorder?.stop()
            mediaRecorder?.reset()
        } catch (e: Exception) {
        } finally {
            mediaRecorder?.release()
            mediaRecorder = null
        }
    }

    /**
     * Setting the field to null makes repeated calls harmless.
     */
    private fun releaseCamera() {
        camera?.stopPreview()
        camera?.release()
        camera = null
    }
}
