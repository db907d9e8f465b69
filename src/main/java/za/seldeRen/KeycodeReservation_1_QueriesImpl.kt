/*
 * Runs the write statements on the keycode_reservation_1_ table through a SqlDriver: bulk deletes
 * by qid or unitQid, marking a reservation as used, and upserting one row. Each statement binds
 * its arguments by 1-based position. It then notifies the reservationByUnit and nextReservation
 * queries held by database.persistenceQueries so their listeners re-run.
 */
package za.seldeRen

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import za.KeycodeReservation_1_Queries

internal class KeycodeReservation_1_QueriesImpl(
  private val database: DatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), KeycodeReservation_1_Queries {
  override fun clearQidIn(qid: Collection<String>) {
    // createArguments builds one placeholder per element, so three qids give three placeholders,
    // which the loop below binds at positions 1 to 3.
    val qidIndexes = createArguments(count = qid.size)
    // No statement identifier is passed because the SQL text changes with the size of the
    // collection.
    driver.execute(null, """
    |DELETE FROM keycode_reservation_1_
    |WHERE qid IN $qidIndexes
    """.trimMargin(), qid.size) {
      qid.forEachIndexed { index, qid_ ->
          bindString(index + 1, qid_)
      }
    }
    notifyQueries(-842343348, {database.persistenceQueries.reservationByUnit + database.persistenceQueries.nextReservation})
  }

  override fun clearUnitQidIn(unitQid: Collection<String>) {
    val unitQidIndexes = createArguments(count = unitQid.size)
    driver.execute(null, """
    |DELETE FROM keycode_reservation_1_
    |WHERE unitQid IN $unitQidIndexes
    """.trimMargin(), unitQid.size) {
      unitQid.forEachIndexed { index, unitQid_ ->
          bindString(index + 1, unitQid_)
      }
    }
    notifyQueries(-1575252056, {database.persistenceQueries.reservationByUnit + database.persistenceQueries.nextReservation})
  }

  override fun markAsUsed(messageId: Long, unitQid: String) {
    // Only rows that match both messageId and unitQid are updated, and if none match, nothing
    // changes.
    driver.execute(-10557628, """
        |UPDATE keycode_reservation_1_ SET isUsed = 1
        |WHERE messageId = ? AND unitQid = ?""".trimMargin(), 2) {
          bindLong(1, messageId)
          bindString(2, unitQid)
        }
    notifyQueries(-10557628, {database.persistenceQueries.reservationByUnit + database.persistenceQueries.nextReservation})
  }

  override fun save(
    isUsed: Boolean,
    messageId: Long,
    qid: String,
    unitQid: String,
    userQid: String?
  ) {
    // With REPLACE, a row that conflicts on a unique key is replaced instead of rejected.
    driver.execute(-1404655995, """REPLACE INTO keycode_reservation_1_(
    |    isUsed,
    |    messageId,
    |    qid,
    |    unitQid,
    |    userQid
    |)
    |VALUES (?, ?, ?, ?, ?)""".trimMargin(), 5) {
          // SQLite has no boolean type, so isUsed is stored as 1 or 0.
          bindLong(1, if (isUsed) 1L else 0L)
          bindLong(2, messageId)
          bindString(3, qid)
          bindString(4, unitQid)
          bindString(5, userQid)
        }
    notifyQueries(-1404655995, {database.persistenceQueries.reservationByUnit + database.persistenceQueries.nextReservation})
  }
}
