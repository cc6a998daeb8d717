/*
 * Shows one VideoViewHolder row per entry in videos. Callers change the public list and must
 * notify the adapter themselves.
 */
package unnamed

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.telbenex.main.common.dtos.Video
import java.util.ArrayList

class VideoListAdapter : RecyclerView.Adapter<VideoViewHolder>() {

    val videos = ArrayList<Video>()

    override fun onBindViewHolder(holder: VideoViewHolder?, position: Int) {
        if (holder != null) {
            // Indexing is in range only while videos matches the size last reported through
            // getItemCount.
            val video = videos[position]
            holder.bind(video)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): VideoViewHolder {
        val view = View.inflate(parent?.context, VideoViewHolder.getLayoutId(), null)
        return VideoViewHolder(view)
    }

    override fun getItemCount(): Int {
        return videos.size
    }
}
