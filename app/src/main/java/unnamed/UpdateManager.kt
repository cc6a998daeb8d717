/*
 * Checks the server for a newer app version and, if one is offered, asks the user to confirm.
 * After confirmation it downloads the APK with OkHttp and then starts the system installer. The
 * flow runs in this order: checkUpdate, then handleResponse, then showUpdateDialog on the main
 * thread. After that, downloadFile streams to a temp file on an OkHttp thread and renames it to
 * the target. On success, installApk runs and cancelNotification clears the notification with id
 * 1. A failed download does nothing, so the notification stays.
 */
package unnamed

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.support.v4.content.FileProvider
import android.text.TextUtils

import cn.pedant.SweetAlert.SweetAlertDialog

import com.telbenex.main.common.dtos.Response
import com.telbenex.main.common.dtos.Update
import com.telbenex.main.main.services.MainService

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.URL
import java.util.TreeMap

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class UpdateManager(private val context: Context) {

    fun checkUpdate() {
        val map = TreeMap<String, String>()
        // The version sent is this fixed string, not one read from the package.
        map.put("version", "1.3.0")
        map.put("os", "android")
        RetrofitProvider.retrofit.create(MainService::class.java).checkUpdate(map)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response -> handleResponse(response) }, UpdateErrorAction)
    }

    /**
     * A null response or a non-200 code is ignored silently.
     */
    private fun handleResponse(response: Response<Update>?) {
        if (response == null) {
            return
        }

        if (response.code == 200) {
            // A dialog appears only when status is 1 and the URL is non-empty.
            if (response.data?.status == 1 && !TextUtils.isEmpty(response.data?.url)) {
                val url = response.data?.url
                // The data is read again through safe calls, so this branch narrows the URL to a
                // non-null String.
                if (url == null) {
                    throw NullPointerException()
                } else {
                    showUpdateDialog(url)
                }
            }
        }
    }

    /**
     * The temp path is the target path plus ".temp". If a file is already there, it is deleted and
     * recreated empty. If it isn't there, the File is returned without creating anything.
     */
    private fun getTempFile(file: File): File {
        val tempFile = File(file.getAbsolutePath() + ".temp")
        if (tempFile.exists()) {
            tempFile.delete()
            try {
                tempFile.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        return tempFile
    }

    //文件下载
    private fun downloadFile(url: URL, downloadFile: File, callback: DownloadCallback?) {
        // Any previous APK is removed before the new download starts.
        if (downloadFile.exists()) {
            downloadFile.delete()
        }

        // enqueue runs the callbacks on an OkHttp background thread, not on the main thread.
        OkHttpClient().newCall(Request.Builder().url(url).build()).enqueue(object : Callback {
            //请求失败
            override fun onFailure(call: Call, e: IOException) {
                if (callback != null) {
                    callback.onFailure()
                }
            }

            //请求成功
            override fun onResponse(call: Call, response: okhttp3.Response?) {
                var `is`: InputStream? = null
                var fos: FileOutputStream? = null
                var bis: BufferedInputStream? = null
                var bos: BufferedOutputStream? = null

                val tempFile = getTempFile(downloadFile)
                // getTempFile may have just created the file, so it is deleted here and created
                // fresh in the try block.
                if (tempFile.exists()) {
                    tempFile.delete()
                }

                try {
                    tempFile.createNewFile()
                    // A missing body throws, and the catch below turns that into
                    // callback.onFailure.
                    `is` = response?.body()?.byteStream() ?:
                            throw NullPointerException()
                    bis = BufferedInputStream(`is`)
                    fos = FileOutputStream(tempFile)
                    bos = BufferedOutputStream(fos)
                    // Copies in 4 KB chunks until read returns -1 at end of stream.
                    val buffer = ByteArray(1024 * 4)
                    var len = bis.read(buffer)
                    while ( len != -1) {
                        //将缓冲数据写入文件
                        bos.write(buffer, 0, len)
                        len = bis.read(buffer)
                    }
                    //刷新缓冲
                    fos.flush()
                    bos.flush()

                    // The target is only replaced after every chunk has been written and flushed,
                    // so a partial download stays in the .temp file.
                    tempFile.renameTo(downloadFile)

                    if (callback != null) {
                        callback.onSuccess()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    if (callback != null) {
                        callback.onFailure()
                    }
                } finally {
                    // Each stream is closed in its own try, so one failing close still lets the
                    // others close.
                    if (`is` != null) {
                        try {
                            `is`.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }

                    }
                    if (fos != null) {
                        try {
                            fos.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }

                    }
                    if (bis != null) {
                        try {
                            bis.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }

                    }
                    if (bos != null) {
                        try {
                            bos!!.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }

                    }
                }
            }
        })
    }

    /**
     * The dialog is dismissed first. Then the download notification is posted and the APK is
     * fetched to telbenex/apk/telbenex.apk under external storage.
     */
    fun showUpdateDialog(url: String) {
        val b = SweetAlertDialog(context)
        b.setTitleText("检查更新").setContentText("发现有新版本")
                .setConfirmText("确定")
                .setConfirmClickListener{
                    b.dismiss()

                    showDownloadNotification(context)
                    val downloadPath = (Environment.getExternalStorageDirectory().toString()
                            + "/telbenex/apk/telbenex.apk")
                    val downloadFile = File(downloadPath)
                    if (!downloadFile.parentFile.exists()) {
                        downloadFile.mkdirs()
                    }
                    downloadFile(URL(url), File(downloadPath), object : DownloadCallback {
                        override fun onFailure() {
                        }
                        // This runs on the OkHttp callback thread, so both the installer launch
                        // and the notification cancel start from there.
                        override fun onSuccess() {
                            installApk(context, downloadPath)
                            cancelNotification()
                        }

                    })
                }
                .show()
    }

    /**
     * 显示下载通知
     */
    fun showDownloadNotification(context: Context) {
        // ThreadUtils.execute runs DownloadNotificationTask, which builds and posts the
        // notification.
        ThreadUtils.execute(DownloadNotificationTask(context))
    }

    /**
     * 取消下载通知
     */
    fun cancelNotification() {
        ThreadUtils.execute(object :Runnable {
            override fun run() {
                try {
                    val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    // Id 1 matches the id used by DownloadNotificationTask. Any exception is only
                    // printed.
                    nm.cancel(1)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        })
    }

    /**
     * 安装apk文件
     */
    private fun installApk(context: Context, filePath: String) {
        val apkFile = File(filePath)
        // If the file is missing, nothing happens.
        if (apkFile.exists()) {
            val intent = Intent(Intent.ACTION_VIEW)
            // From API 24 on, the file is shared through a FileProvider content URI with a read
            // grant. The authority string must match a provider declared for the app. Here
            // setFlags leaves only the read-grant flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                val photoURI = FileProvider.getUriForFile(context,
                        "com.telbenex.main.fileProvider",
                        apkFile)
                intent.setDataAndType(photoURI, "application/vnd.android.package-archive")
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.setDataAndType(Uri.parse("file://" + apkFile.toString()),
                        "application/vnd.android.package-archive")
            }
            context.startActivity(intent)
        }
    }
}
