/*
 * Fills the statement's two parameters in order, registration uuid first and qid second; swapping
 * them would bind each value to the other placeholder.
 */
package za.seldeRen

import com.squareup.sqldelight.db.SqlPreparedStatement

class AccountForClientDetailsQueryBinder(
	private val query: PersistenceQueriesImpl.AccountForClientDetailsQuery,
) : Function1<SqlPreparedStatement, Unit> {
	override fun invoke(statement: SqlPreparedStatement) {
		statement.bindString(1, query.registrationUuid)
		statement.bindString(2, query.qid)
	}
}
