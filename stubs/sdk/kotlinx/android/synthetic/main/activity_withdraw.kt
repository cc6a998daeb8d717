// Stands in for the kotlin-android-extensions output for layout/activity_withdraw.xml: the compiler plugin
// that generates kotlinx.android.synthetic cannot run in the Maven build. One accessor per
// view the importing code uses, looked up by id.
package kotlinx.android.synthetic.main.activity_withdraw

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import com.telbenex.main.R

val Activity.account_view: TextView get() = findViewById(R.id.account_view)
val Activity.balance_view: EditText get() = findViewById(R.id.balance_view)
val Activity.confirm: TextView get() = findViewById(R.id.confirm)
