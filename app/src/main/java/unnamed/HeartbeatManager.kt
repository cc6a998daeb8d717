package unnamed

import android.os.Handler
import android.os.Looper

import com.telbenex.main.common.dtos.Data
import com.telbenex.main.common.dtos.Response
import com.telbenex.main.main.services.MainService

import java.util.TreeMap

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class HeartbeatManager {

    private val handler = Handler(Looper.getMainLooper())
    private var retryCount = 0

    fun start() {
        scheduleHeartbeat(10 * 1000)
    }

    private fun scheduleHeartbeat(delay: Long) {
        handler.postDelayed(object : Runnable {
            override fun run() {
                sendHeartbeat()
            }
        }, delay)
    }

    private fun sendHeartbeat() {
        val map = TreeMap<String, String>()
        map.put("token", UserSession.instance.getToken())
        RetrofitProvider.retrofit.create(MainService::class.java).sendMsg(map)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response -> handleResponse(response) }, HeartbeatErrorAction)
    }

    private fun handleResponse(response: Response<Data>) {
        if (response.code == 200) {
            if (retryCount == 0) {
                scheduleHeartbeat(20 * 1000)
            } else if (retryCount == 1) {
                scheduleHeartbeat(10 * 1000)
            }
            retryCount++
        }
    }

}
