package za.calnovan

import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import za.Currency
import za.cyvevan.BillingType
import za.cyvevan.DecimalValue
import za.cyvevan.TimeDeltaValue

@RunWith(RobolectricTestRunner::class)
class PaymentPlanTest {
    private val context get() = RuntimeEnvironment.getApplication()
    private val day = BigDecimal(86400)

    @Test fun theNominalTermIsTheInitialPeriodPlusWholePaymentPeriods() {
        // 100 to unlock, 20 upfront and a first payment of 10 leave 70: seven more payments of 30 days after 30.
        assertEquals("240 days", PaymentPlan.nominalTermString(context, day * BigDecimal(30), day * BigDecimal(30), BigDecimal(100), BigDecimal(20), BigDecimal(10)))
        // A part payment counts as a whole one: 50 left at 30 a payment is two payments.
        assertEquals("61 days", PaymentPlan.nominalTermString(context, day, day * BigDecimal(30), BigDecimal(100), BigDecimal(20), BigDecimal(30)))
        // A flexible product's last period is not counted: 7 days down, then weekly for 4 periods.
        assertEquals("28 days", PaymentPlan.nominalTermForFlexibleProduct(context, day * BigDecimal(7), day * BigDecimal(7), 4))
        assertEquals("1 day", PaymentPlan.nominalTermString(context, TimeDeltaValue("86400")))
        assertEquals("", PaymentPlan.nominalTermString(context, null))
    }

    @Test fun thePricePerPeriodIsMonthlyOrADailyRateOverThePeriod() {
        assertEquals(BigDecimal("900.500"), PaymentPlan.getPricePerPeriod(BillingType.MONTHLY, DecimalValue("900.5"), 1, DecimalValue("1"), null))
        assertEquals(BigDecimal("210.000"), PaymentPlan.getPricePerPeriod(BillingType.PAYG, null, 7, DecimalValue("1.25"), DecimalValue("2")))
        assertEquals(BigDecimal("48.000"), PaymentPlan.getPricePerPeriod(BillingType.PAYG, null, 1, DecimalValue("0"), DecimalValue("2")))
        assertNull(PaymentPlan.getPricePerPeriod(BillingType.PAYG, null, null, DecimalValue("1.25"), null))
    }

    @Test fun theScheduleReadsAmountDividerAndPeriod() {
        assertEquals("KES 30 / 1 day", PaymentPlan.getPricingScheduleString(context, null, Currency.KES, BillingType.PAYG, DecimalValue("30"), TimeDeltaValue("86400"), false))
        assertEquals("KES 900 | 1 month", PaymentPlan.getPricingScheduleString(context, null, Currency.KES, BillingType.MONTHLY, DecimalValue("900"), null, true))
    }
}
