/*
 * Immutable row joining account and client fields; only accountHasBeenUnlocked and accountState
 * are required, and every other field may be null.
 */
package za

data class PortfolioClient (
    val accountHasBeenUnlocked: Long,
    val accountLastNumber: String?,
    val accountNumber: Long?,
    val accountPaymentDueWhen: Long?,
    val accountQid: String?,
    val accountRegistrationUuid: String?,
    val accountState: String,
    val clientName: String?,
    val clientPrimaryPhone: String?,
    val clientQid: String?,
    val unitNumber: String?
)
