/*
 * One balance_1_ row: a user's currency and a nullable amount.
 */
package za

data class Balance_1_ (
  private val userQid: kotlin.String,
  public val currency: kotlin.String,
  public val amount: kotlin.Double?
)
