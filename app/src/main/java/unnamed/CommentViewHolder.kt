/*
 * Shows one comment as a single line of styled text: the author name and a colon in grey, then the
 * content in white, built as HTML and converted to spanned text.
 */
package unnamed

import android.text.Html
import android.view.View
import android.widget.TextView
import com.telbenex.main.R
import com.telbenex.main.common.dtos.Comment

class CommentViewHolder(itemView: View) : BaseChatViewHolder(itemView) {

    private val commentText: TextView

    init {
        commentText = itemView.findViewById(R.id.comment) as TextView
    }

    fun bind(comment: Comment) {
        val name = comment.name
        val content = comment.content
        val styledComment = Html.fromHtml("<font color=#bdbdbd>${name}:</font><font color=#ffffff>${content}</font>")
        commentText.text = styledComment
    }

    companion object {
        val layoutId = R.layout.view_comment
    }

}
