// Stands in for the kotlin-android-extensions output for layout/activity_send_video.xml: the compiler plugin
// that generates kotlinx.android.synthetic cannot run in the Maven build. One accessor per
// view the importing code uses, looked up by id.
package kotlinx.android.synthetic.main.activity_send_video

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.telbenex.main.R

val Activity.app_video_loading: ProgressBar get() = findViewById(R.id.app_video_loading)
val Activity.close: ImageView get() = findViewById(R.id.close)
val Activity.container: RelativeLayout get() = findViewById(R.id.container)
val Activity.input: TextView get() = findViewById(R.id.input)
val Activity.input_box: EditText get() = findViewById(R.id.input_box)
val Activity.pub: TextView get() = findViewById(R.id.pub)
