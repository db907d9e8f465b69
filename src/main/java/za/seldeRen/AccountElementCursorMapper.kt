/*
 * Reads one cursor row by column position and passes the sixteen values to the supplied lambda,
 * which builds the caller's T; AccountElementMapper has the matching signature.
 */
package za.seldeRen

import com.squareup.sqldelight.db.SqlCursor

class AccountElementCursorMapper<T>(
	private val mapper: (
		accountBillingType: String,
		accountCurrency: String,
		accountId: Long,
		accountGroupId: Long?,
		accountReference: String?,
		accountLimit: Long?,
		accountTitle: String?,
		accountState: String,
		accountBalance: Double,
		accountCreditLimit: Double?,
		accountCode: String?,
		accountCategory: String?,
		accountSubtype: String?,
		unitNumber: String,
		accountComment: String?,
		accountActive: Boolean,
	) -> T,
) : Function1<SqlCursor, T> {
	override fun invoke(cursor: SqlCursor): T {
		// Columns the lambda types as non-null are forced with !!, so a SQL NULL there throws;
		// column 15 becomes true only when it holds exactly 1.
		return mapper.invoke(
			cursor.getString(0)!!,
			cursor.getString(1)!!,
			cursor.getLong(2)!!,
			cursor.getLong(3),
			cursor.getString(4),
			cursor.getLong(5),
			cursor.getString(6),
			cursor.getString(7)!!,
			cursor.getDouble(8)!!,
			cursor.getDouble(9),
			cursor.getString(10),
			cursor.getString(11),
			cursor.getString(12),
			cursor.getString(13)!!,
			cursor.getString(14),
			cursor.getLong(15)!! == 1L,
		)
	}
}
