/*
 * Immutable value pairing an account's registration and payment fields with its client's details.
 */
package za

/**
 * Only accountHasBeenUnlocked and accountState are non-null; every other property may be null.
 */
data class AccountForClientDetails(
  val imageUrl: String?,
  val accountHasBeenUnlocked: Long,
  val accountLastNumber: String?,
  val accountLastUpdated: Long?,
  val accountNumber: Long?,
  val accountPaymentDueWhen: Long?,
  val accountQid: String?,
  val accountRegistrationDate: Long?,
  val accountRegistrationUuid: String?,
  val accountState: String,
  val clientBody: String?,
  val clientName: String?,
  val clientPrimaryPhone: String?,
  val clientQid: String?,
  val clientUploadToS3BugFixed: Long?
)
