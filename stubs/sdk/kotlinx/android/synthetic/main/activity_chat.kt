// Stands in for the kotlin-android-extensions output for layout/activity_chat.xml: the compiler plugin
// that generates kotlinx.android.synthetic cannot run in the Maven build. One accessor per
// view the importing code uses, looked up by id.
package kotlinx.android.synthetic.main.activity_chat

import android.app.Activity
import android.support.v7.widget.RecyclerView
import com.telbenex.main.R

val Activity.recycler_view: RecyclerView get() = findViewById(R.id.recycler_view)
