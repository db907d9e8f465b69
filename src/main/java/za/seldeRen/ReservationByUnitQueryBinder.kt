package za.seldeRen

import com.squareup.sqldelight.db.SqlPreparedStatement

class ReservationByUnitQueryBinder(
	private val query: PersistenceQueriesImpl.ReservationByUnitQuery,
) : Function1<SqlPreparedStatement, Unit> {
	/**
	 * The parameter count is one plus unitQid.size; three unit qids use indexes 2 to 4.
	 */
	override fun invoke(statement: SqlPreparedStatement) {
		statement.bindString(1, query.userQid)
		// Unit qids follow the user qid, starting at parameter 2
		query.unitQid.forEachIndexed { index, unitQid ->
			statement.bindString(index + 2, unitQid)
		}
	}
}
