/*
 * Lists video records and passes long presses to the caller through a
 * VideoRecordLongClickCallback, which each holder receives when it is bound.
 */
package unnamed

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.telbenex.main.common.dtos.VideoRecord
import java.util.ArrayList

class VideoRecordAdapter : RecyclerView.Adapter<VideoRecordViewHolder>() {

    val records = ArrayList<VideoRecord>()
    private var longClickCallback: VideoRecordLongClickCallback? = null

    override fun onBindViewHolder(holder: VideoRecordViewHolder?, position: Int) {
        if (holder != null) {
            val record = records[position]
            holder.bind(record)
        }
        // Assigned on every bind, and set to null if setLongClickCallback has not been called yet.
        // Setting the callback notifies nothing, so rows already bound keep the old value until
        // they are bound again.
        holder?.listener = longClickCallback
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): VideoRecordViewHolder {
        val view = View.inflate(parent?.context, VideoRecordViewHolder.getLayoutId(), null)
        return VideoRecordViewHolder(view)
    }

    override fun getItemCount(): Int {
        return records.size
    }

    /**
     * An index at or past the end does nothing. Otherwise the first record equal to
     * records[position] is removed and that row is animated out.
     */
    fun removeRecord(position: Int) {
        if (records.size > position) {
            records.remove(records[position])
            notifyItemRemoved(position)
        }
    }

    fun setLongClickCallback(callback: VideoRecordLongClickCallback) {
        longClickCallback = callback
    }
}
