// Stands in for the kotlin-android-extensions output for layout/activity_edit_setting.xml: the compiler plugin
// that generates kotlinx.android.synthetic cannot run in the Maven build. One accessor per
// view the importing code uses, looked up by id.
package kotlinx.android.synthetic.main.activity_edit_setting

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.widget.LinearLayout
import android.widget.TextView
import com.telbenex.main.R
import com.telbenex.main.common.views.CommonHeaderView
import com.telbenex.main.setting.views.EditTabView

/**
 * Each access runs findViewById again, while the plugin's accessors cache the view.
 */
val Activity.header: CommonHeaderView get() = findViewById(R.id.header)
val Activity.image_list: RecyclerView get() = findViewById(R.id.image_list)
val Activity.name_tab: EditTabView get() = findViewById(R.id.name_tab)
val Activity.birth_day_tab: EditTabView get() = findViewById(R.id.birth_day_tab)
val Activity.profession_tab: EditTabView get() = findViewById(R.id.profession_tab)
val Activity.hometown_tab: EditTabView get() = findViewById(R.id.hometown_tab)
val Activity.residence_tab: EditTabView get() = findViewById(R.id.residence_tab)
val Activity.description_tab: EditTabView get() = findViewById(R.id.description_tab)
val Activity.tags_tab: LinearLayout get() = findViewById(R.id.tags_tab)
val Activity.tab_1: TextView get() = findViewById(R.id.tab_1)
val Activity.tab_2: TextView get() = findViewById(R.id.tab_2)
val Activity.tab_3: TextView get() = findViewById(R.id.tab_3)
