/*
 * Feeds a RecyclerView from a mutable list of comments: each row is inflated from
 * CommentViewHolder's layout, then filled by passing the comment at that position to the holder's
 * bind. Callers change the comments list directly and must notify the adapter themselves.
 */
package unnamed

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.telbenex.main.common.dtos.Comment

class CommentAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val comments: ArrayList<Comment> = ArrayList()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        // The cast relies on every holder coming from onCreateViewHolder, which only builds
        // CommentViewHolder.
        bindCommentViewHolder(holder as CommentViewHolder?, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return createCommentViewHolder(parent, viewType)
    }

    override fun getItemCount(): Int {
        return comments.size
    }

    fun createCommentViewHolder(parent: ViewGroup?, viewType: Int): CommentViewHolder {
        val view = View.inflate(parent?.context, CommentViewHolder.layoutId, null)
        return CommentViewHolder(view)
    }

    fun bindCommentViewHolder(holder: CommentViewHolder?, position: Int) {
        if (holder != null) {
            val comment = comments.get(position)
            holder.bind(comment)
        }
    }

}
