/*
 * Queues one-time client, attribute and session refreshes, in that order, through the given
 * RefreshIntentServiceMaker.
 */
package za.ui.fragment.portfolio

import za.ixvito.queue.RefreshIntentServiceMaker
import za.ixvito.queue.RefreshIntentServiceMaker.Mode
import za.ixvito.queue.RefreshIntentServiceMaker.Urgency

object AccountRepository {

    /**
     * All three refreshes get the same urgency and force flag, and force defaults to false.
     */
    fun refreshAccounts(refreshIntentServiceMaker: RefreshIntentServiceMaker,
                        urgency: Urgency,
                        force: Boolean = false) {
        refreshIntentServiceMaker.clientRefresh(
            Mode.ONE_TIME,
            urgency,
            force
        )

        refreshIntentServiceMaker.attributeRefresh(
            Mode.ONE_TIME,
            urgency,
            force
        )

        refreshIntentServiceMaker.sessionRefresh(
            Mode.ONE_TIME,
            urgency,
            force
        )
    }
}
