/*
 * Implemented by callers and handed to VideoRecordAdapter, which passes it to each row it binds.
 */
package unnamed

import com.telbenex.main.common.dtos.VideoRecord

interface VideoRecordLongClickCallback {

    fun onLongClick(record: VideoRecord)
}
