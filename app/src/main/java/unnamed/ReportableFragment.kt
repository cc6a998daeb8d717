/*
 * Base fragment that offers a report action: showReportSheet remembers a target id and shows a
 * sheet with a single report button. Choosing that button opens ReportPopup for the remembered id.
 * Views come from a cache that is emptied when the view is destroyed.
 */
package unnamed

import android.text.TextUtils
import android.support.v4.app.FragmentActivity
import android.view.View

abstract class ReportableFragment : BaseFragment(), ActionSheet.Callback {

    private var reportTargetId: String? = null

    protected fun showReportSheet(targetId: String?) {
        // A null or empty id shows nothing and keeps the previously stored id.
        if (!TextUtils.isEmpty(targetId)) {
            reportTargetId = targetId
            ActionSheet.from(context, (context as FragmentActivity).supportFragmentManager)
                    .setCancelButtonTitle("取消")
                    .addButtons("举报")
                    .setCancelable(true)
                    .setListener(this)
                    .show()
        }
    }

    /**
     * The index is not checked because the sheet has only one extra button.
     */
    override fun onOtherButtonClick(actionSheet: ActionSheet, index: Int) {
        //举报
        submitReport()
    }

    private fun submitReport() {
        val popup = ReportPopup()
        // Relies on showReportSheet having stored a non-empty id before the sheet could be shown.
        popup.showReportPopup(activity, reportTargetId!!)
    }

    override fun onDismiss(actionSheet: ActionSheet, isCancel: Boolean) {

    }

    /**
     * Same lazy id-to-view cache as in the other fragments: a null result is searched again on
     * each call, and the cache is emptied in onDestroyView.
     */
    private var viewCache: HashMap<Int, View?>? = null
    override fun findViewCached(viewId: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        var v = viewCache!![viewId]
        if (v == null) {
            val root = view ?: return null
            v = root.findViewById(viewId)
            viewCache!![viewId] = v
        }
        return v
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
