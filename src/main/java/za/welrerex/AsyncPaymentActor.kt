/*
 * Checks whether a cached account may take an offline payment of the given amount, throwing
 * ActivatorException with the first failing support code.
 */
package za.welrerex

import za.renlenix.ActivatorException
import za.renlenix.SupportCode.ACCOUNT_NOT_PAYG
import za.renlenix.SupportCode.ASYNC_MULTIPLE_METERED
import za.renlenix.SupportCode.CASH_COLLECTION_LIMIT_REACHED
import za.miratra.closeEnoughTo
import za.miratra.orZero
import za.cyvevan.Account
import za.cyvevan.BillingType
import za.zalneren.Persistence

class AsyncPaymentActor(private val persistence: Persistence) {

    fun isEligibleAsync(account: Account, amount: String) {
        if (account.currency == null || !BillingType.isAsyncSupported(account.billingType, account.priceWattHour)
            || account.valueMinimum == null || account.valueDivisor == null)
            throw ActivatorException(ACCOUNT_NOT_PAYG)

        // Units without a product variant count as metered; a null unit list counts as zero.
        if ((account.embedded?.units?.items?.count { !(it.embedded?.productVariant?.isNonMetered ?: false) }).orZero() > 1) throw
        ActivatorException(
            ASYNC_MULTIPLE_METERED)
        val endingBalance = persistence.balances.calculateEndingBalance(account.currency, amount.toBigDecimal())
        val limit = persistence.session?.user?.cashCollectionLimit
        // Testing accounts and users without a limit skip this check. With limit 500 and ending
        // balance 520, any amount not close to zero throws; toBigDecimal throws on a non-numeric
        // amount.
        if (!account.isTesting &&
            (limit?.value)?.let {
                it.toBigDecimal() < endingBalance && !amount.toBigDecimal().closeEnoughTo(0)
            } == true)
            throw ActivatorException(CASH_COLLECTION_LIMIT_REACHED)
    }
}
