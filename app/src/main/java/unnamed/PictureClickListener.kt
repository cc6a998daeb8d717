/*
 * Receives the Picture whose cell was tapped in a PictureViewHolder.
 */
package unnamed

import com.telbenex.main.common.dtos.Picture

interface PictureClickListener {
	fun onPictureClick(picture: Picture)
}
