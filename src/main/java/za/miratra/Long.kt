/*
 * Long helpers: ISO-8601 wrapping, null-to-zero, and testing whether a millisecond timestamp is
 * over thirty days old.
 */
package za.miratra

import java.util.concurrent.TimeUnit
import za.cyvevan.Iso8601Value

fun Long.toIso8601(): Iso8601Value {
    return Iso8601Value(this)
}

fun Long?.orZero(): Long {
    return this ?: 0L
}

fun Long.isMoreThanMonthAgo() =
    System.currentTimeMillis() - this > TimeUnit.DAYS.toMillis(30)
