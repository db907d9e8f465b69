/*
 * Flattens an account into a single display model. Identity and state properties are delegated to
 * the AccountBase and AccountDynamicStateBase Impl holders built from the constructor arguments.
 * The getters derive display values on every read: a client name fallback, unit number and serial
 * lists taken from unitList, and a payment percentage.
 */
package za.cyvevan

import android.content.Context

import kotlin.math.floor

import za.Currency

class AccountElement(
    val accountCurrency: Currency?,
    val accountNumber: String?,
    accountQid: String?,
    val billingType: BillingType?,
    val clientName: String?,
    val clientPhoneNumber: String?,
    val isAsyncJobPresent: Boolean?,
    paymentDue: Iso8601Value?,
    disableWhen: Iso8601Value?,
    registrationDate: Iso8601Value?,
    registrationUuid: String?,
    state: AccountState,
    val totalPaid: Double?,
    val unitList: List<Unit>,
    private val unlockPrice: Double?
) : AccountBase by AccountBase.Impl(accountQid, registrationDate, registrationUuid),
        AccountDynamicStateBase by AccountDynamicStateBase.Impl(paymentDue, disableWhen, state) {

    val presentableName: String get() = if (clientName.isNullOrEmpty()) "-" else clientName

    val unitNumberList: List<String> get() = unitList.map { value -> value.number }

    val serialNumberList: List<String> get() = unitList.map { value -> value.serialNumber }

    /**
     * PERPETUAL billing never yields a percentage. For ENABLED, DISABLED or OVERDUE stored states
     * with both amounts known, the result is floor(100 * totalPaid / unlockPrice). For example,
     * 999 paid of 1000 gives 99, and 1200 of 1000 gives 120, since nothing caps the result. An
     * unlockPrice of 0 or less gives 100.
     */
    val paymentPercentage: Int? get() = when {
        billingType == BillingType.PERPETUAL -> null
        (state == AccountState.ENABLED
                || state == AccountState.DISABLED
                || state == AccountState.OVERDUE)
                && totalPaid != null
                && unlockPrice != null
        -> unlockPrice.takeIf { value -> value > 0 }?.let { floor(100*totalPaid/it).toInt() } ?: 100
        else -> null
    }

    /**
     * Inside AccountElement this nested name shadows kotlin.Unit, so unitList holds these unit
     * records.
     */
    class Unit(
        val number: String,
        val productName: String?,
        val serialNumber: String
    )
}
