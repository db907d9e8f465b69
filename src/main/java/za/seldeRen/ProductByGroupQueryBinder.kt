/*
 * Binds the group qid of a ProductByGroupQuery as the statement's first parameter.
 */
package za.seldeRen

import com.squareup.sqldelight.db.SqlPreparedStatement

class ProductByGroupQueryBinder(
	private val query: PersistenceQueriesImpl.ProductByGroupQuery,
) : Function1<SqlPreparedStatement, Unit> {
	override fun invoke(statement: SqlPreparedStatement) {
		statement.bindString(1, query.groupQid)
	}
}
