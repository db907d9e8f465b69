/*
 * Binds a UnitProductQuery whose parameter count depends on its numbers list: two fixed values,
 * then each number, then qid and signature.
 */
package za.seldeRen

import com.squareup.sqldelight.db.SqlPreparedStatement

class UnitProductQueryBinder(
	private val query: PersistenceQueriesImpl.UnitProductQuery,
) : Function1<SqlPreparedStatement, Unit> {
	override fun invoke(statement: SqlPreparedStatement) {
		statement.bindString(1, query.accountQid)
		statement.bindString(2, query.accountRegUuid)
		// Numbers occupy parameters 3 onward; qid and signature come after them
		query.numbers.forEachIndexed { index, numbers ->
			statement.bindString(index + 3, numbers)
		}
		// Positions follow from the list size: with three numbers they fill 3 to 5, so qid goes to
		// 6 and signature to 7; an empty list puts them at 3 and 4.
		statement.bindString(query.numbers.size + 3, query.qid)
		statement.bindString(query.numbers.size + 4, query.signature)
	}
}
