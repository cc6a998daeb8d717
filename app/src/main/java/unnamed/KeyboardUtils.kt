package unnamed

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Stateless helpers. Each call fetches the InputMethodManager again from the activity.
 */
object KeyboardUtils {

    /**
     * Focuses the view and forces the soft keyboard open, also when the view is not shown yet.
     */
    fun showKeyboard(activity: Activity, view: View) {
        view.requestFocus()
        // SHOW_FORCED keeps the keyboard open until it is hidden explicitly, not merely until
        // focus moves on.
        inputMethodManager(activity).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    fun hideKeyboard(activity: Activity) {
        // When nothing has focus, the decor view supplies a token for this window, so the hide
        // call still reaches it.
        val view = activity.currentFocus ?: activity.window.decorView
        inputMethodManager(activity).hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun inputMethodManager(activity: Activity) =
            activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
}
