/*
 * A sale-price form field that Gson reads and writes by the serialized names and that can be
 * passed between Android components as a Parcelable. Through FormField it supports copying with
 * new user values, rebuilding into a reduced form, and display helpers. totalTerm combines the
 * price, upfront, per-period payment and period lengths into a term shown as weeks or days.
 * displayableValue formats the inherited delegatedValue through a Currency.
 */
package za.cyvevan.registration.fields

import android.content.Context
import android.os.Parcelable
import com.privorix.agent.R
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.concurrent.TimeUnit
import kotlinx.parcelize.Parcelize
import za.Currency
import za.PhoneFormatter
import za.cyvevan.BillingType
import za.cyvevan.DecimalValue
import za.cyvevan.TimeDeltaValue

@Parcelize
data class SalePriceField(

        @SerializedName("billing_type") val billingType: BillingType? = null,

        @SerializedName("is_skipped") override val isSkipped: Boolean? = null,
        @SerializedName("is_optional") override val isOptional: Boolean? = null,
        @SerializedName("is_searchable") override val isSearchable: Boolean? = null,

        @SerializedName("attribute_qid") override val attributeQid: String? = null,
        @SerializedName("type") override val type: FormType? = null,
        @SerializedName("name") override val name: String? = null,
        @SerializedName("display_name") override val displayName: String? = null,
        @SerializedName("value") override val value: String? = null,
        @SerializedName("client_value") override val clientValue: String? = null,

        @SerializedName("payment_amount_per_period") val paymentPerPeriod: DecimalValue? = null,
        @SerializedName("price_unlock") val priceUnlock: DecimalValue? = null,
        @SerializedName("price_upfront") val priceUpfront: DecimalValue? = null,
        @SerializedName("ui_initial_value_period") val initialValuePeriod: TimeDeltaValue? = null,
        @SerializedName("ui_payment_period") val paymentPeriod: TimeDeltaValue? = null,
        @SerializedName("value_divisor") private val valueDivisor: DecimalValue? = null,
        @SerializedName("value_minimum") val valueMinimum: DecimalValue? = null,

        @Transient override val prospectValue: String? = null,
        @Transient override val transientValue: String? = null,
        @Transient override val valueId: Int? = null) : FormField, Parcelable {

    // Returns an empty string when no Context is given, so callers always receive a non-null
    // title.
    override fun shortTitle(context: Context?) = context?.getString(R.string.sale_price) ?: ""

    // Only the five user-facing values change; billing type, pricing and period fields are carried
    // over unchanged by copy.
    override fun delegatedCopy(clientValue: String?,
                               isSkipped: Boolean?,
                               prospectValue: String?,
                               transientValue: String?,
                               value: String?) = copy(isSkipped = isSkipped,
            value = value, clientValue = clientValue, prospectValue = prospectValue, transientValue = transientValue)

    override fun rebuild(gson: Gson): FormField {
        // isSkipped stays only when true, with false becoming null, and the display and pricing
        // fields are nulled. billingType, valueDivisor, valueMinimum, attributeQid, type and name
        // are kept.
        return copy(value = delegatedValue, isSkipped = isSkipped.takeIf { it == true },
                isOptional = null, isSearchable = null, displayName = null, clientValue = null, paymentPerPeriod = null,
                priceUnlock = null, priceUpfront = null, initialValuePeriod = null, paymentPeriod = null)
    }

    // Returns null unless all five price and period values are present.
    fun totalTerm(context: Context): String? {
        val unlockValue = priceUnlock?.asBigDecimal
        val upfrontValue = priceUpfront?.asBigDecimal
        val secondaryPrice = paymentPerPeriod?.asBigDecimal
        val periodDeltaValue = paymentPeriod?.asBigDecimal
        val initialDeltaValue = initialValuePeriod?.asBigDecimal

        if (null == unlockValue || null == upfrontValue || null == secondaryPrice || null == periodDeltaValue || null == initialDeltaValue) {
            return null
        }

        // A non-positive per-period payment is replaced by 0.01 to avoid dividing by zero
        val ignoreZeroSecondaryPriceWithNumericOne =
                if (secondaryPrice > BigDecimal.ZERO) secondaryPrice else BigDecimal(0.01)
        // divide keeps the scale of the difference, so with scale 0 a difference of 900 over a
        // payment of 40 gives 22.5, which HALF_EVEN rounds to 22 periods.
        val totalUpfront = (unlockValue - upfrontValue).divide(ignoreZeroSecondaryPriceWithNumericOne, RoundingMode.HALF_EVEN)
        val fullTermWithoutInitialDelta = totalUpfront * periodDeltaValue
        val fullTerm = initialDeltaValue + fullTermWithoutInitialDelta
        // Whatever fraction of a day remains after the conversion is dropped by toInt.
        val totalDays = TimeDeltaValue(fullTerm.toPlainString()).toUnit(TimeUnit.DAYS).toInt()

        // Multiples of seven, including zero, are shown as weeks, so 28 days becomes a quantity of
        // 4 in the weeks plural.
        return if (totalDays % 7 == 0) {
            context.resources.getQuantityString(R.plurals.weeks, totalDays / 7, totalDays / 7)
        } else {
            context.resources.getQuantityString(R.plurals.days, totalDays, totalDays)
        }
    }

    // Falls back to "-" when currency is null or its format yields null.
    fun displayableValue(currency: Currency?): String = currency?.format(delegatedValue) ?: "-"
}
