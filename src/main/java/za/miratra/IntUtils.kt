/*
 * Converts dp to pixels by system display density, rounding half up, and defaults null Ints.
 */
package za.miratra

import android.content.res.Resources

object IntUtils {
    fun getDpToPx(dp: Int) = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}

fun Int?.orZero() = this ?: 0

fun Int?.orOne() = this ?: 1
