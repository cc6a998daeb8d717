/*
 * Sends a short chain of heartbeat requests carrying the session token, starting ten seconds after
 * start. Each step is posted on the main-thread Handler and the request runs on a new thread. The
 * response comes back to the main thread, where handleResponse decides whether to schedule the
 * next step. Only the sentCount field is shared between steps, and nothing resets it.
 */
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
    private var sentCount = 0

    fun start() {
        scheduleRobotMessage(10 * 1000)
    }

    private fun scheduleRobotMessage(delay: Long) {
        handler.postDelayed(object : Runnable {
            override fun run() {
                sendRobotMessage()
            }
        }, delay)
    }

    private fun sendRobotMessage() {
        val map = TreeMap<String, String>()
        map.put("token", UserSession.instance.getToken())
        RetrofitProvider.retrofit.create(MainService::class.java).sendMsg(map)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response -> handleResponse(response) }, HeartbeatErrorAction)
    }

    /**
     * After a 200 response, the first reply schedules the next send in 20 s and the second in 10
     * s. Later replies schedule nothing, so one chain sends at most three requests. A non-200
     * reply or an error ends the chain early.
     */
    private fun handleResponse(response: Response<Data>) {
        if (response.code == 200) {
            if (sentCount == 0) {
                scheduleRobotMessage(20 * 1000)
            } else if (sentCount == 1) {
                scheduleRobotMessage(10 * 1000)
            }
            sentCount++
        }
    }

}
