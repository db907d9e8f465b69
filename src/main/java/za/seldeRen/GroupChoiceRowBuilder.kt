/*
 * Singleton ten-argument builder that forwards its values unchanged, in order, to the GroupChoice
 * constructor. Its type exactly matches what GroupChoiceCursorMapper takes as its mapper.
 */
package za.seldeRen

import kotlin.jvm.functions.Function10
import za.GroupChoice

internal object GroupChoiceRowBuilder : Function10<String, Long, Long, String, Double?, String, String?,
    String, String?, Long, GroupChoice>  {
  override operator fun invoke(
    groupBillingType: String,
    groupId: Long,
    groupSize: Long,
    groupName: String,
    groupPrice: Double?,
    groupQid_: String,
    groupCurrency: String?,
    groupUrl: String,
    groupCode: String?,
    groupOrder: Long
  ) = GroupChoice(groupBillingType, groupId, groupSize, groupName, groupPrice, groupQid_, groupCurrency, groupUrl,
    groupCode, groupOrder)
}
