/*
 * Writes rows of the keycode_reservation_1_ table through a SqlDriver: bulk deletes by qid or
 * unitQid, marking rows as used, and upserting. Each method runs one bound statement, then calls
 * notifyQueries so listeners on keycode_reservation_1_ re-run their queries.
 */
package za

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver

public class KeycodeReservation_1_Queries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  public fun clearQidIn(qid: Collection<String>) {
    // Builds one placeholder per element, so three qids give (?, ?, ?) and the SQL text depends on
    // the collection size.
    val qidIndexes = createArguments(count = qid.size)
    // Passes a null identifier because the statement text changes with the collection size and so
    // cannot be cached under one id.
    driver.execute(null, """
        |DELETE FROM keycode_reservation_1_
        |WHERE qid IN $qidIndexes
        """.trimMargin(), qid.size) {
          qid.forEachIndexed { index, qid_ ->
            bindString(index, qid_)
          }
        }
    notifyQueries(-842343348) { emit ->
      emit("keycode_reservation_1_")
    }
  }

  public fun clearUnitQidIn(unitQid: Collection<String>) {
    val unitQidIndexes = createArguments(count = unitQid.size)
    driver.execute(null, """
        |DELETE FROM keycode_reservation_1_
        |WHERE unitQid IN $unitQidIndexes
        """.trimMargin(), unitQid.size) {
          unitQid.forEachIndexed { index, unitQid_ ->
            bindString(index, unitQid_)
          }
        }
    notifyQueries(-1575252056) { emit ->
      emit("keycode_reservation_1_")
    }
  }

  public fun markAsUsed(messageId: Long, unitQid: String) {
    // Changes nothing when no row matches both messageId and unitQid.
    driver.execute(-10557628, """
        |UPDATE keycode_reservation_1_ SET isUsed = 1
        |WHERE messageId = ? AND unitQid = ?
        """.trimMargin(), 2) {
          bindLong(0, messageId)
          bindString(1, unitQid)
        }
    notifyQueries(-10557628) { emit ->
      emit("keycode_reservation_1_")
    }
  }

  public fun save(
    isUsed: Boolean,
    messageId: Long,
    qid: String,
    unitQid: String,
    userQid: String?,
  ) {
    // SQLite's REPLACE deletes any row that conflicts on a unique key before inserting, so saving
    // the same key again overwrites the row instead of failing.
    driver.execute(-1404655995, """
        |REPLACE INTO keycode_reservation_1_(
        |    isUsed,
        |    messageId,
        |    qid,
        |    unitQid,
        |    userQid
        |)
        |VALUES (?, ?, ?, ?, ?)
        """.trimMargin(), 5) {
          bindBoolean(0, isUsed)
          bindLong(1, messageId)
          bindString(2, qid)
          bindString(3, unitQid)
          bindString(4, userQid)
        }
    notifyQueries(-1404655995) { emit ->
      emit("keycode_reservation_1_")
    }
  }
}
