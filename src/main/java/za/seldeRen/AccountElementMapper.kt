/*
 * Builds an AccountElement from sixteen positional values, copying each argument into the
 * constructor field of the same name unchanged. As a Function16 object with the same parameter
 * types as AccountElementCursorMapper's lambda, it can be passed there so each cursor row becomes
 * an AccountElement.
 */
package za.seldeRen

import kotlin.jvm.functions.Function16
import za.AccountElement

/**
 * Argument order must stay in step with the cursor mapper's column order, because the values are
 * positional and several neighbours share a type.
 */
object AccountElementMapper : Function16<String, String, Long, Long?, String?, Long?, String?, String, Double, Double?, String?, String?, String?, String, String?, Boolean, AccountElement> {
	override fun invoke(
		accountBillingType: String,
		accountCurrency: String,
		accountId: Long,
		accountGroupId: Long?,
		accountReference: String?,
		accountLimit: Long?,
		accountTitle: String?,
		accountState: String,
		accountBalance: Double,
		accountCreditLimit: Double?,
		accountCode: String?,
		accountCategory: String?,
		accountSubtype: String?,
		unitNumber: String,
		accountComment: String?,
		accountActive: Boolean,
	): AccountElement = AccountElement(
		accountBillingType = accountBillingType,
		accountCurrency = accountCurrency,
		accountId = accountId,
		accountGroupId = accountGroupId,
		accountReference = accountReference,
		accountLimit = accountLimit,
		accountTitle = accountTitle,
		accountState = accountState,
		accountBalance = accountBalance,
		accountCreditLimit = accountCreditLimit,
		accountCode = accountCode,
		accountCategory = accountCategory,
		accountSubtype = accountSubtype,
		unitNumber = unitNumber,
		accountComment = accountComment,
		accountActive = accountActive,
	)
}
