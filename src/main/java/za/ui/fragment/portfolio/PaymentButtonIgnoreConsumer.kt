/*
 * A consumer that accepts any emitted value and does nothing with it.
 */
package za.ui.fragment.portfolio

import io.reactivex.rxjava3.functions.Consumer

internal object PaymentButtonIgnoreConsumer : Consumer<Any> {
    override fun accept(it: Any) { /* do nothing */ }
}
