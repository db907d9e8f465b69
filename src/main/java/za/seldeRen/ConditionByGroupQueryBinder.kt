/*
 * Binds the group qid of a ConditionByGroupQuery to the statement's first and only parameter.
 */
package za.seldeRen

import com.squareup.sqldelight.db.SqlPreparedStatement

class ConditionByGroupQueryBinder(
	private val query: PersistenceQueriesImpl.ConditionByGroupQuery,
) : Function1<SqlPreparedStatement, Unit> {
	override fun invoke(statement: SqlPreparedStatement) {
		statement.bindString(1, query.groupQid)
	}
}
