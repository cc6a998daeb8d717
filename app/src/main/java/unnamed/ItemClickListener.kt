/*
 * Callback pair for a tap and a long press, each passed the touched view.
 */
package unnamed

import android.view.View

interface ItemClickListener {

    fun onItemClick(view: View)

    fun onItemLongClick(view: View)
}
