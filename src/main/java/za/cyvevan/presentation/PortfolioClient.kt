/*
 * Carries one client's portfolio summary: name, phone, identifiers and a nullable list of
 * accounts.
 */
package za.cyvevan.presentation

import android.content.Context
import za.cyvevan.AccountDynamicStateBase
import za.cyvevan.AccountState
import za.cyvevan.Iso8601Value

class PortfolioClient(
    val accountList: List<Account>?,
    val clientName: String?,
    val clientPhone: String?,
    val clientQid: String?,
    val registrationUuid: String?
) {

    /**
     * The AccountDynamicStateBase members are delegated to an Impl built once from this account's
     * paymentDue and state, so they reflect those constructor values; the number fields stay
     * private and reach callers only through getPresentableNumber.
     */
    class Account(
        override val state: AccountState,
        private val lastNumber: String?,
        private val number: Int?,
        override val paymentDue: Iso8601Value?,
        val unitNumbers: List<@JvmSuppressWildcards String>?
    ) : AccountDynamicStateBase by AccountDynamicStateBase.Impl(paymentDue, state = state) {

        /**
         * Formatting is shared with za.cyvevan.Account, so both classes present numbers alike.
         * Context may be null.
         */
        fun getPresentableNumber(context: Context?): String {
            return za.cyvevan.Account.getPresentableNumber(context, number, lastNumber)
        }
    }
}
