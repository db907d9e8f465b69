package za.sollelor

import java.math.BigDecimal
import java.math.MathContext
import java.util.concurrent.TimeUnit
import org.joda.time.DateTime
import za.cyvevan.Account
import za.cyvevan.AccountState
import za.cyvevan.BillingType
import za.cyvevan.DecimalValue
import za.cyvevan.Iso8601Value

/**
 * Turns money paid on a pay-as-you-go account into time of use at the account's clock-hour price,
 * as the server would, so that an offline payment or registration can credit the unit at once.
 */
class PaygClockHourMoneyConsumer {

    /**
     * The account after [amount] was paid at [time], of which [value] buys time: the credit runs on
     * from the later of the due time and [time], and the account is disabled when it is next due.
     * Once the total paid reaches the unlock price the account is unlocked; a disabled account whose
     * due time the payment moves past [time] is enabled. Without a clock-hour price no time is added.
     */
    fun recordDownPayment(account: Account, value: BigDecimal, amount: BigDecimal, time: DateTime): Account {
        val from = maxOf(account.paymentDueWhen?.asMillis ?: time.millis, time.millis)
        val credit = if (BillingType.isValidRate(account.priceClockHour)) {
            value.divide(account.priceClockHour!!.asBigDecimal, MathContext.DECIMAL64)
                .multiply(BigDecimal(TimeUnit.HOURS.toMillis(1))).toLong()
        } else 0L
        val totalPaid = (account.totalPaid?.asBigDecimal ?: BigDecimal.ZERO) + amount
        val unlocked = account.unlockPrice?.let { totalPaid >= it.asBigDecimal } == true
        return account.copy(
            paymentDueWhen = Iso8601Value(from + credit),
            disableWhen = if (unlocked) null else Iso8601Value(from + credit),
            totalPaid = DecimalValue(totalPaid.toPlainString()),
            latestPaymentAmount = DecimalValue(amount.toPlainString()),
            latestPaymentWhen = Iso8601Value(time),
            state = if (unlocked) AccountState.UNLOCKED
                else if (account.state == AccountState.DISABLED && from + credit > time.millis) AccountState.ENABLED else account.state,
        )
    }
}
