package za.miratra

import za.cyvevan.DecimalValue
import za.cyvevan.TimeDeltaValue

fun Double.toDecimalValue(): DecimalValue {
    // Built from toString(), so 0.1 stays "0.1" and 1e7 becomes "1.0E7".
    return DecimalValue(toString())
}

fun Double.toTimeDeltaValue(): TimeDeltaValue {
    return TimeDeltaValue(toString())
}

fun Double?.orZero(): Double {
    return this ?: 0.0
}
