/*
 * An About screen that shows version and channel and lets the user upload the app's log files.
 * Tapping the container opens a confirm dialog, and confirming calls uploadLogFiles. That method
 * resets two counters and starts one multipart upload per file in the log folder. Each success
 * raises uploadCount, and showUploadSuccessDialog compares it with fileCount, so the success
 * dialog waits for the whole batch.
 */
package com.telbenex.main.setting.activities

import android.os.Environment
import android.text.TextUtils
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import cn.pedant.SweetAlert.SweetAlertDialog
import com.telbenex.main.R
import com.telbenex.main.common.activities.BaseActivity
import com.telbenex.main.common.views.CommonHeaderView
import com.telbenex.main.setting.services.SettingService
import java.io.File
import rx.schedulers.Schedulers
import unnamed.RetrofitProvider
import unnamed.AppInfo
import unnamed.UserSession
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

class AboutActivity : BaseActivity() {

    /**
     * Returns the external storage root when it is mounted and otherwise an empty string, which
     * uploadLogFiles treats as having no logs to send.
     */
    fun getLogDirectory(): String {
        return if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            Environment.getExternalStorageDirectory().absolutePath
        } else {
            ""
        }
    }

    /**
     * 上传日志目录下的所有文件
     */
    private fun uploadLogFiles() {
        if (!TextUtils.isEmpty(getLogDirectory())) {
            // Logs are looked up under a fixed subfolder of that root. If the folder is absent,
            // nothing happens and no message appears.
            val logPath =
                getLogDirectory() + "/com.telbenex.main/nim/log"
            val logDir = File(logPath)
            if (logDir.exists()) {
                // listFiles gives null when the path is not a readable directory, and the method
                // returns before touching the counters. An empty folder sets fileCount to 0 and
                // starts no upload, so no dialog appears.
                val files = logDir.listFiles() ?: return
                // Both counters are set before any upload starts, so results of this batch compare
                // against its own file count.
                uploadCount = 0
                fileCount = files.size
                for (i in files.indices) {
                    uploadFile(files[i])
                }

            }
        }
    }


    /**
     * Sends the file as a text/plain part named "file" and the session token as a second
     * text/plain part. Callbacks run on the main thread, so only that thread changes uploadCount.
     * For example, with 3 files and one failure the count stops at 2 and a failure toast appears.
     */
    private fun uploadFile(file: File) {
        val requestFile = RequestBody.create(MediaType.parse("text/plain"), file)
        val body = MultipartBody.Part.createFormData("file", file.name, requestFile)
        val token = RequestBody.create(
            MediaType.parse("text/plain"),
            UserSession.getToken()
        )
        val settingService = RetrofitProvider.retrofit
            .create(SettingService::class.java)
        settingService.uploadFile(body,token)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                uploadCount++
                showUploadSuccessDialog()
            }, { Toast.makeText(this, "上传失败，请稍候再试", Toast.LENGTH_SHORT).show() })
    }

    private var uploadCount = 0
    private var fileCount = 0
    override fun initViews() {
        findViewById<TextView>(R.id.version).text =
            "版本号:" + "1.3.0"
        findViewById<TextView>(R.id.channel).text = "渠道:" + UserSession.getChannel()
        findViewById<LinearLayout>(R.id.container).setOnClickListener {
            val confirm =
                SweetAlertDialog(this)
            confirm.setCanceledOnTouchOutside(true)
            confirm.setTitleText("确认上传日志")
                .setContentText(String.format("上传用户日志能帮助" + AppInfo.appName + "更好的解决您的问题"))
                .setCancelText("取消")
                .setCancelClickListener { confirm.dismiss() }
                .setConfirmText("确认")
                .setConfirmClickListener {
                    confirm.dismiss()
                    uploadLogFiles()
                }
                .show()
        }
        findViewById<CommonHeaderView>(R.id.header).setTitle("关于" + AppInfo.appName)
    }

    private fun showUploadSuccessDialog() {
        // The dialog appears once every file of this upload has succeeded; each upload starts the
        // count again, and a failure among them keeps it away.
        if (uploadCount == fileCount) {
            val confirm =
                SweetAlertDialog(this)
            confirm.setCanceledOnTouchOutside(true)
            confirm.setTitleText("上传成功")
                .setConfirmText("确认")
                .setConfirmClickListener { confirm.dismiss() }
                .show()
        }
    }

    @Override
    override fun getLayoutId(): Int = R.layout.activity_about


    private object AboutErrorIgnorer : Action1<Throwable> {
        override fun call(t: Throwable?) {}
    }

}
