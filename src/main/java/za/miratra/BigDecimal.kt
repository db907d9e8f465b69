/*
 * BigDecimal helpers that round to ten places or down to an integer, compare with an Int, and
 * default nulls to zero or one.
 */
package za.miratra

import java.math.BigDecimal
import java.math.RoundingMode

fun BigDecimal.closeEnoughTo(value: Int): Boolean {
    // Both sides carry scale 10, so equals compares values only: 2.00000000004 rounds to
    // 2.0000000000 and matches 2.
    return normalize() == BigDecimal(value).setScale(10)
}

fun BigDecimal.normalize(): BigDecimal {
    return setScale(10, RoundingMode.HALF_EVEN)
}

fun BigDecimal.floor(): BigDecimal {
    return setScale(0, RoundingMode.FLOOR)
}

fun BigDecimal?.orZero(): BigDecimal {
    return this ?: BigDecimal(0.0)
}

fun BigDecimal?.orOne(): BigDecimal {
    return this ?: BigDecimal(1.0)
}
