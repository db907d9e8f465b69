/*
 * Immutable value grouping one account's billing, payment, registration, client and product
 * fields.
 */
package za

/**
 * Only billing type, currency, state, number, total paid, unit number and async-job flag are
 * non-null.
 */
data class AccountElement(
  val accountBillingType: String,
  val accountCurrency: String,
  val accountDisableWhen: Long?,
  val accountNumber: Long,
  val accountPaymentDueWhen: Long?,
  val accountQid: String?,
  val accountRegistrationDate: Long?,
  val accountRegistrationUuid: String?,
  val accountState: String,
  val accountTotalPaid: Double,
  val accountUnlockPrice: Double?,
  val clientName: String?,
  val clientPrimaryPhone: String?,
  val productName: String?,
  val unitNumber: String,
  val serialNumber: String?,
  val isAsyncJobPresent: Boolean
)
