/*
 * Binds the user qid and then the unit qid of a NextReservationQuery to parameters 1 and 2.
 */
package za.seldeRen

import com.squareup.sqldelight.db.SqlPreparedStatement

class NextReservationQueryBinder(
	private val query: PersistenceQueriesImpl.NextReservationQuery,
) : Function1<SqlPreparedStatement, Unit> {
	override fun invoke(statement: SqlPreparedStatement) {
		statement.bindString(1, query.userQid)
		statement.bindString(2, query.unitQid)
	}
}
