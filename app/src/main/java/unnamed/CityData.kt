package unnamed

import android.content.Context
import com.telbenex.main.R

/**
 * Lines split on single spaces, so a doubled space yields an empty city name.
 */
object CityData {

    /**
     * The cities of each province, in the order of R.array.provinces (R.array.cities holds one
     * space-separated line per province).
     */
    fun getCityLists(context: Context): ArrayList<ArrayList<String>> =
            context.resources.getStringArray(R.array.cities).mapTo(ArrayList()) { ArrayList(it.split(" ")) }
}
