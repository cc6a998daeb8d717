package unnamed

import android.content.Context
import android.support.v7.widget.DividerItemDecoration

/**
 * The theme's list divider between comment rows.
 */
class CommentDividerDecoration(context: Context) : DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
