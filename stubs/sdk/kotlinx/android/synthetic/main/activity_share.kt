// Stands in for the kotlin-android-extensions output for layout/activity_share.xml: the compiler plugin
// that generates kotlinx.android.synthetic cannot run in the Maven build. One accessor per
// view the importing code uses, looked up by id.
package kotlinx.android.synthetic.main.activity_share

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.telbenex.main.R

val Activity.back: ImageView get() = findViewById(R.id.back)
val Activity.code: TextView get() = findViewById(R.id.code)
val Activity.copy: TextView get() = findViewById(R.id.copy)
val Activity.description: TextView get() = findViewById(R.id.description)
val Activity.income: TextView get() = findViewById(R.id.income)
val Activity.income_layout: LinearLayout get() = findViewById(R.id.income_layout)
val Activity.invite_user_num: TextView get() = findViewById(R.id.invite_user_num)
val Activity.share: TextView get() = findViewById(R.id.share)
val Activity.withdraw: TextView get() = findViewById(R.id.withdraw)
