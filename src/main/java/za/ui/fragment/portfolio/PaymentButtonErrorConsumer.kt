/*
 * On an error from the payment-button stream, hides the loading screen first, then shows an error
 * dialog for the throwable on the account's activity.
 */
package za.ui.fragment.portfolio

import io.reactivex.rxjava3.functions.Consumer

import za.renlenix.ComplexExceptionReporter

internal class PaymentButtonErrorConsumer(
    private val details: AccountDetails
) : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        details.navigator.hideLoadingScreen()
        details.complexExceptionReporter.errorDialog(details.activity, it)
    }
}
