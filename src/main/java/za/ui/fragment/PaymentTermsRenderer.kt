/*
 * Builds the label and value rows of a payment-terms card and puts them on an AccordionCardView.
 * Each row builder checks the billing type, the direct-sales flag and which prices are present. It
 * formats amounts with the currency and periods with day plurals, then returns a PairedText, or
 * null so that listOfNotNull drops the row. The three renderPaymentTerms overloads pick their data
 * from a SalePriceField, a Group optionally overridden with trade-in account values, or a
 * FlexibleProductField with prospect data. Each hands the rows to setInfo. Implementations supply
 * only the context, the text direction and the footer text maker, and Impl simply holds these
 * three.
 */
package za.ui.fragment

import android.content.Context
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.privorix.agent.R
import com.google.gson.Gson
import extensions.orFalse
import java.math.BigDecimal
import java.util.EnumSet
import java.util.concurrent.TimeUnit
import za.Currency
import za.miratra.orZero
import za.miratra.orZero
import za.cyvevan.BillingType
import za.cyvevan.FormCollectionContext
import za.cyvevan.TimeDeltaValue
import za.cyvevan.registration.BillingProperties
import za.cyvevan.registration.FlexibleBillingProperties
import za.cyvevan.registration.Group
import za.cyvevan.registration.Prospect
import za.cyvevan.registration.UnitSelection
import za.cyvevan.registration.fields.FlexibleProductField
import za.cyvevan.registration.fields.SalePriceField
import za.cyvevan.registration.fields.TradeInUnitSelectionField
import za.ui.FragmentCreationContext
import za.ui.card.AccordionCardView
import za.ui.card.PairedText
import za.calnovan.PaymentPlan

/**
 * Every method is a default implementation, so an implementer only has to provide context,
 * isRightToLeft and spannableStringBuilderMaker.
 */
interface PaymentTermsRenderer {

    /**
     * Turns the finished rollover footer string into the CharSequence passed to setInfo as
     * decorateFooter; only getOutstandingBalancePaymentRolloverMessage calls it.
     */
    val spannableStringBuilderMaker: (text: String) -> CharSequence
    /**
     * Separates an amount from its period in values such as "amount / 30 days"; right-to-left
     * layouts get a vertical bar instead of a slash.
     */
    val divider: String
        get() = if (isRightToLeft) {
            "|"
        } else {
            "/"
        }

    /**
     * Every string, plural and colour in these methods is resolved through this context, including
     * theme-aware colours from ResourcesCompat.
     */
    val context: Context
    /**
     * Selects the divider and is also passed to the PaymentPlan formatters in the flexible-product
     * renderer.
     */
    val isRightToLeft: Boolean

    /**
     * Branches are tried in order. The first needs a currency, an upfront price and an initial
     * period, and the group must not be direct sales; it shows the amount with a day count.
     * Otherwise monthly billing with an upfront price shows the amount per one month. This
     * fallback checks neither the currency nor the direct-sales flag. The label is deposit here,
     * unlike the group overload, which uses down_payment.
     */
    fun downPayment(
        currency: Currency?,
        field: SalePriceField,
        group: Group
    ): PairedText? {
        val labelId = R.id.down_payment_label_text
        val valueId = R.id.down_payment_value_text
        return when {
            currency != null && field.priceUpfront != null && field.initialValuePeriod != null && !group.isDirectSales -> {
                val initialValuePeriod: TimeDeltaValue? =
                    field.initialValuePeriod
                // The period is converted to days and truncated to an Int, which both picks the
                // plural form and fills the count, so 30 days gives the "days" plural with 30.
                val days = initialValuePeriod!!.toUnit(TimeUnit.DAYS).toInt()
                PairedText(
                    name = context!!.getString(R.string.deposit),
                    nameId = labelId,
                    value = "${currency.format(
                        field.priceUpfront!!.asDouble
                    )} $divider ${context!!.resources.getQuantityString(
                        R.plurals.days,
                        days, days
                    )}",
                    valueId = valueId
                )
            }
            // Reached, for example, when the group is direct sales or has no initial period but
            // billing is monthly; the period text is then the fixed one_month string, not a day
            // count.
            field.priceUpfront != null && field.billingType == BillingType.MONTHLY -> PairedText(
                name = context!!.getString(R.string.deposit),
                nameId = labelId,
                value = "${currency?.format(field.priceUpfront!!.asDouble)} $divider ${context!!.getString(R.string.one_month)}",
                valueId = valueId
            )
            else -> null
        }
    }

    /**
     * Three branches are tried in order: a period-based down payment for non-direct sales, then
     * flexible products, then monthly billing. A flexible group that fails the first test never
     * reaches the monthly branch.
     */
    fun downPayment(
        group: Group
    ): PairedText? {
        val labelId = R.id.down_payment_label_text
        val valueId = R.id.down_payment_value_text
        return when {
            // Needs both the upfront price and the UI initial period. Without either, a group
            // falls through to the flexible or monthly branch.
            group.priceUpfront != null && group.uiInitialValuePeriod != null && !group.isDirectSales -> {
                val uiInitialValuePeriod: BigDecimal = group.uiInitialValuePeriod!!.toBigDecimal()
                // The period is truncated to whole days, and the truncated Int picks the plural
                // form and is the format argument. A period of 7.5 shows as 7 days.
                val days = uiInitialValuePeriod.toInt()
                PairedText(
                    name = context!!.getString(R.string.down_payment),
                    nameId = labelId,
                    value = "${group.currency?.format(
                        group.priceUpfront!!.asDouble
                    )} $divider ${context!!.resources.getQuantityString(
                        R.plurals.days,
                        days, days
                    )}",
                    valueId = valueId
                )
            }
            // For flexible products the value holds only the day count, taken from the
            // down_payment_includes_days plural, with no amount. For example, 14 days picks that
            // plural with 14.
            group.isFlexibleProductType -> {
                val downPaymentDays = group.downPaymentDays
                if (downPaymentDays != null) {
                    val days =
                        downPaymentDays
                            .toUnit(TimeUnit.DAYS).toInt()
                    PairedText(
                        name = context!!.getString(R.string.down_payment),
                        nameId = labelId,
                        value = context.resources
                            .getQuantityString(
                                R.plurals.down_payment_includes_days,
                                days, days
                            ),
                        valueId = valueId
                    )
                } else {
                    // A flexible group without down-payment days gets no row, even if it has an
                    // upfront price and monthly billing.
                    null
                }
            }
            // The monthly fallback shows the upfront amount per one month and does not check the
            // direct-sales flag.
            group.priceUpfront != null && group.billingType == BillingType.MONTHLY -> PairedText(
                name = context!!.getString(R.string.down_payment),
                nameId = labelId,
                value = "${group.currency?.format(
                    group.priceUpfront!!.asDouble
                )} $divider ${context!!.getString(R.string.one_month)}",
                valueId = valueId
            )
            else -> null
        }
    }

    /**
     * A row appears only for PERPETUAL or PAYG billing with a minimum value on a non-direct-sales
     * group. The formatted amount is asserted non-null, so the currency must be present whenever
     * this branch is taken.
     */
    fun minimumPayment(
        currency: Currency?,
        field: SalePriceField,
        group: Group
    ): PairedText? {
        val minimumPaymentLabelId: Int = R.id.minimum_payment_label_text
        val minimumPaymentValueId: Int = R.id.minimum_payment_value_text
        return when {
            // EnumSet.contains returns false for a null billing type, so a field without a billing
            // type yields no row.
            EnumSet.of(BillingType.PERPETUAL, BillingType.PAYG)
                .contains(field.billingType) &&
                    field.valueMinimum != null && !group.isDirectSales -> PairedText(
                name = context!!.getString(R.string.minimum_payment),
                nameId = minimumPaymentLabelId,
                value = currency?.format(
                    field.valueMinimum!!.asDouble
                )!!,
                valueId = minimumPaymentValueId
            )
            else -> null
        }
    }

    /**
     * Same conditions as the field overload, but the data comes from the group. isDynamic defaults
     * to group.isBillingDynamic; the trade-in renderer passes whether trade-in properties exist
     * instead.
     */
    fun minimumPayment(
        group: Group,
        isDynamic: Boolean = group.isBillingDynamic
    ): PairedText? {
        val minimumPaymentLabelId: Int = R.id.minimum_payment_label_text
        val minimumPaymentValueId: Int = R.id.minimum_payment_value_text
        // When isDynamic is true, the label and the value are both tinted primary_dark through the
        // theme; otherwise the colours stay null and PairedText keeps its defaults.
        return when {
            EnumSet.of(BillingType.PERPETUAL, BillingType.PAYG)
                .contains(group.billingType) &&
                    group.valueMinimum != null && !group.isDirectSales -> PairedText(
                name = context!!.getString(R.string.minimum_payment),
                nameId = minimumPaymentLabelId,
                nameColor = if (isDynamic == true) ResourcesCompat.getColor(
                    context!!.resources, R.color.primary_dark, context!!.theme
                ) else null,
                value = group.currency?.format(
                    group.valueMinimum!!.asDouble
                )!!,
                valueColor = if (isDynamic == true) ResourcesCompat.getColor(
                    context!!.resources, R.color.primary_dark, context!!.theme
                ) else null,
                valueId = minimumPaymentValueId
            )
            else -> null
        }
    }

    /**
     * The row appears only when field.totalTerm yields a string for this context; that string
     * becomes the value under the payment_period label.
     */
    fun nominalTerm(
        currency: Currency?,
        field: SalePriceField
    ): PairedText? {
        val nominalTermLabelId: Int = R.id.nominal_term_label_text
        val nominalTermValueId: Int = R.id.nominal_term_value_text
        return when {
            field.totalTerm(context!!) != null -> PairedText(
                name = context!!.getString(R.string.payment_period),
                nameId = nominalTermLabelId,
                value = field.totalTerm(context!!)!!,
                valueId = nominalTermValueId
            )
            else -> null
        }
    }

    /**
     * Two candidate strings are built. The standard nominal term comes first. The flexible-product
     * term is built only when the standard one is empty and the group is a flexible product.
     * Either row is suppressed for direct sales.
     */
    fun nominalTerm(
        group: Group,
        isDynamic: Boolean = group.isBillingDynamic
    ): PairedText? {
        val nominalTermLabelId: Int = R.id.nominal_term_label_text
        val nominalTermValueId: Int = R.id.nominal_term_value_text
        // PaymentPlan.nominalTermString maps the group's nominal term to display text; an empty
        // result means there is no standard term to show.
        val nominalTermNotDirectSales: String =
            PaymentPlan.nominalTermString(context!!, group.nominalTerm)

        val nominalTermFlexible: String =
            if (nominalTermNotDirectSales.isEmpty() && group.isFlexibleProductType) {
                val downPaymentDays: TimeDeltaValue? =
                    group.downPaymentDays
                // Missing down-payment days, payment frequency or installment count are replaced
                // with zero via orZero before the flexible term is computed.
                PaymentPlan.nominalTermForFlexibleProduct(
                    context!!, downPaymentDays
                        ?.asBigDecimal
                        .orZero(),
                    group.paymentFrequency
                        ?.asBigDecimal
                        .orZero(),
                    group.numberOfInstallments.orZero()
                )
            } else {
                ""
            }

        return when {
            // The standard term wins when both strings are non-empty, so the flexible term shows
            // only when the standard one is empty.
            nominalTermNotDirectSales.isNotEmpty() && !group.isDirectSales ->
                PairedText(
                    name = context!!.getString(R.string.nominal_term),
                    nameId = nominalTermLabelId,
                    nameColor = if (isDynamic == true) ResourcesCompat.getColor(
                        context!!.resources, R.color.primary_dark, context!!.theme
                    ) else null,
                    value = nominalTermNotDirectSales,
                    valueColor = if (isDynamic == true) ResourcesCompat.getColor(
                        context!!.resources, R.color.primary_dark, context!!.theme
                    ) else null,
                    valueId = nominalTermValueId
                )
            // Same label, id and tint as the standard branch, so the card shows at most one
            // nominal-term row.
            nominalTermFlexible.isNotEmpty() && !group.isDirectSales ->
                PairedText(
                    name = context!!.getString(R.string.nominal_term),
                    nameId = nominalTermLabelId,
                    nameColor = if (isDynamic == true) ResourcesCompat.getColor(
                        context!!.resources, R.color.primary_dark, context!!.theme
                    ) else null,
                    value = nominalTermFlexible,
                    valueColor = if (isDynamic == true) ResourcesCompat.getColor(
                        context!!.resources, R.color.primary_dark, context!!.theme
                    ) else null,
                    valueId = nominalTermValueId
                )
            else ->
                null
        }
    }

    /**
     * Built from the field's per-period payment and period in days, for PERPETUAL, PAYG or MONTHLY
     * billing on non-direct-sales groups. Monthly plans get the installment_amount label and
     * "amount / one month". Other plans get payment_schedule and a day plural, e.g. a 7-day period
     * gives "amount / 7 days".
     */
    fun pricingSchedule(
        currency: Currency?,
        field: SalePriceField,
        group: Group
    ): PairedText? {
        val pricingScheduleLabelId: Int = R.id.pricing_schedule_label_text
        val pricingScheduleValueId: Int = R.id.pricing_schedule_value_text
        // Both values are nullable. If either is missing, the when below falls to null, even for
        // monthly billing, where the day count is not displayed.
        val paymentPerPeriodCurrency: Double? =
            field.paymentPerPeriod
                ?.asDouble
        val paymentPeriodDays: Int? =
            field.paymentPeriod
                ?.toUnit(TimeUnit.DAYS)
                ?.toInt()
        // The period is converted to whole days before the check, so a missing period is detected
        // here.
        return when {
            EnumSet.of(BillingType.PERPETUAL, BillingType.PAYG, BillingType.MONTHLY)
                .contains(field.billingType) &&
                    paymentPeriodDays != null &&
                    paymentPerPeriodCurrency != null && !group.isDirectSales ->
                PairedText(
                    name = context!!.getString(
                        if (field.billingType == BillingType.MONTHLY)
                            R.string.installment_amount
                        else
                            R.string.payment_schedule
                    ),
                    nameId = pricingScheduleLabelId,
                    value = "${currency?.format(
                        BigDecimal(paymentPerPeriodCurrency)
                    )} $divider ${if (field.billingType == BillingType.MONTHLY)
                        context!!.getString(R.string.one_month)
                    else
                        context!!.resources
                            .getQuantityString(
                                R.plurals.days,
                                paymentPeriodDays,
                                paymentPeriodDays
                            )}",
                    valueId = pricingScheduleValueId
                )
            else ->
                null
        }
    }

    /**
     * The amount comes from PaymentPlan.getPricePerPeriod, which takes the billing type, divisor,
     * UI period and the clock-hour and watt-hour prices. A missing UI period is allowed only for
     * monthly billing. The label is pricing_schedule here, unlike payment_schedule in the field
     * overload.
     */
    fun pricingSchedule(
        group: Group,
        isDynamic: Boolean = group.isBillingDynamic
    ): PairedText? {
        val pricingScheduleLabelId: Int = R.id.pricing_schedule_label_text
        val pricingScheduleValueId: Int = R.id.pricing_schedule_value_text
        // A null result means no price per period could be derived, and the row is dropped.
        val paymentAmount =
            PaymentPlan.getPricePerPeriod(
                group.billingType,
                group.valueDivisor,
                group.uiPaymentPeriod,
                group.priceClockHour,
                group.priceWattHour
            )
        return when {
            EnumSet.of(BillingType.PERPETUAL, BillingType.PAYG, BillingType.MONTHLY)
                .contains(group.billingType) &&
                    paymentAmount != null &&
                    (group.uiPaymentPeriod != null || group.billingType == BillingType.MONTHLY) && !group.isDirectSales ->
                PairedText(
                    name = context!!.getString(
                        if (group.billingType == BillingType.MONTHLY)
                            R.string.installment_amount
                        else
                            R.string.pricing_schedule
                    ),
                    nameId = pricingScheduleLabelId,
                    nameColor = if (isDynamic == true) ResourcesCompat.getColor(
                        context!!.resources, R.color.primary_dark, context!!.theme
                    ) else null,
                    value = "${group.currency?.format(
                        paymentAmount
                    )} $divider ${if (group.billingType == BillingType.MONTHLY)
                        context!!.getString(R.string.one_month)
                    else
                        context!!.resources
                            .getQuantityString(
                                R.plurals.days,
                                group.uiPaymentPeriod!!.toInt(),
                                group.uiPaymentPeriod
                            )}",
                    valueColor = if (isDynamic == true) ResourcesCompat.getColor(
                        context!!.resources, R.color.primary_dark, context!!.theme
                    ) else null,
                    valueId = pricingScheduleValueId
                )
            else ->
                null
        }
    }

    /**
     * Shown for DIRECT_SALES or PAYG billing with an unlock price; unlike most rows it is not
     * suppressed for direct-sales groups. The label is always total_price, and a present row
     * requires a non-null currency because the formatted value is asserted.
     */
    fun unlockPrice(
        currency: Currency?,
        field: SalePriceField
    ): PairedText? {
        val unlockPriceLabelId: Int = R.id.unlock_price_label_text
        val unlockPriceValueId: Int = R.id.unlock_price_value_text
        return when {
            EnumSet.of(BillingType.DIRECT_SALES, BillingType.PAYG)
                .contains(field.billingType) &&
                    field.priceUnlock != null ->
                PairedText(
                    name = context!!.getString(R.string.total_price),
                    nameId = unlockPriceLabelId,
                    value = currency?.format(
                        field.priceUnlock!!.asDouble
                    )!!,
                    valueId = unlockPriceValueId
                )
            else ->
                null
        }
    }

    /**
     * Same billing-type test as the field overload. The label becomes purchase_price for
     * direct-sales groups and total_price otherwise, and dynamic billing tints both texts.
     */
    fun unlockPrice(
        group: Group,
        isDynamic: Boolean = group.isBillingDynamic
    ): PairedText? {
        val unlockPriceLabelId: Int = R.id.unlock_price_label_text
        val unlockPriceValueId: Int = R.id.unlock_price_value_text
        return when {
            EnumSet.of(BillingType.DIRECT_SALES, BillingType.PAYG)
                .contains(group.billingType) &&
                    group.priceUnlock != null ->
                PairedText(
                    name = context!!.getString(
                        if (group.isDirectSales)
                            R.string.purchase_price
                        else
                            R.string.total_price
                    ),
                    nameId = unlockPriceLabelId,
                    nameColor = if (isDynamic == true) ResourcesCompat.getColor(
                        context!!.resources, R.color.primary_dark, context!!.theme
                    ) else null,
                    value = group.currency?.format(
                        group.priceUnlock!!.asDouble
                    )!!,
                    valueColor = if (isDynamic == true) ResourcesCompat.getColor(
                        context!!.resources, R.color.primary_dark, context!!.theme
                    ) else null,
                    valueId = unlockPriceValueId
                )
            else ->
                null
        }
    }

    /**
     * Fills qualifying_footer_midterm with three arguments: the selected unit's account number,
     * the trade-in remaining balance formatted in the group's currency, and the from-account
     * nominal term. The result is passed through spannableStringBuilderMaker.
     */
    fun getOutstandingBalancePaymentRolloverMessage(
        tradeInField: TradeInUnitSelectionField?,
        group: Group?,
        value: UnitSelection?,
        tradeInProperties: BillingProperties?
    ): CharSequence {
        // The term comes from the account being traded in (fromAccount), not the new one.
        val times: String = PaymentPlan.nominalTermString(
            context!!, tradeInProperties?.fromAccountNominalTerm
        )
        // A missing balance or missing trade-in properties become 0.0, so the footer shows a
        // formatted zero rather than failing.
        val amount: Double = tradeInProperties?.fromAccountRemainingBalance?.asDouble.orZero()

        val qualifyingTransactionId = value?.accountNumber
        val est: String? =
            group?.currency?.format(amount)
        val footer =
            context!!.getString(
                R.string.qualifying_footer_midterm,
                qualifyingTransactionId,
                est,
                times
            )

        return spannableStringBuilderMaker(footer)
    }

    /**
     * The title is always payment_terms. When trade-in properties and a group both exist, rows
     * come from a copy of the group with toAccount overrides. Rows and the footer are tinted
     * whenever trade-in properties exist, regardless of the group's own dynamic flag. Without a
     * group the card is hidden.
     */
    fun renderPaymentTerms(
        accordionCardView: AccordionCardView?,
        tradeInProperties: BillingProperties?,
        group: Group?,
        tradeInField: TradeInUnitSelectionField?,
        gson: Gson,
        infoText: String? = null
    ) {
        accordionCardView?.configureTitle(context!!.getString(R.string.payment_terms))

        // copy keeps every other Group property. Only the unlock price, clock-hour price, minimum
        // value and nominal term change, so the down payment, billing type, currency and payment
        // period still come from the group. The clock-hour override feeds getPricePerPeriod in
        // pricingSchedule.
        val tradeInGroup: Group? = if (tradeInProperties != null && group != null) {
            group.copy(
                priceUnlock = tradeInProperties.toAccountPriceUnlock,
                priceClockHour = tradeInProperties.toAccountPriceClockHour,
                valueMinimum = tradeInProperties.toAccountValueMinimum,
                nominalTerm = tradeInProperties.toAccountNominalTerm
            )
        } else {
            // Without trade-in properties the group is used unchanged, and its rows get no dynamic
            // tint because false is passed below.
            group
        }

        if (tradeInGroup != null) {
            // Rows always appear in this order: down payment, pricing schedule, minimum payment,
            // unlock price, nominal term. Builders returning null are dropped rather than shown as
            // placeholders.
            accordionCardView?.setInfo(
                photoLoader = null,
                pairs = listOfNotNull(
                    downPayment(tradeInGroup),
                    pricingSchedule(
                        tradeInGroup,
                        tradeInProperties != null
                    ),
                    minimumPayment(
                        tradeInGroup,
                        tradeInProperties != null
                    ),
                    unlockPrice(
                        tradeInGroup,
                        tradeInProperties != null
                    ),
                    nominalTerm(
                        tradeInGroup,
                        tradeInProperties != null
                    )
                ),
                decorateFooter = if (tradeInProperties != null) getOutstandingBalancePaymentRolloverMessage(
                    tradeInField, tradeInGroup,
                    tradeInField?.parseValue(gson), tradeInProperties
                ) else null,
                footerColor = if (tradeInProperties != null) R.color.primary_dark else null,
                infoText = infoText
            )

            // Visible only when there was a group to describe.
            accordionCardView?.visibility = View.VISIBLE
        } else {
            // Hidden when no group exists, whatever the trade-in properties.
            accordionCardView?.visibility = View.GONE
        }
    }

    /**
     * Uses the field-based builders with title payment_plan, with no tint, footer or info text.
     * When the group is null nothing is set, and the card's visibility is left unchanged.
     */
    fun renderPaymentTerms(
        accordionCardView: AccordionCardView?,
        currency: Currency?,
        field: SalePriceField,
        group: Group?
    ) {
        // The title is configured even when the group is null and no rows follow.
        accordionCardView?.configureTitle(context!!.getString(R.string.payment_plan))
        if (group != null) {
            accordionCardView?.setInfo(
                photoLoader = null,
                pairs = listOfNotNull(
                    downPayment(currency, field, group),
                    pricingSchedule(currency, field, group),
                    minimumPayment(currency, field, group),
                    unlockPrice(currency, field),
                    nominalTerm(currency, field)
                )
            )

            accordionCardView?.visibility = View.VISIBLE
        }
    }

    /**
     * Unlike the other renderers, this one always adds rows instead of dropping empty ones.
     * Missing values show a dash, and getBillingItemString can replace any value with
     * "calculating" or "no products selected". Direct sales keeps only the billing model, unlock
     * price, approval and disclaimer rows. Disclaimer lists are comma-joined into one row each and
     * skipped when null or empty. The card is always made visible.
     */
    fun renderPaymentTerms(
        formCollectionContext: FormCollectionContext,
        fragmentCreationContext: FragmentCreationContext? = null,
        accordionCardView: AccordionCardView?,
        currency: Currency?,
        field: FlexibleProductField?,
        tradeInField: TradeInUnitSelectionField? = null,
        group: Group?,
        isCalculating: Boolean = false,
        hasNoItems: Boolean = false,
        disclaimersForRegistration: List<String>? = null,
        disclaimersForReplacement: List<String>? = null,
        contentTextColorRes: Int? = null,
        infoText: String? = null,
        prospect: Prospect? = null,
        gson: Gson? = null,
        showApproval: Boolean = true,
        showBillingModelInfo: Boolean = true
    ) {
        // True only when the prospect's trade-in account is not fully paid off; a missing prospect
        // counts as false.
        val tradeInSelected =
            prospect?.tradeInAccountNotFullyPaidOff.orFalse()
        val tradeInProperties: BillingProperties? = prospect?.tradeInProperties
        val standardProperties: FlexibleBillingProperties? = field?.billingProperties
        // Compares against NO_ACTION, so a null group or null upgrade action counts as an upgrade
        // with action.
        val isUpgradingWithoutAction =
            group?.upgradeAction == Group.UpgradeAction.NO_ACTION
        // Controls which source every money and term row reads from. For example, an unpaid
        // trade-in with upgrade action NO_ACTION still uses the standard properties.
        val shouldUseTradeInPaymentInfoForInstallmentFee =
            tradeInSelected && !isUpgradingWithoutAction
        // The down-payment period in whole days, or null when the group or its days are missing;
        // it is passed as-is to the PaymentPlan formatter.
        val downPayment = group?.downPaymentDays?.toUnit(TimeUnit.DAYS)?.toInt()
        // A missing creation context counts as not a prospect.
        val isProspect = fragmentCreationContext?.isProspect.orFalse()
        // Prospects never get the rollover footer. Others get it only with trade-in properties and
        // dynamic billing, so trade-in properties alone are not enough.
        val showFooter =
            if (isProspect) false else tradeInProperties != null && group?.isBillingDynamic.orFalse()
        // A null group counts as not direct sales, so all rows are added.
        val isDirectSales = group?.isDirectSales.orFalse()
        // For prospects the caller's colour is used even when billing is dynamic. For everyone
        // else dynamic billing forces primary_dark. The down-payment row ignores this and always
        // uses contentTextColor.
        val contentTextColor = contentTextColorRes?.let {
            ResourcesCompat.getColor(context!!.resources, it, context!!.theme)
        }
        val textColor = if (isProspect) contentTextColor else if (
            group?.isBillingDynamic.orFalse()
        ) ResourcesCompat.getColor(
            context!!.resources, R.color.primary_dark, context!!.theme
        ) else contentTextColor

        // Rows are appended conditionally below, and the list order is the display order.
        val pairs = mutableListOf<PairedText>()

        // The billing model always reads the standard properties' billing type, even when the
        // other rows use trade-in values. PAYG reads as direct_sale for direct-sales groups, and a
        // null or other type shows unknown.
        if (showBillingModelInfo) pairs.add(
            PairedText(
                name = context!!.getString(R.string.billing_model),
                value = getBillingItemString(
                    context!!.getString(
                        when (standardProperties?.billingType) {
                            BillingType.PERPETUAL -> R.string.perpetual_lease
                            BillingType.PAYG ->
                                if (isDirectSales)
                                    R.string.direct_sale
                                else
                                    R.string.pay_as_you_go
                            BillingType.MONTHLY -> R.string.monthly
                            else -> R.string.unknown
                        }
                    )
                )
            )
        )

        // Down Payment
        if (!isDirectSales) pairs.add(
            PairedText(
                name = context!!.getString(R.string.down_payment),
                nameColor = contentTextColor,
                value = getBillingItemString(
                    PaymentPlan.getFormatedValueDaysString(
                        context!!,
                        if (currency != null) {
                            // Formats the trade-in or standard upfront price. A null format
                            // result, or a missing currency, shows the dash placeholder instead.
                            when {
                                shouldUseTradeInPaymentInfoForInstallmentFee -> {
                                    currency.format(tradeInProperties?.priceUpfront)
                                }
                                else -> currency.format(standardProperties?.priceUpfront)
                            } ?: " – "
                        } else " – ",
                        downPayment,
                        isRightToLeft
                    ),
                    isCalculating,
                    hasNoItems
                ),
                valueColor = contentTextColor,
            )
        )

        // Pricing Schedule
        if (!isDirectSales) pairs.add(
            PairedText(
                name = context!!.getString(R.string.pricing_schedule),
                nameColor = textColor,
                value = getBillingItemString(
                    PaymentPlan.getPricingScheduleString(
                        context!!,
                        formCollectionContext,
                        currency,
                        if (shouldUseTradeInPaymentInfoForInstallmentFee) {
                            // The billing type, per-period amount and period all come from one
                            // source, so trade-in and standard values are never mixed in this row.
                            tradeInProperties?.billingType
                        } else {
                            standardProperties?.billingType
                        },
                        if (shouldUseTradeInPaymentInfoForInstallmentFee) {
                            tradeInProperties?.toAccountPaymentPerPeriod
                        } else {
                            standardProperties?.paymentPerPeriod
                        },
                        if (shouldUseTradeInPaymentInfoForInstallmentFee) {
                            tradeInProperties?.toAccountPaymentPeriod
                        } else {
                            standardProperties?.paymentPeriod
                        },
                        isRightToLeft
                    ),
                    isCalculating,
                    hasNoItems
                ),
                valueColor = textColor,
            )
        )

        // Minimum Payment
        if (!isDirectSales) pairs.add(
            PairedText(
                name = context!!.getString(R.string.minimum_payment),
                nameColor = textColor,
                value = getBillingItemString(
                    if (currency != null) {
                        // Trade-in uses the new account's minimum value; a null format result or
                        // missing currency shows the dash.
                        when {
                            shouldUseTradeInPaymentInfoForInstallmentFee -> {
                                currency.format(tradeInProperties?.toAccountValueMinimum)
                            }
                            else -> currency.format(standardProperties?.valueMinimum)
                        } ?: " – "
                    } else " – ",
                    isCalculating,
                    hasNoItems
                ),
                valueColor = textColor,
            )
        )

        // Unlock Price
        pairs.add(
            PairedText(
                name = context!!.getString(
                    if (isDirectSales) R.string.purchase_price else R.string.total_price
                ),
                nameColor = textColor,
                value = getBillingItemString(
                    if (currency != null) {
                        // Trade-in uses the new account's unlock price; the label depends only on
                        // the direct-sales flag.
                        when {
                            shouldUseTradeInPaymentInfoForInstallmentFee -> {
                                currency.format(tradeInProperties?.toAccountPriceUnlock)
                            }
                            else -> currency.format(standardProperties?.priceUnlock)
                        } ?: " – "
                    } else " – ",
                    isCalculating,
                    hasNoItems
                ), valueColor = textColor,
            )
        )

        // Nominal Term
        if (!isDirectSales) pairs.add(
            PairedText(
                name = context!!.getString(R.string.nominal_term),
                nameColor = textColor,
                value = getBillingItemString(
                    PaymentPlan.nominalTermString(
                        context!!,
                        if (shouldUseTradeInPaymentInfoForInstallmentFee) {
                            // Trade-in uses the new account's nominal term; nominalTermString
                            // turns it into display text.
                            tradeInProperties?.toAccountNominalTerm
                        } else {
                            standardProperties?.nominalTerm
                        }
                    ),
                    isCalculating,
                    hasNoItems
                ),
                valueColor = textColor,
            )
        )

        // Approval Required
        if (group != null && showApproval) pairs.add(
            PairedText(
                name = context!!.getString(R.string.prospect_approval),
                value = context!!.getString(
                    if (
                        group.isApprovalRequired == true)
                        R.string.required else R.string.not_required
                    )
            )
        )

        // Disclaimer for registration
        if (!disclaimersForRegistration.isNullOrEmpty()) pairs.add(
            PairedText(
                name = context!!.getString(R.string.unit_conditions_for_registration),
                value = disclaimersForRegistration.joinToString { it }
            )
        )

        // Disclaimer for replacement
        if (!disclaimersForReplacement.isNullOrEmpty()) pairs.add(
            PairedText(
                name = context!!.getString(R.string.unit_conditions_for_replacement),
                value = disclaimersForReplacement.joinToString { it }
            )
        )

        // Uses the card's own context for the title, so it is reached only when the card exists.
        accordionCardView?.configureTitle(
            accordionCardView.context.getString(
                R.string.payment_terms
            )
        )
        // The footer parses the trade-in selection only when both gson and the trade-in field are
        // present; otherwise the message gets a null unit selection.
        accordionCardView?.setInfo(
            photoLoader = null,
            pairs = pairs,
            decorateFooter = if (showFooter) getOutstandingBalancePaymentRolloverMessage(
                tradeInField, group,
                if (gson == null || tradeInField == null) null else {
                    tradeInField.parseValue(gson)
                },
                tradeInProperties
            ) else null,
            footerColor = if (showFooter) R.color.primary_dark else null,
            infoText = infoText
        )

        // Shown unconditionally, even with a null group.
        accordionCardView?.visibility = View.VISIBLE
    }

    /**
     * hasNoItems takes priority over isCalculating. For example, when both are true the value
     * becomes no_products_selected, and when neither is true the given value is returned
     * unchanged.
     */
    private fun getBillingItemString(
        value: String,
        isCalculating: Boolean = false,
        hasNoItems: Boolean = false
    ): String {
        val noProducts = context!!.getString(R.string.no_products_selected)
        val calculating = context!!.getString(R.string.calculating)
        return when {
            hasNoItems -> noProducts
            isCalculating -> calculating
            else -> value
        }
    }

    /**
     * Holds the three required values; all behaviour comes from the interface defaults, and
     * divider follows isRightToLeft.
     */
    class Impl(
        override val context: Context,
        override val isRightToLeft: Boolean,
        override val spannableStringBuilderMaker: (text: String) -> CharSequence
    ) : PaymentTermsRenderer
}
