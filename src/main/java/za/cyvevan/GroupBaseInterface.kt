/*
 * Declares the read-only group properties that implementers expose; isFlexibleProductType is
 * derived from groupType.
 */
package za.cyvevan

import za.cyvevan.registration.Group

interface GroupBaseInterface {
    val name: String?
    val groupType: Group.GroupType?
    val upgradeAction: Group.UpgradeAction?
    val isApproval: Boolean
    val isTest: Boolean

    val isFlexibleProductType get() = groupType == Group.GroupType.FLEXIBLE_PRODUCTS
}
