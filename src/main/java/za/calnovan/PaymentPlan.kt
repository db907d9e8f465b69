/*
 * Turns payment-plan figures into localized text: term lengths in days, price per period, and
 * amount-per-period labels. Durations arrive as seconds and are read back in days before the days
 * plural resource formats them. Price per period is computed in double arithmetic and returned as
 * a three-decimal BigDecimal.
 */
package za.calnovan

import android.content.Context
import com.privorix.agent.R
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.concurrent.TimeUnit
import za.Currency
import za.miratra.orZero
import za.miratra.orZero
import za.cyvevan.BillingType
import za.cyvevan.DecimalValue
import za.cyvevan.FormCollectionContext
import za.cyvevan.TimeDeltaValue

object PaymentPlan {

    fun nominalTermString(
        context: Context,
        initialPeriodInSeconds: BigDecimal,
        paymentPeriodInSeconds: BigDecimal,
        priceUnlock: BigDecimal,
        priceUpfront: BigDecimal,
        paymentPerPeriod: BigDecimal
    ): String {
        // A zero or negative installment is replaced by one hundredth, so the division below
        // always has a positive divisor.
        val minPayment = when {
            paymentPerPeriod > BigDecimal.ZERO -> paymentPerPeriod
            else -> BigDecimal(0.01)
        }
        val initialPeriodDays = TimeDeltaValue(initialPeriodInSeconds.toPlainString()).toUnit(TimeUnit.DAYS)
        val paymentPeriodDays = TimeDeltaValue(paymentPeriodInSeconds.toPlainString()).toUnit(TimeUnit.DAYS).toInt()
        // The first installment is taken out before the remaining payments are counted. Unlock
        // 100, upfront 10 and installment 20 leave 70, which rounds up to 4 payments. A count
        // beyond Int range throws from intValueExact.
        val remainingBalance = priceUnlock - priceUpfront - minPayment
        val numberOfPayments = remainingBalance
            .divide(minPayment, 0, RoundingMode.CEILING)
            .intValueExact()
        // The payment count times the whole period days is turned back into seconds and read in
        // days, so four 7-day periods add 28 days.
        val paymentDurationSec = TimeDeltaValue((numberOfPayments * paymentPeriodDays * 86400).toString())
            .toUnit(TimeUnit.DAYS)
        val nominalTerm = (initialPeriodDays + paymentDurationSec).toInt()

        return getFormattedNominalTerm(context, nominalTerm)
    }

    fun nominalTermForFlexibleProduct(
        context: Context,
        downPaymentDaysInSeconds: BigDecimal,
        paymentFrequencyInSeconds: BigDecimal,
        numberOfPaymentPeriods: Int
    ): String {
        val initialPeriodDays = TimeDeltaValue(downPaymentDaysInSeconds.toPlainString()).toUnit(TimeUnit.DAYS)
        val paymentPeriodDays = TimeDeltaValue(paymentFrequencyInSeconds.toPlainString()).toUnit(TimeUnit.DAYS)
        // The last period is not counted in full: a 30-day down payment, a 7-day frequency and 10
        // periods give 30 + 70 - 7 = 93 days.
        val endOfPeriodOfUse = (initialPeriodDays + (paymentPeriodDays * numberOfPaymentPeriods) - paymentPeriodDays)
            .toInt()
        return getFormattedNominalTerm(context, endOfPeriodOfUse)
    }

    fun nominalTermString(context: Context, nominalTerm: TimeDeltaValue?): String {
        return nominalTerm?.let {
            val days = it.toUnit(TimeUnit.DAYS).toInt()
            getFormattedNominalTerm(context, days)
        } ?: ""
    }

    private fun getFormattedNominalTerm(context: Context, nominalTermInDays: Int): String {
        // The day count serves as both the plural quantity and the format argument.
        return context.resources.getQuantityString(
            R.plurals.days,
            nominalTermInDays,
            nominalTermInDays
        )
    }

    fun getPricePerPeriod(
        type: BillingType?,
        monthly: DecimalValue?,
        minutes: Int?,
        minutesPerDay: DecimalValue?,
        minutesPerAmountPerDay: DecimalValue?
    ): BigDecimal? {

        // MONTHLY takes the monthly value as is. Other types need minutes and prefer the per-day
        // rate over the per-amount-per-day rate; either rate is multiplied by 24 and by the
        // minutes, so 0.5 * 24 * 10 = 120.
        val monthlyRate = when (type) {
            BillingType.MONTHLY -> monthly?.asDouble
            else -> {
                when {
                    minutes != null && BillingType.isValidRate(minutesPerDay) -> {
                        val dailyAmount = minutesPerDay?.asDouble.orZero()
                        dailyAmount * 24 * minutes
                    }
                    minutes != null && BillingType.isValidRate(minutesPerAmountPerDay) -> {
                        val dailyAmount = minutesPerAmountPerDay?.asDouble.orZero()
                        dailyAmount * 24 * minutes
                    }
                    else -> null
                }
            }
        }

        // The Double goes through its string form, and HALF_EVEN then rounds it to three places,
        // so 120.0 becomes 120.000.
        return monthlyRate?.let { BigDecimal(it.toString()).setScale(3, RoundingMode.HALF_EVEN) }
    }

    fun getPricingScheduleString(
        nullableContext: Context?,
        collectionContext: FormCollectionContext?,
        nullableCurrency: Currency?,
        billingType: BillingType?,
        monthly: DecimalValue?,
        minutesPerMonth: TimeDeltaValue?,
        isNotFinancing: Boolean
    ): String {
        val daysString = minutesPerMonth?.toUnit(TimeUnit.DAYS)?.toInt().orZero()
        val monthlyString = nullableCurrency?.format(monthly)

        val paymentTypeString = when (billingType) {
            BillingType.MONTHLY -> nullableContext?.getString(R.string.one_month)
            else -> nullableContext?.resources?.getQuantityString(R.plurals.days, daysString, daysString)
        }
        // A missing context or currency leaves its part empty, but both separating spaces remain.
        return "${monthlyString.orEmpty()} ${getDivider(isNotFinancing)} ${paymentTypeString.orEmpty()}"
    }

    fun getFormatedValueDaysString(context: Context, valueString: String, days: Int?, isNotFinancing: Boolean): String {
        // When days is null, the value is followed by a single trailing space.
        val daysString = days?.let { "${getDivider(isNotFinancing)} ${context.resources.getQuantityString(
            R.plurals.days, it, it)}"} ?: ""

        return "$valueString $daysString"
    }

    private fun getDivider(isNotFinancing: Boolean): String {
        return if (isNotFinancing) "|" else "/"
    }
}
