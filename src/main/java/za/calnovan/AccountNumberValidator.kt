package za.calnovan

import android.content.Context
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import za.RequestMaker
import za.cyvevan.Account
import za.zalneren.Persistence

/**
 * Checks a typed account (unit) number: the account is looked up in the portfolio first, and on the
 * server when the portfolio does not hold it or may be stale.
 */
class AccountNumberValidator(
    private val context: Context,
    private val persistence: Persistence,
    private val requestMaker: RequestMaker,
) {
    enum class Result { PASS, FAIL, NOT_FOUND }

    /**
     * PASS when the account exists and [isAcceptable] holds for it, FAIL when it does not hold,
     * NOT_FOUND when no account has the number. With [isLocalEnough] an account found in the
     * portfolio is not asked of the server again.
     */
    fun checkAccountNumber(accountNumber: String, isAcceptable: (Account?) -> Boolean, isLocalEnough: Boolean): Observable<Result> =
        Single.defer {
            val local = persistence.getAccountByUnitNumber(accountNumber)
            if (local != null && isLocalEnough) {
                Single.just(listOf(local))
            } else {
                requestMaker.getAllPages<Account>("accounts", Account::class.java, mapOf("unit_number" to accountNumber))
            }
        }.map { accounts ->
            val account = accounts.firstOrNull() ?: return@map Result.NOT_FOUND
            if (isAcceptable(account)) Result.PASS else Result.FAIL
        }.toObservable()
}
