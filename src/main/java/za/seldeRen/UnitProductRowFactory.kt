/*
 * Builds a UnitProduct from 24 untyped arguments given in column order, which is the order
 * UnitProductCursorMapper passes them in.
 */
package za.seldeRen

import kotlin.jvm.functions.FunctionN
import za.UnitProduct

internal object UnitProductRowFactory : FunctionN<UnitProduct> {
  /**
   * Tells FunctionN callers how many arguments invoke expects.
   */
  override val arity: Int = 24

  override operator fun invoke(vararg values: Any?): UnitProduct {
    // A wrong argument count fails here with IllegalArgumentException, before any cast is tried.
    require(values.size == 24) { "Expected 24 arguments" }
    // Each cast fails on a wrong type. Indexes 5, 12, 15, 18 and 21 also fail on null. Indexes 7
    // and 19 accept any Number, so an Int 5 becomes 5L.
    return UnitProduct(
      values[0] as String?,
      values[1] as String?,
      values[2] as String?,
      values[3] as String?,
      values[4] as String?,
      values[5] as String,
      values[6] as Long?,
      (values[7] as Number).toLong(),
      values[8] as Long?,
      values[9] as String?,
      values[10] as Long?,
      values[11] as String?,
      values[12] as String,
      values[13] as String?,
      values[14] as String?,
      values[15] as String,
      values[16] as String?,
      values[17] as String?,
      values[18] as String,
      (values[19] as Number).toLong(),
      values[20] as String?,
      values[21] as String,
      values[22] as String?,
      values[23] as String?
    )
  }
}
