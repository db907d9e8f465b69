/*
 * Shows a price review step of the application form. On each resume it reads the prospect from the
 * arguments bundle, finds its sale price field and its group's currency, and fills the toolbar,
 * banner, status card and two accordions with formatted amounts and terms. The confirm button
 * hands off to the FormDriver delegate's showNextProspectScreen. The owner should call onResume
 * after the views exist and onPause when leaving; onPause clears the DisposableHolder delegate.
 */
package za.ui.fragment

import android.content.Context
import android.os.Bundle
import android.widget.Button
import java.util.concurrent.TimeUnit
import com.privorix.agent.R
import za.brilera.FormDriver
import za.miratra.orOne
import za.miratra.orZero
import za.miratra.getProspect
import za.cyvevan.FormCollectionContext
import za.cyvevan.registration.fields.FormType
import za.cyvevan.registration.fields.SalePriceField
import za.zalneren.Persistence
import za.ui.ColoredStatusCard
import za.ui.DisposableHolder
import za.ui.FragmentMaker
import za.ui.Navigator
import za.ui.ToolbarBuilder
import za.ui.card.AccordionCardView
import za.ui.card.BannerCardView
import za.ui.card.PairedText
import za.ui.fragment.sync.ToolbarTitleMaker
import za.calnovan.PaymentPlan

/**
 * DisposableHolder and FormDriver are both delegated to their Impl classes. The FormDriver Impl
 * gets the same context, fragmentMaker, navigator and persistence that this class exposes as
 * overrides.
 */
class SalesPriceBillingDetails(
        private val arguments: Bundle,
        override val context: Context,
        private val formCollectionContext: FormCollectionContext?,
        override val fragmentMaker: FragmentMaker,
        override val navigator: Navigator,
        override val persistence: Persistence,
        private val nextButton: Button,
        private val bannerView: BannerCardView,
        private val paymentPlan: AccordionCardView,
        private val saleDetails: AccordionCardView,
        private val statusCard: ColoredStatusCard,
        private val toolbarBuilder: ToolbarBuilder,
) : DisposableHolder by DisposableHolder.Impl(),
        FormDriver by FormDriver.Impl(context, fragmentMaker, navigator, persistence),
        ToolbarTitleMaker {

    fun onResume() {
        // The prospect is read again on every resume, so the screen reflects the current bundle
        // contents. A null prospect leaves every row blank.
        val prospect = arguments.getProspect()

        // Only the first SALE_PRICE field is used. If there is none, salePriceField is null and
        // each currency row falls back to an empty string.
        val priceField = prospect?.fields()?.firstOrNull { it.type == FormType.SALE_PRICE }
        // The safe cast makes a SALE_PRICE field of another class count as absent instead of
        // throwing.
        val salePriceField = priceField as? SalePriceField
        // Without a currency, every value built with currency?.format shows as an empty string.
        val currency = prospect?.embedded?.group?.currency

        // The menu is cleared first so items from the previous screen do not stay in the toolbar.
        toolbarBuilder.clearMenu().withBackButton().title(R.string.new_application)

        // set up banner
        with(bannerView) {
            setTertiaryStyle()
            setText(R.string.info_review_price)
        }

        // set up status card
        statusCard.initFor(currency, salePriceField?.priceUpfront, false)

        // set up paymentPlan accordion
        paymentPlan.setInfo(
                null,
                pairs = listOf(
                        PairedText(
                                name = context.getString(R.string.payments),
                                value = salePriceField?.paymentPeriod?.let {
                                        // The payment period is turned into a day count, so a
                                        // one-week period gives 7. In the payment period row
                                        // below, missing amounts default to zero, while a missing
                                        // initial period defaults to one through orOne.
                                        PaymentPlan.getFormatedValueDaysString(
                                                context,
                                                currency?.format(salePriceField.paymentPerPeriod) ?: "",
                                                it.toUnit(TimeUnit.DAYS).toInt(),
                                                false
                                        )
                                } ?: ""
                        ),
                        PairedText(
                                name = context.getString(R.string.total_price),
                                value = currency?.format(salePriceField?.priceUnlock) ?: ""
                        ),
                        PairedText(
                                name = context.getString(R.string.payment_period),
                                value = PaymentPlan.nominalTermString(
                                        context = context,
                                        initialPeriodInSeconds = salePriceField?.initialValuePeriod?.asBigDecimal.orOne(),
                                        paymentPeriodInSeconds = salePriceField?.paymentPeriod?.asBigDecimal.orZero(),
                                        priceUnlock = salePriceField?.priceUnlock?.asBigDecimal.orZero(),
                                        priceUpfront = salePriceField?.priceUpfront?.asBigDecimal.orZero(),
                                        paymentPerPeriod = salePriceField?.paymentPerPeriod?.asBigDecimal.orZero()
                                )
                        )
                )
        )

        // set up saleDetails accordion
        saleDetails.setInfo(
                null,
                pairs = listOf(
                        PairedText(
                                name = context.getString(R.string.sale_price),
                                value = currency?.format(salePriceField?.value) ?: ""
                        )
                )
        )

        nextButton.setText(R.string.confirm_and_continue)
        // Calling setOnClickListener on each resume replaces the earlier listener, so one click
        // never triggers two navigations.
        nextButton.setOnClickListener {
            showNextProspectScreen(formCollectionContext)
        }
    }

    fun onPause() {
        // This calls the DisposableHolder delegate's clear. Nothing is restored afterwards,
        // because onResume rebuilds every view.
        clear()
    }

}
