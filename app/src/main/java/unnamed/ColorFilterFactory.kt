package unnamed

import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter

/**
 * Color.parseColor throws IllegalArgumentException for any non-empty string it cannot parse.
 */
object ColorFilterFactory {

    /**
     * A tint of the colour given as "#rrggbb"; an empty string gives no filter.
     */
    fun createColorFilter(color: String): ColorFilter? =
            if (color.isEmpty()) null else PorterDuffColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN)
}
