package unnamed

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.Gravity
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout

/**
 * Stand-in for the baoyz ActionSheet (com.baoyz.actionsheet.ActionSheet): a sheet of buttons at
 * the bottom of the screen with a cancel button under them. It reports the index of the button
 * tapped, and its dismissal (isCancel is false only after a button other than cancel).
 */
class ActionSheet : DialogFragment() {
    interface Callback {
        fun onOtherButtonClick(actionSheet: ActionSheet, index: Int)
        fun onDismiss(actionSheet: ActionSheet, isCancel: Boolean)
    }

    class Builder(private val fragmentManager: FragmentManager) {
        private val sheet = ActionSheet()
        fun setCancelButtonTitle(title: String) = apply { sheet.cancelTitle = title }
        fun addButtons(vararg titles: String) = apply { sheet.titles = titles }
        fun setCancelable(cancelableOnTouchOutside: Boolean) = apply { sheet.cancelableOnTouchOutside = cancelableOnTouchOutside }
        fun setListener(listener: Callback) = apply { sheet.listener = listener }
        fun show() = sheet.show(fragmentManager, "ActionSheet")
    }

    private var cancelTitle = ""
    private var titles: Array<out String> = emptyArray()
    private var cancelableOnTouchOutside = false
    private var listener: Callback? = null
    private var isCancel = true

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val buttons = LinearLayout(activity)
        buttons.orientation = LinearLayout.VERTICAL
        titles.forEachIndexed { index, title ->
            buttons.addView(button(title) {
                isCancel = false
                listener?.onOtherButtonClick(this, index)
            })
        }
        buttons.addView(button(cancelTitle) {})
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(buttons)
        dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside)
        dialog.window?.setGravity(Gravity.BOTTOM)
        return dialog
    }

    private fun button(title: String, action: () -> Unit) = Button(activity).apply {
        text = title
        setOnClickListener {
            action()
            dismiss()
        }
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        listener?.onDismiss(this, isCancel)
    }

    companion object {
        /** The sheet takes its context from the activity it is shown in. */
        fun from(context: Context?, fragmentManager: FragmentManager) = Builder(fragmentManager)
    }
}
