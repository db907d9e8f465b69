package za.miratra

import java.math.BigDecimal
import za.cyvevan.DecimalValue
import za.cyvevan.TimeDeltaValue

fun Double.toDecimalValue(): DecimalValue {
    // Plain decimal text from the shortest form: 0.1 stays "0.1" and 1e7 becomes "10000000".
    return DecimalValue(BigDecimal.valueOf(this).toPlainString())
}

fun Double.toTimeDeltaValue(): TimeDeltaValue {
    return TimeDeltaValue(BigDecimal.valueOf(this).toPlainString())
}

fun Double?.orZero(): Double {
    return this ?: 0.0
}
