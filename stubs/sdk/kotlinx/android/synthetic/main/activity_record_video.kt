// Stands in for the kotlin-android-extensions output for layout/activity_record_video.xml: the compiler plugin
// that generates kotlinx.android.synthetic cannot run in the Maven build. One accessor per
// view the importing code uses, looked up by id.
package kotlinx.android.synthetic.main.activity_record_video

import android.app.Activity
import android.view.SurfaceView
import android.widget.ImageView
import com.telbenex.main.R
import com.telbenex.main.common.views.CircleProgressView

val Activity.close: ImageView get() = findViewById(R.id.close)
val Activity.record_btn: CircleProgressView get() = findViewById(R.id.record_btn)
val Activity.surface_view: SurfaceView get() = findViewById(R.id.surface_view)
val Activity.switch_camera: ImageView get() = findViewById(R.id.switch_camera)
