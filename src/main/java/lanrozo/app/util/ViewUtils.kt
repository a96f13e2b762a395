/*
 * Converts dp to pixels with the system display density, rounded to the nearest pixel.
 */
package lanrozo.app.util

import android.content.res.Resources
import kotlin.math.roundToInt

object ViewUtils {

    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()
}
