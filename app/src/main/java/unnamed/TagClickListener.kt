/*
 * Receives the Tag whose cell was tapped in a TagViewHolder.
 */
package unnamed

import com.telbenex.main.common.dtos.Tag

interface TagClickListener {
	fun onTagClick(tag: Tag)
}
