/*
 * Reads fifteen columns of one cursor row by position and hands them to a caller-supplied lambda
 * that builds the result T; AccountForClientDetailsMapper has the matching signature.
 */
package za.seldeRen

import com.squareup.sqldelight.db.SqlCursor

class AccountForClientDetailsCursorMapper<T>(
	private val mapper: (
		accountQid: String?,
		accountClientId: Long,
		accountClientUuid: String?,
		accountStartDate: Long?,
		accountEndDate: Long?,
		accountLastDate: Long?,
		accountPhone: String?,
		accountLimitId: Long?,
		accountEmail: String?,
		accountState: String,
		accountAddress: String?,
		accountCity: String?,
		accountPostalCode: String?,
		accountCountry: String?,
		accountVersion: Long?,
	) -> T,
) : Function1<SqlCursor, T> {
	override fun invoke(cursor: SqlCursor): T {
		// Only columns 1 and 9 are forced non-null with !!, so a SQL NULL in either throws, while
		// every other column may arrive as null.
		return mapper.invoke(
			cursor.getString(0),
			cursor.getLong(1)!!,
			cursor.getString(2),
			cursor.getLong(3),
			cursor.getLong(4),
			cursor.getLong(5),
			cursor.getString(6),
			cursor.getLong(7),
			cursor.getString(8),
			cursor.getString(9)!!,
			cursor.getString(10),
			cursor.getString(11),
			cursor.getString(12),
			cursor.getString(13),
			cursor.getLong(14),
		)
	}
}
