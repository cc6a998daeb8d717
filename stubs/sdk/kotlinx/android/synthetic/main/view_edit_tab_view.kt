// Stands in for the kotlin-android-extensions output for layout/view_edit_tab.xml: the compiler plugin
// that generates kotlinx.android.synthetic cannot run in the Maven build. One accessor per
// view the importing code uses, looked up by id.
package kotlinx.android.synthetic.main.view_edit_tab.view

import android.view.View
import android.widget.TextView
import com.telbenex.main.R

val View.tab_content: TextView get() = findViewById(R.id.tab_content)
val View.tab_name: TextView get() = findViewById(R.id.tab_name)
