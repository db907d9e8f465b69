/*
 * Reads and writes the client_1_ table through a SQLDelight driver. Each write runs its SQL and
 * then calls notifyQueries with the table name, which re-runs any live query whose listener was
 * registered for client_1_, including SelectByIdentifierQuery. Nullable arguments choose "IS" or
 * "=" when the SQL text is built, so a null argument matches rows whose column is NULL instead of
 * matching nothing; statements whose text varies this way pass a null identifier to the driver.
 */
package za

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class Client_1_Queries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * The !! cannot fail, because the WHERE clause drops rows whose qid is NULL.
   */
  public fun selectAllQid(): Query<String> = Query(-1911749052, arrayOf("client_1_"), driver,
      "Client_1_.sq", "selectAllQid", "SELECT qid FROM client_1_ WHERE qid IS NOT NULL") { cursor ->
    cursor.getString(0)!!
  }

  /**
   * Matches a row when either qid or registrationUuid matches, so several rows can come back;
   * cursor indexes 0 to 5 follow the SELECT column order in SelectByIdentifierQuery.
   */
  public fun <T : Any> selectByIdentifier(
    qid: String?,
    registrationUuid: String?,
    mapper: (
      body: String?,
      name: String?,
      primaryPhone: String?,
      qid: String?,
      registrationUuid: String?,
      uploadToS3BugFixed: Long?
    ) -> T,
  ): Query<T> = SelectByIdentifierQuery(qid, registrationUuid) { cursor ->
    mapper(
      cursor.getString(0),
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4),
      cursor.getLong(5)
    )
  }

  public fun selectByIdentifier(qid: String?, registrationUuid: String?): Query<Client_1_> =
      selectByIdentifier(qid, registrationUuid) { body, name, primaryPhone, qid_, registrationUuid_,
    uploadToS3BugFixed ->
    Client_1_(
      body,
      name,
      primaryPhone,
      qid_,
      registrationUuid_,
      uploadToS3BugFixed
    )
  }

  public fun clearQidIn(qid: Collection<String>) {
    // Builds one placeholder per element, e.g. two qids give "IN (?, ?)", bound at indexes 0 and 1
    // below.
    val qidIndexes = createArguments(count = qid.size)
    driver.execute(null, """
        |DELETE FROM client_1_
        |WHERE qid IN $qidIndexes
        """.trimMargin(), qid.size) {
          qid.forEachIndexed { index, qid_ ->
              bindString(index, qid_)
          }
        }
    notifyQueries(1583318721) { emit ->
      emit("client_1_")
    }
  }

  public fun clearAll() {
    // The SQL text never changes, so a constant identifier lets the driver reuse the statement.
    driver.execute(1910010065, """DELETE FROM client_1_""", 0)
    notifyQueries(1910010065) { emit ->
      emit("client_1_")
    }
  }

  public fun save(
    body: String?,
    name: String?,
    primaryPhone: String?,
    qid: String?,
    registrationUuid: String?,
  ) {
    // When the new row clashes with a uniqueness constraint, REPLACE deletes the old row and
    // inserts this one. A null registrationUuid falls back to the stored one of the row with the
    // same non-null qid, and the flag column keeps the value of a row matching qid or
    // registrationUuid, else 0. Example: stored row qid Q1, uuid U1, flag 1; save(b, n, p, "Q1",
    // null) writes U1 and 1.
    driver.execute(null, """
        |REPLACE INTO client_1_(
        |    body,
        |    name,
        |    primaryPhone,
        |    qid,
        |    registrationUuid,
        |    uploadToS3BugFixed
        |)
        |VALUES (
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    COALESCE(?, (SELECT registrationUuid FROM client_1_ WHERE qid ${ if (qid == null) "IS" else "=" } ? AND qid IS NOT NULL)),
        |    COALESCE(
        |        (SELECT uploadToS3BugFixed FROM client_1_ WHERE qid ${ if (qid == null) "IS" else "=" } ? OR registrationUuid ${ if (registrationUuid == null) "IS" else "=" } ?),
        |        0
        |    )
        |)
        """.trimMargin(), 8) {
          // Indexes 5 to 7 repeat qid, qid and registrationUuid for the two subqueries; their
          // order must match the placeholders above.
          bindString(0, body)
          bindString(1, name)
          bindString(2, primaryPhone)
          bindString(3, qid)
          bindString(4, registrationUuid)
          bindString(5, qid)
          bindString(6, qid)
          bindString(7, registrationUuid)
        }
    notifyQueries(1249217722) { emit ->
      emit("client_1_")
    }
  }

  /**
   * A null argument deletes every row whose registrationUuid is NULL.
   */
  public fun removeByRegistrationUuid(registrationUuid: String?) {
    driver.execute(null, """
        |DELETE FROM client_1_
        |WHERE registrationUuid ${ if (registrationUuid == null) "IS" else "=" } ?
        """.trimMargin(), 1) {
          bindString(0, registrationUuid)
        }
    notifyQueries(-980945684) { emit ->
      emit("client_1_")
    }
  }

  public fun setUploadToS3BugFixed(qid: String?) {
    driver.execute(null, """
        |UPDATE client_1_ SET uploadToS3BugFixed = 1
        |WHERE qid ${ if (qid == null) "IS" else "=" } ?
        """.trimMargin(), 1) {
          bindString(0, qid)
        }
    notifyQueries(1209516929) { emit ->
      emit("client_1_")
    }
  }

  /**
   * Listeners attach to the table name, so any write that notifies client_1_ makes this query run
   * again.
   */
  private inner class SelectByIdentifierQuery<out T : Any>(
    private val qid: String?,
    private val registrationUuid: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("client_1_", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("client_1_", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null, """
    |SELECT client_1_.body, client_1_.name, client_1_.primaryPhone, client_1_.qid, client_1_.registrationUuid, client_1_.uploadToS3BugFixed
    |FROM client_1_
    |WHERE qid ${ if (qid == null) "IS" else "=" } ? OR registrationUuid ${ if (registrationUuid ==
        null) "IS" else "=" } ?
    """.trimMargin(), mapper, 2) {
      bindString(0, qid)
      bindString(1, registrationUuid)
    }

    override fun toString(): String = "Client_1_.sq:selectByIdentifier"
  }
}
