/*
 * Builds a ConditionByGroup from eight positional values, copying each into the same-named field;
 * its Function8 type matches ConditionByGroupCursorMapper's lambda, so it can be used there.
 */
package za.seldeRen

import kotlin.jvm.functions.Function8
import za.ConditionByGroup

object ConditionByGroupMapper : Function8<String?, Long, String?, String, String?, String, String, String, ConditionByGroup> {
	override fun invoke(
		unitQid: String?,
		sortOrder: Long,
		description: String?,
		qid: String,
		title: String?,
		groupQid_: String,
		type: String,
		unitConditionQid: String,
	): ConditionByGroup = ConditionByGroup(
		unitQid = unitQid,
		sortOrder = sortOrder,
		description = description,
		qid = qid,
		title = title,
		groupQid_ = groupQid_,
		type = type,
		unitConditionQid = unitConditionQid,
	)
}
