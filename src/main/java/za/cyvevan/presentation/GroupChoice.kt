/*
 * Holds one selectable group option and exposes it through GroupBaseInterface.
 */
package za.cyvevan.presentation

import za.cyvevan.BillingType
import za.cyvevan.DecimalValue
import za.cyvevan.GroupBaseInterface
import za.cyvevan.registration.Group

class GroupChoice(
    val billingType: BillingType?,
    override val isApproval: Boolean,
    val isMultiMetered: Boolean,
    override val isTest: Boolean,
    override val name: String?,
    val priceWattHour: DecimalValue?,
    val productNameList: List<String>,
    private val type: Group.GroupType?,
    val qid: String,
    override val upgradeAction: Group.UpgradeAction?,
    val url: String?
) : GroupBaseInterface {
    /**
     * The private type constructor value backs the interface's groupType, so callers read it only
     * through that property.
     */
    override val groupType: Group.GroupType? get() = type
}
