/*
 * Carries one registration prospect's display data: contact details, status, submission and
 * confirmation times, resubmission flags and links, plus a Group of product names.
 */
package za.cyvevan.presentation

import za.cyvevan.Iso8601Value
import za.cyvevan.registration.Prospect

class PortfolioProspect(
    val confirmationWhen: Iso8601Value?,
    val formCompletedWhen: Iso8601Value?,
    val group: Group,
    val hasBeenResubmitted: Boolean?,
    val isAsyncJobPresent: Boolean?,
    val isResubmitChild: Boolean?,
    val isResubmitParent: Boolean?,
    val links: Prospect.ProspectLinks?,
    val prospectName: String?,
    val prospectPhoneNumber: String?,
    val qid: String?,
    val status: Prospect.Status,
    val submittedWhen: Iso8601Value?,
    val uuid: String?
) {

    class Group(private val upgradeAction: za.cyvevan.registration.Group.UpgradeAction?,
                     val productNameList: List<@JvmSuppressWildcards String?>
    ) {

        /**
         * The upgrade action stays private, so callers get only these two checks; a null action
         * makes both false.
         */
        val isTransfer
            get() = upgradeAction == za.cyvevan.registration.Group.UpgradeAction.TRANSFER

        val isTradeIn
            get() = upgradeAction == za.cyvevan.registration.Group.UpgradeAction.TRADE_IN
    }
}
