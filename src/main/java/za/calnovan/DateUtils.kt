package za.calnovan

import kotlin.math.abs
import org.joda.time.DateTime

object DateUtils {

    // calculates # of days between date1 and date2
    fun daysBetween(date1: DateTime?, date2: DateTime?): Int {
        // A null on either side gives 0; partial days truncate, so 36 hours apart gives 1.
        return if (date1 == null || date2 == null)
            0
        else
            abs(date2.millis - date1.millis).toDouble().div(1000 * 60 * 60 * 24).toInt()
    }
}
