/*
 * Holds one group_1_ row as an immutable value: Group_1_Queries.save takes these same 28 fields as
 * separate arguments and writes them in this order.
 */
package za

/**
 * Nullable properties accept missing values, while name, qid, url, userQid and the Long fields
 * whose names start with is must always be given.
 */
public data class Group_1_(
  public val billingType: String?,
  public val currency: String?,
  public val initialValue: Double?,
  public val isAllRegistrationCondition: Long,
  public val isAllReplacementCondition: Long,
  public val isApprovalRequired: Long,
  public val isBackpayRequired: Long,
  public val isTesting: Long,
  public val name: String,
  public val nominalTerm: Double?,
  public val paymentFrequency: Double?,
  public val downPaymentDays: Double?,
  public val numberOfInstallments: Long?,
  public val priceClockHour: Double?,
  public val priceUnlock: Double?,
  public val priceUpfront: Double?,
  public val priceWattHour: Double?,
  public val type: String?,
  public val qid: String,
  public val qualifyingAction: String?,
  public val uiInitialPeriod: Long?,
  public val uiPaymentPeriod: Long?,
  public val url: String,
  public val userQid: String,
  public val valueDivisor: Double?,
  public val valueMinimum: Double?,
  public val upgradeType: String?,
  public val isDirectSale: Long,
)
