/*
 * Binds account qid then registration uuid to parameters 1 and 2, the reverse of
 * AccountForClientDetailsQueryBinder's order.
 */
package za.seldeRen

import com.squareup.sqldelight.db.SqlPreparedStatement

class ProductForAccountQueryBinder(
	private val query: PersistenceQueriesImpl.ProductForAccountQuery,
) : Function1<SqlPreparedStatement, Unit> {
	override fun invoke(statement: SqlPreparedStatement) {
		statement.bindString(1, query.accountQid)
		statement.bindString(2, query.accountRegistrationUuid)
	}
}
