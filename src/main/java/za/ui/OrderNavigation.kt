/*
 * Picks the next screen from the state of the order read out of the arguments bundle, builds its
 * recipe through FragmentMaker and hands it to the Navigator. If the navigator is null, or the
 * order or its state is missing or has no branch, nothing happens.
 */
package za.ui

import android.os.Bundle
import android.os.Parcelable

import za.miratra.getOrder
import za.cyvevan.OrderState
import za.cyvevan.SyncProtocol

interface OrderNavigation {
    fun statedOrder(navigator: Navigator?, fragmentMaker: FragmentMaker, arguments: Bundle, paybillNumbers: ArrayList<Parcelable>?) {
        val order = arguments.getOrder()
        when(order?.state) {
            OrderState.SIGNING_CONTRACT -> {
                navigator?.showScreen(fragmentMaker.signatureCollection(arguments))
            }
            OrderState.ADDING_UNIT -> {
                navigator?.showScreen(
                    fragmentMaker.syncProtocolScreen(
                        arguments,
                        context = FragmentCreationContext.ORDER,
                        syncProtocolList = listOf(SyncProtocol.KEYCODE)
                    )
                )
            }
            OrderState.WAITING_FOR_PAYMENT -> {
                // With uniqueness on, if this screen is already on top or in history, the stack is
                // cut back to it instead of stacking a duplicate.
                navigator?.showScreens(true,
                    fragmentMaker.binaryChoice(
                        arguments,
                        FragmentCreationContext.WAITING_FOR_PAYMENT,
                        paybillNumbers = paybillNumbers,
                        totalPaid = order.totalOrphans?.asDouble
                    )
                )
            }
            OrderState.FULFILLED -> {
                order?.let {
                    // Home goes into history and account details is shown, so back from account
                    // details returns to home; an earlier home in the stack is popped first.
                    navigator?.showScreens(true,
                        fragmentMaker.home(),
                        fragmentMaker.accountDetails(it.embedded?.account?.qid, null)
                    )
                }
            }
            else -> {}
        }
    }
}
