/*
 * Lets the user report another user. showReportPopup opens a full-screen popup with a text field;
 * confirming trims the text, passes it to sendReport and dismisses the popup. sendReport builds
 * the request form and posts it through ProfileService on a new thread, and results are handled on
 * the main thread. ReportResultHandler shows a toast on success, while the close button and a
 * background tap only dismiss the popup.
 */
package unnamed

import android.app.Activity
import android.support.v4.util.ArrayMap
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.Toast

import com.telbenex.main.R
import com.telbenex.main.common.dtos.Data
import com.telbenex.main.common.dtos.Response
import com.telbenex.main.profile.services.ProfileService

import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

class ReportPopup {

	fun showReportPopup(activity: Activity, uid: String) {
		var contentView = View.inflate(activity, R.layout.view_report_popup_window, null)
		// The last argument makes the popup focusable so the EditText can receive keyboard input.
		var window = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
		var input: EditText = window.contentView.findViewById<View>(R.id.input) as EditText
		// The popup is dismissed right after sendReport returns, whether or not a request was
		// sent.
		window.contentView.findViewById<View>(R.id.confirm).setOnClickListener {
			var content = input.text.toString()
			sendReport(activity, uid, content.trim())
			window.dismiss()
		}
		window.contentView.findViewById<View>(R.id.close).setOnClickListener(CloseClickListener(window))
		// Tapping the popup background closes it
		window.contentView.setOnClickListener(OutsideClickListener(window))
		window.isTouchable = true
		window.isOutsideTouchable = true
		window.contentView.isFocusableInTouchMode = true
		window.contentView.isFocusable = true

		// If showing the popup fails, the exception is printed and no popup appears.
		try {
			window.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0)
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	private class OutsideClickListener(private val window: PopupWindow) : View.OnClickListener {
		override fun onClick(v: View) {
			window.dismiss()
		}
	}

	private fun sendReport(activity: Activity, uid: String, content: String) {
		// Blank input sends nothing, and that includes whitespace-only input because the caller
		// trims it; an empty uid also sends nothing.
		if (TextUtils.isEmpty(content) || TextUtils.isEmpty(uid)) {
			return
		}
		var map: MutableMap<String, String> = ArrayMap()
		map["token"] = UserSession.instance.token
		map["r_uid"] = uid
		map[""] = "android"
		map["type"] = "1"
		map["content"] = content
		map["version"] = "1.0"
		RetrofitProvider.retrofit.create(ProfileService::class.java).report(map)
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(ReportResultHandler(activity), ErrorHandler)
	}

	/**
	 * Shows a toast only when the response code is 200; other codes and null responses show
	 * nothing.
	 */
	private class ReportResultHandler(val activity: Activity) : Action1<Any?> {

		override fun call(data: Any?) {
			handleReportResult(data as Response<Data>?)
		}

		private fun handleReportResult(response: Response<Data>?) {
			if (200 == response?.code) {
				Toast.makeText(activity, "", Toast.LENGTH_SHORT).show()
			}
		}
	}

	private object ErrorHandler : Action1<Throwable> {

		override fun call(data: Throwable?) {
			handleError(data)
		}

		private fun handleError(data: Throwable?) {
		}
	}

	/**
	 * Dismisses the popup the same way as OutsideClickListener, but is attached to the close
	 * button.
	 */
	private class CloseClickListener(private val window: PopupWindow) : View.OnClickListener {

		override fun onClick(v: View) {
			window.dismiss()
		}
	}
}
