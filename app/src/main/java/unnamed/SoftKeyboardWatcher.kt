package unnamed

import android.app.Activity
import android.graphics.Rect

/**
 * Reports the soft keyboard opening and closing, read from the visible frame of the window: a
 * covered bottom of more than a quarter of the window counts as an open keyboard.
 */
class SoftKeyboardWatcher(activity: Activity) {

    interface OnToggleListener {
        fun onToggle(isOpen: Boolean, softInputHeight: Int)
    }

    private val rootView = activity.window.decorView
    private var open = false

    fun setListener(listener: OnToggleListener) {
        rootView.viewTreeObserver.addOnGlobalLayoutListener {
            val frame = Rect()
            rootView.getWindowVisibleDisplayFrame(frame)
            // This is the window height not covered by the visible frame, which is roughly the
            // keyboard height when it is open.
            val height = rootView.height - frame.bottom
            val isOpen = height > rootView.height / 4
            // Fires only when the open state flips, because global layout passes run often and
            // would otherwise repeat the same state.
            if (isOpen != open) {
                open = isOpen
                listener.onToggle(isOpen, height)
            }
        }
    }
}
