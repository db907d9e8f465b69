/*
 * Binds the user qid of an AccountElementQuery as the statement's first and only parameter.
 */
package za.seldeRen

import com.squareup.sqldelight.db.SqlPreparedStatement

class AccountElementQueryBinder(
	private val query: PersistenceQueriesImpl.AccountElementQuery,
) : Function1<SqlPreparedStatement, Unit> {
	override fun invoke(statement: SqlPreparedStatement) {
		statement.bindString(1, query.userQid)
	}
}
