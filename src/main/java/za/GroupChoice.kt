/*
 * Holds one group row with billing, approval and test fields, its product names and its metered
 * product count.
 */
package za

data class GroupChoice(
  val groupBillingType: String?,
  val groupIsApproval: Long,
  val groupIsTest: Long,
  val groupName: String,
  val groupPriceWattHour: Double?,
  val groupQid: String,
  val groupQualifyingAction: String?,
  val groupUrl: String,
  val productNames: String?,
  val meteredProductCount: Long,
  val type: String?
)
