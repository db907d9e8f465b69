/*
 * Binds the user qid of a SalesElementQuery as the statement's first parameter.
 */
package za.seldeRen

import com.squareup.sqldelight.db.SqlPreparedStatement

class SalesElementQueryBinder(
	private val query: PersistenceQueriesImpl.SalesElementQuery,
) : Function1<SqlPreparedStatement, Unit> {
	override fun invoke(statement: SqlPreparedStatement) {
		statement.bindString(1, query.userQid)
	}
}
