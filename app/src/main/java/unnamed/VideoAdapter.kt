/*
 * Shows Video items in a RecyclerView. Callers change the list that getItems returns and must
 * notify the adapter themselves.
 */
package unnamed

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.telbenex.main.common.dtos.Video

/**
 * Displays Video items with VideoCoverViewHolder. Every position uses the same holder type.
 */
class VideoAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items: ArrayList<Video> = ArrayList()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        // The cast may yield null, and bindItem then skips binding.
        bindItem(holder as VideoCoverViewHolder?, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return createItemHolder(parent, viewType)
    }

    /**
     * Returns the backing list itself, so changes made through it change what the adapter shows.
     */
    fun getItems(): ArrayList<Video> {
        return items
    }

    override fun getItemCount() = items.size

    fun bindItem(holder: VideoCoverViewHolder?, position: Int) {
        if (holder != null) {
            val item = items[position]
            holder.bind(item)
        }
    }

    fun createItemHolder(parent: ViewGroup?, viewType: Int): VideoCoverViewHolder {
        // Inflating with a null root means the layout_ attributes on the XML root are not applied
        // against the parent.
        val v = View.inflate(parent?.context, VideoCoverViewHolder.layoutId, null)
        return VideoCoverViewHolder(v)
    }
}
