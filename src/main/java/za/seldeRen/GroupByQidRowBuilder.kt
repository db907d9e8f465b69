/*
 * Builds a Group_1_ from the 23 row values, given either as typed arguments or as an untyped
 * vararg array. Because FunctionN's result type is covariant, this object fits the FunctionN<Any>
 * mapper that GroupByQidCursorMapper expects. Both entry points end in the same constructor call.
 */
package za.seldeRen

import kotlin.jvm.functions.FunctionN
import za.Group_1_

internal object GroupByQidRowBuilder : FunctionN<za.Group_1_>  {
  // Number of row columns passed to the vararg invoke
  override val arity: Int
    get() = 23

  /**
   * The vararg path casts each slot to its typed parameter. Non-null numeric slots go through
   * Number, so a Long or an Int works there. Nullable slots are cast directly and must already
   * hold a Double, a Long or null.
   */
  override operator fun invoke(vararg args: Any?): Group_1_ {
    // A wrong argument count fails here with IllegalArgumentException, before any cast runs.
    require(args.size == 23) {
      "Expected 23 arguments"
    }
    return invoke(args[0] as String, args[1] as String, (args[2] as Number).toDouble(), (args[3] as Number).toLong(),
      (args[4] as Number).toLong(), (args[5] as Number).toLong(), (args[6] as Number).toLong(),
      (args[7] as Number).toLong(), args[8] as String, args[9] as Double?, args[10] as Double?, args[11] as Double?,
      (args[12] as Number).toDouble(), args[13] as Double?, args[14] as String, args[15] as String?,
      args[16] as Long?, args[17] as Long?, args[18] as String, args[19] as String, (args[20] as Number).toDouble(),
      (args[21] as Number).toDouble(), args[22] as String?)
  }

  /**
   * Passes every argument to the Group_1_ constructor in the same order, so this parameter order
   * has to line up with the cursor columns and with the constructor.
   */
  public operator fun invoke(
    billingType: String,
    currency: String,
    amount: Double,
    minQuantity: Long,
    maxQuantity: Long,
    startDate: Long,
    endDate: Long,
    sequence: Long,
    name: String,
    listPrice: Double?,
    discount: Double?,
    tax: Double?,
    weight: Double,
    fee: Double?,
    qid: String,
    description: String?,
    validFrom: Long?,
    validTo: Long?,
    url: String,
    userQid: String,
    rate: Double,
    balance: Double,
    note: String?
  ) = Group_1_(
    billingType, currency, amount, minQuantity, maxQuantity, startDate, endDate, sequence, name, listPrice, discount,
    tax, weight, fee, qid, description, validFrom, validTo, url, userQid, rate, balance, note
  )
}
