/*
 * Holds one account's data as an immutable value. As a data class it gets equals, hashCode, copy
 * and componentN functions over every constructor property, and every non-nullable property must
 * be given when one is built.
 */
package za

/**
 * Properties whose names start with is or has are typed Long rather than Boolean, so code testing
 * them has to compare numbers.
 */
data class Account_1_(
    val billingType: String,
    val clientQid: String?,
    val currency: String,
    val disableWhen: Long?,
    val forwardUpgradeQid: String?,
    val groupName: String?,
    val hasBeenUnlocked: Long,
    val isBackpayRequired: Long,
    val isPostpaid: Long,
    val isTesting: Long,
    val lastNumber: String?,
    val lastUpdated: Long?,
    val latestPaymentAmount: Double,
    val latestPaymentWhen: Long,
    val links: String,
    val nominalTerm: Double?,
    val number: Long?,
    val paymentDueWhen: Long?,
    val priceClockHour: Double?,
    val priceUpfront: Double?,
    val priceWattHour: Double?,
    val qid: String?,
    val referralsRemaining: Long?,
    val registrationDate: Long?,
    val registrationUuid: String?,
    val state: String,
    val totalPaid: Double,
    val totalUnconsumedMoney: Double,
    val uiInitialPeriod: Long?,
    val uiPaymentPeriod: Long?,
    val unlockPrice: Double?,
    val upgradeQid: String?,
    val valueDivisor: Double,
    val valueMinimum: Double,
    val paymentAmountPerPeriod: Double?
)
