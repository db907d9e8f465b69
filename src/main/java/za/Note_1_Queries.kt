/*
 * Reads and writes the note_1_ table through a SqlDriver. The two selects return live Query
 * objects, and save, clearByUuid and clearAll change rows and then call notifyQueries with the
 * table key "note_1_". Each select comes in two forms: one takes a mapper over the eight columns,
 * and the other uses that mapper to build Note_1_. The private query classes register their
 * listeners under the same key, so a write made here makes open selects re-run. Nullable filter
 * arguments switch the SQL between "IS ?" and "= ?" so that null matches stored NULLs, and those
 * statements pass a null identifier because their text varies.
 */
package za

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlPreparedStatement

public class Note_1_Queries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Columns are read by position in the SELECT order. body, recordedWhen and recorderStub are
   * asserted non-null with !!, so a NULL in any of them throws during mapping.
   */
  public fun <T : Any> selectByAccountIdentifier(
    accountQid: String?,
    accountRegistrationUuid: String?,
    mapper: (
      accountQid: String?,
      accountRegistrationUuid: String?,
      body: String,
      recordedWhen: Long,
      lastNoteUpdate: String?,
      qid: String?,
      recorderStub: String,
      uuid: String?,
    ) -> T,
  ): Query<T> = SelectByAccountIdentifierQuery(accountQid, accountRegistrationUuid) { cursor ->
    mapper(
      cursor.getString(0),
      cursor.getString(1),
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6)!!,
      cursor.getString(7)
    )
  }

  public fun selectByAccountIdentifier(accountQid: String?, accountRegistrationUuid: String?):
      Query<Note_1_> = selectByAccountIdentifier(accountQid, accountRegistrationUuid) {
      accountQid, accountRegistrationUuid, body, recordedWhen, lastNoteUpdate, qid, recorderStub,
      uuid ->
    Note_1_(
      accountQid,
      accountRegistrationUuid,
      body,
      recordedWhen,
      lastNoteUpdate,
      qid,
      recorderStub,
      uuid
    )
  }

  /**
   * Matches a note when either qid or uuid equals the given value. The SELECT has no ORDER BY, so
   * row order is left to the database.
   */
  public fun <T : Any> selectByIdentifier(
    qid: String?,
    uuid: String?,
    mapper: (
      accountQid: String?,
      accountRegistrationUuid: String?,
      body: String,
      recordedWhen: Long,
      lastNoteUpdate: String?,
      qid: String?,
      recorderStub: String,
      uuid: String?,
    ) -> T,
  ): Query<T> = SelectByIdentifierQuery(qid, uuid) { cursor ->
    mapper(
      cursor.getString(0),
      cursor.getString(1),
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6)!!,
      cursor.getString(7)
    )
  }

  /**
   * The lambda names its qid and uuid parameters qid_ and uuid_ so they do not shadow this
   * function's own parameters.
   */
  public fun selectByIdentifier(qid: String?, uuid: String?): Query<Note_1_> =
      selectByIdentifier(qid, uuid) { accountQid, accountRegistrationUuid, body, recordedWhen,
      lastNoteUpdate, qid_, recorderStub, uuid_ ->
    Note_1_(
      accountQid,
      accountRegistrationUuid,
      body,
      recordedWhen,
      lastNoteUpdate,
      qid_,
      recorderStub,
      uuid_
    )
  }

  /**
   * A null uuid deletes every row whose uuid is NULL, because the statement then reads WHERE uuid
   * IS NULL.
   */
  public fun clearByUuid(uuid: String?) {
    driver.execute(null, """
        |DELETE FROM note_1_
        |WHERE uuid ${if (uuid == null) "IS" else "="} ?
        """.trimMargin(), 1) {
          bindString(0, uuid)
        }
    // Fires the listeners registered on note_1_, so selects built by this class re-run after the
    // delete.
    notifyQueries(370783401) { emit ->
      emit("note_1_")
    }
  }

  public fun clearAll() {
    // The SQL text is fixed, so a constant identifier can be passed, and the same number is reused
    // for notifyQueries.
    driver.execute(-1019703030, """DELETE FROM note_1_""", 0)
    notifyQueries(-1019703030) { emit ->
      emit("note_1_")
    }
  }

  /**
   * Writes a note with REPLACE, so a row that clashes on a uniqueness constraint is overwritten
   * instead of failing. A null accountRegistrationUuid or uuid is filled from an existing row.
   */
  public fun save(
    accountQid: String?,
    accountRegistrationUuid: String?,
    body: String,
    recordedWhen: Long,
    lastNoteUpdate: String?,
    qid: String?,
    recorderStub: String,
    uuid: String?,
  ) {
    // Example: if a row with accountQid "A" already holds registration "R1", then save("A", null,
    // …) stores "R1". With a null accountQid the lookup reads accountQid IS NULL AND accountQid IS
    // NOT NULL, which matches nothing, so the value stays NULL. uuid is filled the same way from a
    // row with the same qid.
    driver.execute(null, """
        |REPLACE INTO note_1_(
        |    accountQid,
        |    accountRegistrationUuid,
        |    body,
        |    recordedWhen,
        |    lastNoteUpdate,
        |    qid,
        |    recorderStub,
        |    uuid
        |)
        |VALUES (
        |    ?,
        |    COALESCE(
        |        ?,
        |        (SELECT accountRegistrationUuid FROM note_1_
        |         WHERE accountQid ${if (accountQid == null) "IS" else "="} ? AND accountQid IS NOT NULL LIMIT 1)
        |    ),
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    COALESCE(?, (SELECT uuid FROM note_1_ WHERE qid ${if (qid == null) "IS" else "="} ? AND qid IS NOT NULL))
        |)
        """.trimMargin(), 10) {
          // There are ten placeholders for eight columns, because accountQid and qid are each
          // bound twice: once for the column and once for their lookup subquery. Indices must
          // therefore follow the placeholders left to right.
          bindString(0, accountQid)
          bindString(1, accountRegistrationUuid)
          bindString(2, accountQid)
          bindString(3, body)
          bindLong(4, recordedWhen)
          bindString(5, lastNoteUpdate)
          bindString(6, qid)
          bindString(7, recorderStub)
          bindString(8, uuid)
          bindString(9, qid)
        }
    notifyQueries(-2576013) { emit ->
      emit("note_1_")
    }
  }

  /**
   * The filter values are fixed at construction, and execute rebuilds the SQL text from their
   * nullness on every run.
   */
  private inner class SelectByAccountIdentifierQuery<out T : Any>(
    public val accountQid: String?,
    public val accountRegistrationUuid: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("note_1_", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("note_1_", listener = listener)
    }

    /**
     * Either match is enough, and rows come back newest recordedWhen first. A null argument
     * matches rows where that column is NULL. For example, ("A", null) returns rows with
     * accountQid "A" plus every row whose accountRegistrationUuid is NULL.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null, """
    |SELECT note_1_.accountQid, note_1_.accountRegistrationUuid, note_1_.body, note_1_.recordedWhen, note_1_.lastNoteUpdate, note_1_.qid, note_1_.recorderStub, note_1_.uuid
    |FROM note_1_
    |WHERE accountQid ${if (accountQid == null) "IS" else "="} ? OR accountRegistrationUuid ${if (accountRegistrationUuid == null) "IS" else "="} ?
    |ORDER BY recordedWhen DESC
    """.trimMargin(), mapper, 2) {
      bindString(0, accountQid)
      bindString(1, accountRegistrationUuid)
    }

    override fun toString(): String = "Note_1_.sq:selectByAccountIdentifier"
  }

  private inner class SelectByIdentifierQuery<out T : Any>(
    public val qid: String?,
    public val uuid: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("note_1_", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("note_1_", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null, """
    |SELECT note_1_.accountQid, note_1_.accountRegistrationUuid, note_1_.body, note_1_.recordedWhen, note_1_.lastNoteUpdate, note_1_.qid, note_1_.recorderStub, note_1_.uuid
    |FROM note_1_
    |WHERE qid ${if (qid == null) "IS" else "="} ? OR uuid ${if (uuid == null) "IS" else "="} ?
    """.trimMargin(), mapper, 2) {
      bindString(0, qid)
      bindString(1, uuid)
    }

    override fun toString(): String = "Note_1_.sq:selectByIdentifier"
  }
}
