package unnamed

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Even gaps between the columns and rows of a grid; each column gives up the same width.
 */
class GridSpacingDecoration(context: Context) : RecyclerView.ItemDecoration() {

    private val space = DisplayUtils.dpToPx(context, 2f)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Any layout manager that is not a grid counts as one column, which gives no side insets.
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val column = (view.layoutParams as? GridLayoutManager.LayoutParams)?.spanIndex ?: 0
        // With 4px and 3 columns, left/right are 0/3, 1/2 and 2/0, so every inner gap is 4px and
        // the outer edges are 0.
        outRect.set(column * space / spanCount, 0, space - (column + 1) * space / spanCount, space)
    }
}
