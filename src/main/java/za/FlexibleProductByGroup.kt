/*
 * Holds one query result row pairing a product with one of its variants, plus price, down payment
 * and count bounds.
 */
package za

data class FlexibleProductByGroup(
  val productQid: String,
  val imageUrl: String?,
  val productName: String?,
  val downPaymentAmount: Double,
  val price: Double,
  val count: Long?,
  val minimum: Long,
  val maximum: Long,
  val syncProtocolList: String?,
  val isMeteredSmartPhone: Long,
  val variantName: String?,
  val variantQid: String,
  val variantType: String?
)
