// Stands in for the kotlin-android-extensions output for layout/fragment_video_chat.xml: the compiler plugin
// that generates kotlinx.android.synthetic cannot run in the Maven build. One accessor per
// view the importing code uses, looked up by id in the fragment's view.
package kotlinx.android.synthetic.main.fragment_video_chat

import android.support.v4.app.Fragment
import com.telbenex.main.R
import com.telbenex.main.common.views.BaseRecyclerView
import com.telbenex.main.common.views.BaseRefreshLayout

/**
 * Throws when the fragment has no view; the plugin's accessor gives null instead.
 */
val Fragment.recycler_view: BaseRecyclerView get() = view!!.findViewById(R.id.recycler_view)
val Fragment.refresh_layout: BaseRefreshLayout get() = view!!.findViewById(R.id.refresh_layout)
