/*
 * Derives an account's effective state and due-date label from a stored state and two optional
 * dates, with Impl holding those values for delegation. computedState adjusts the stored state
 * against a clock value in milliseconds, absoluteDaysFromDue counts days to the relevant date, and
 * computeDueDate combines both into a localized string. Callers pass the current time in, so
 * results can be reproduced for any moment.
 */
package za.cyvevan

import android.content.Context

import com.privorix.agent.R

import kotlin.math.max

import org.joda.time.DateTime

import za.calnovan.DateUtils

interface AccountDynamicStateBase{

    val state: AccountState
    val paymentDue: Iso8601Value?
    val disableWhen: Iso8601Value?


    fun computedState(currentDate: Long): AccountState =
            when {
                // An ENABLED account whose payment due time is earlier than currentDate is
                // reported as DISABLED. Every other combination, including a null due date,
                // returns the stored state unchanged.
                paymentDue?.value != null
                        && state == AccountState.ENABLED
                        && paymentDue!!.asMillis < currentDate
                -> AccountState.DISABLED

                else -> state
            }

    //use disableWhen if available,
    //otherwise fall back to the payment due date
    fun absoluteDaysFromDue(currentDate: Long): Int =
            DateUtils.daysBetween(DateTime(currentDate), disableWhen?.value ?: paymentDue?.value)

    fun computeDueDate(context: Context, currentDate: Long): String {
        val days: Int = max(absoluteDaysFromDue(currentDate), 1)
        val currentState: AccountState = computedState(currentDate)
        // This checks the stored state, not the computed one, so UNLOCKED always shows the
        // finished text whatever the dates say. Otherwise, computed ENABLED gives "days left" and
        // any other computed state gives "days late". Because of the clamp above, a day count of 0
        // from DateUtils is shown as 1.
        if (state == AccountState.UNLOCKED) return context.getString(R.string.account_state_finished)
        return if (currentState == AccountState.ENABLED) context.resources.getString(R.string.days_left, days) else context.resources.getString(R.string.days_late, days)
    }

    open class Impl(
            override val paymentDue: Iso8601Value? = null,
            override val disableWhen: Iso8601Value? = null,
            override val state: AccountState = AccountState.UNKNOWN
    ) : AccountDynamicStateBase
}
