/*
 * Sales row joining account and product columns; only accountState and unitNumber are non-null.
 */
package za

data class SalesElement(
    val accountPaymentDueWhen: Long?,
    val accountQid: String?,
    val accountRegistrationDate: Long?,
    val accountRegistrationUuid: String?,
    val accountState: String,
    val productImage: String?,
    val productName: String?,
    private val unitNumber: String
)
