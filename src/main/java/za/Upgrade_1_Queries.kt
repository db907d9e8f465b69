/*
 * Reads and writes rows of the upgrade_1_ table through the given SqlDriver. selectByQid and
 * getIrrelevantQids return live Query objects that re-run when a listened-to table is notified.
 * save and clearQidIn each run one statement and then notify "upgrade_1_" so those queries
 * refresh. getIrrelevantQids lists upgrades whose newAccountQid no longer matches an account_1_
 * row, and its output fits clearQidIn's argument.
 */
package za

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class Upgrade_1_Queries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Columns are read by position in the SELECT's order (0 = createdWhen … 11 = type), so
   * reordering the SQL columns means reordering these reads; only qid at index 8 is asserted
   * non-null.
   */
  public fun <T : Any> selectByQid(qid: String, mapper: (
    createdWhen: Long?,
    embedded: String?,
    newAccountLastNumber: String?,
    newAccountNumber: String?,
    newAccountQid: String?,
    oldAccountLastNumber: String?,
    oldAccountNumber: String?,
    oldAccountQid: String?,
    qid: String,
    recorderUserStub: String?,
    action: String?,
    type: String?,
  ) -> T): Query<T> = SelectByQidQuery(qid) { cursor ->
    mapper(
      cursor.getLong(0),
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8)!!,
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11)
    )
  }

  /**
   * The lambda's qid_ parameter avoids shadowing the qid argument being searched for; each row
   * becomes one Upgrade_1_ in the same field order.
   */
  public fun selectByQid(qid: String): Query<Upgrade_1_> = selectByQid(qid) { createdWhen,
      embedded, newAccountLastNumber, newAccountNumber, newAccountQid, oldAccountLastNumber,
      oldAccountNumber, oldAccountQid, qid_, recorderUserStub, action, type ->
    Upgrade_1_(
      createdWhen,
      embedded,
      newAccountLastNumber,
      newAccountNumber,
      newAccountQid,
      oldAccountLastNumber,
      oldAccountNumber,
      oldAccountQid,
      qid_,
      recorderUserStub,
      action,
      type
    )
  }

  /**
   * A row whose newAccountQid is NULL never appears here, because NULL NOT IN (...) is not true;
   * the query listens on both tables since a change to either can alter the result.
   */
  public fun getIrrelevantQids(): Query<String> = Query(-751965839, arrayOf("upgrade_1_",
      "account_1_"), driver, "Upgrade_1_.sq", "getIrrelevantQids", """
  |SELECT qid
  |FROM upgrade_1_
  |WHERE newAccountQid NOT IN (SELECT qid FROM account_1_)
  """.trimMargin()) { cursor ->
    cursor.getString(0)!!
  }

  public fun save(
    createdWhen: Long?,
    embedded: String?,
    newAccountLastNumber: String?,
    newAccountNumber: String?,
    newAccountQid: String?,
    oldAccountLastNumber: String?,
    oldAccountNumber: String?,
    oldAccountQid: String?,
    qid: String,
    recorderUserStub: String?,
    action: String?,
    type: String?,
  ) {
    // REPLACE removes any row that conflicts on a uniqueness constraint before inserting, so every
    // column is rewritten and arguments passed as null overwrite stored values.
    driver.execute(-1246370097, """
    |REPLACE INTO upgrade_1_(
    |    createdWhen,
    |    embedded,
    |    newAccountLastNumber,
    |    newAccountNumber,
    |    newAccountQid,
    |    oldAccountLastNumber,
    |    oldAccountNumber,
    |    oldAccountQid,
    |    qid,
    |    recorderUserStub,
    |    action,
    |    type
    |)
    |VALUES (
    |    ?,
    |    ?,
    |    ?,
    |    ?,
    |    ?,
    |    ?,
    |    ?,
    |    ?,
    |    ?,
    |    ?,
    |    ?,
    |    ?
    |)
    """.trimMargin(), 12) {
      // Bind indexes are zero-based and must follow the column list above, with twelve
      // placeholders in total.
      bindLong(0, createdWhen)
      bindString(1, embedded)
      bindString(2, newAccountLastNumber)
      bindString(3, newAccountNumber)
      bindString(4, newAccountQid)
      bindString(5, oldAccountLastNumber)
      bindString(6, oldAccountNumber)
      bindString(7, oldAccountQid)
      bindString(8, qid)
      bindString(9, recorderUserStub)
      bindString(10, action)
      bindString(11, type)
    }
    // Notifying after the write lets live queries on upgrade_1_ re-execute.
    notifyQueries(-1246370097) { emit ->
      emit("upgrade_1_")
    }
  }

  public fun clearQidIn(qid: Collection<String>) {
    // Builds a parenthesised list with one placeholder per element; for ["a", "b"] there are two
    // placeholders, bound as index 0 = "a" and 1 = "b".
    val qidIndexes = createArguments(count = qid.size)
    // The identifier is null because the SQL text changes with the collection size.
    driver.execute(null, """
        |DELETE FROM upgrade_1_
        |WHERE qid IN $qidIndexes
        """.trimMargin(), qid.size) {
      qid.forEachIndexed { index, qid_ ->
          bindString(index, qid_)
      }
    }
    notifyQueries(-1588118250) { emit ->
      emit("upgrade_1_")
    }
  }

  /**
   * Inner so it can reach the enclosing driver; it stores the qid so every execution binds the
   * same value.
   */
  private inner class SelectByQidQuery<out T : Any>(
    private val qid: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("upgrade_1_", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("upgrade_1_", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-144871353, """
    |SELECT upgrade_1_.createdWhen, upgrade_1_.embedded, upgrade_1_.newAccountLastNumber, upgrade_1_.newAccountNumber, upgrade_1_.newAccountQid, upgrade_1_.oldAccountLastNumber, upgrade_1_.oldAccountNumber, upgrade_1_.oldAccountQid, upgrade_1_.qid, upgrade_1_.recorderUserStub, upgrade_1_.action, upgrade_1_.type
    |FROM upgrade_1_
    |WHERE qid = ?
    """.trimMargin(), mapper, 1) {
      bindString(0, qid)
    }

    override fun toString(): String = "Upgrade_1_.sq:selectByQid"
  }
}
