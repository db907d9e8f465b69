/*
 * Maps one eight-column cursor row to T through a supplied lambda; columns 1, 3, 5, 6 and 7 are
 * forced non-null with !!, so a SQL NULL there throws.
 */
package za.seldeRen

import com.squareup.sqldelight.db.SqlCursor

class ConditionByGroupCursorMapper<T>(
	private val mapper: (
		unitQid: String?,
		sortOrder: Long,
		description: String?,
		qid: String,
		title: String?,
		groupQid_: String,
		type: String,
		unitConditionQid: String,
	) -> T,
) : Function1<SqlCursor, T> {
	override fun invoke(cursor: SqlCursor): T {
		return mapper.invoke(
			cursor.getString(0),
			cursor.getLong(1)!!,
			cursor.getString(2),
			cursor.getString(3)!!,
			cursor.getString(4),
			cursor.getString(5)!!,
			cursor.getString(6)!!,
			cursor.getString(7)!!,
		)
	}
}
