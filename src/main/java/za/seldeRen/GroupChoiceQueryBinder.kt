/*
 * Binds seven parameters from a GroupChoiceQuery in the fixed order the SQL placeholders expect.
 */
package za.seldeRen

import com.squareup.sqldelight.db.SqlPreparedStatement

class GroupChoiceQueryBinder(
	private val query: PersistenceQueriesImpl.GroupChoiceQuery,
) : Function1<SqlPreparedStatement, Unit> {
	override fun invoke(statement: SqlPreparedStatement) {
		statement.bindLong(1, query.isApprovalIncluded)
		statement.bindString(2, query.groupQid)
		// Each qid fills two consecutive positions, so the query text uses every qid at two
		// placeholders.
		statement.bindString(3, query.groupQid)
		statement.bindString(4, query.conditionQid)
		statement.bindString(5, query.conditionQid)
		statement.bindString(6, query.productQid)
		statement.bindString(7, query.productQid)
	}
}
