/*
 * Runs the SQL for the note_1_ table through a SqlDriver: two lookups that turn each cursor row
 * into a caller-chosen type (Note_1_ by default), plus a delete by uuid, a delete of all rows and
 * an upsert. Each lookup builds a Query registered in its own listener list. Every write then
 * passes both lists to notifyQueries, so live results refresh. Nullable arguments switch the SQL
 * operator between "=" and "IS", because "= NULL" never matches in SQL.
 */
package za.seldeRen

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList
import za.Note_1_
import za.Note_1_Queries

internal class Note_1_QueriesImpl(
  private val database: DatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), Note_1_Queries {
  /**
   * Listener list shared by every SelectByAccountIdentifierQuery; all three writes notify it.
   */
  internal val selectByAccountIdentifier: MutableList<Query<*>> =
      copyOnWriteList()

  internal val selectByIdentifier: MutableList<Query<*>> =
      copyOnWriteList()

  /**
   * Cursor indices 0–7 follow the mapper's parameter order; the !! on body, recordedWhen and
   * recorderStub throws if a row holds NULL in those columns.
   */
  override fun <T : Any> selectByAccountIdentifier(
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

  /**
   * Builds Note_1_ values by passing its constructor as the mapper.
   */
  override fun selectByAccountIdentifier(accountQid: String?, accountRegistrationUuid: String?):
      Query<Note_1_> = selectByAccountIdentifier(accountQid, accountRegistrationUuid, ::Note_1_)

  override fun <T : Any> selectByIdentifier(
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

  override fun selectByIdentifier(qid: String?, uuid: String?): Query<Note_1_> =
      selectByIdentifier(qid, uuid, ::Note_1_)

  /**
   * A null uuid yields "WHERE uuid IS ?" with NULL bound, so it deletes the rows whose uuid is
   * NULL rather than none.
   */
  override fun clearByUuid(uuid: String?) {
    driver.execute(null, """
        |DELETE FROM note_1_
        |WHERE uuid ${ if (uuid == null) "IS" else "=" } ?
        """.trimMargin(), 1) {
          bindString(1, uuid)
        }
    // Both lists are notified because a deleted row may appear in either lookup's results.
    notifyQueries(370783401) { database.note_1_Queries.selectByIdentifier +
            database.note_1_Queries.selectByAccountIdentifier }
  }

  override fun clearAll() {
    driver.execute(-1019703030, """DELETE FROM note_1_""", 0)
    notifyQueries(-1019703030) { database.note_1_Queries.selectByIdentifier +
            database.note_1_Queries.selectByAccountIdentifier }
  }

  override fun save(
    accountQid: String?,
    accountRegistrationUuid: String?,
    body: String,
    recordedWhen: Long,
    lastNoteUpdate: String?,
    qid: String?,
    recorderStub: String,
    uuid: String?,
  ) {
    // REPLACE INTO inserts, or replaces a row that conflicts on a unique key. The first COALESCE
    // fills a null accountRegistrationUuid from any existing row with the same non-null
    // accountQid. The second reuses the uuid of a row with the same non-null qid. For example,
    // saving qid "q1" with a null uuid, after a row q1/u7 exists, stores u7. A null accountQid or
    // qid makes its subquery match nothing, so that COALESCE yields NULL.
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
        |         WHERE accountQid ${ if (accountQid == null) "IS" else "=" } ? AND accountQid IS NOT NULL LIMIT 1)
        |    ),
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    COALESCE(?, (SELECT uuid FROM note_1_ WHERE qid ${ if (qid != null) "=" else "IS" } ? AND qid IS NOT NULL))
        |)
        """.trimMargin(), 10) {
          // Ten bindings for eight columns: slots 3 and 10 repeat accountQid and qid for the
          // subqueries, in placeholder order.
          bindString(1, accountQid)
          bindString(2, accountRegistrationUuid)
          bindString(3, accountQid)
          bindString(4, body)
          bindLong(5, recordedWhen)
          bindString(6, lastNoteUpdate)
          bindString(7, qid)
          bindString(8, recorderStub)
          bindString(9, uuid)
          bindString(10, qid)
        }
    notifyQueries(-2576013) { database.note_1_Queries.selectByIdentifier +
            database.note_1_Queries.selectByAccountIdentifier }
  }

  /**
   * A row matches if either argument matches its column. With both arguments null, this returns
   * rows where either column is NULL. Results are newest first by recordedWhen.
   */
  private inner class SelectByAccountIdentifierQuery<out T : Any>(
    val accountQid: String?,
    val accountRegistrationUuid: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectByAccountIdentifier, mapper) {
    override fun execute(): SqlCursor {
      return driver.executeQuery(null, """
      |SELECT *
      |FROM note_1_
      |WHERE accountQid ${ if (accountQid == null) "IS" else "=" } ? OR accountRegistrationUuid ${ if (accountRegistrationUuid != null) "=" else "IS" } ?
      |ORDER BY recordedWhen DESC
      """.trimMargin(), 2) {
        bindString(1, accountQid)
        bindString(2, accountRegistrationUuid)
      }
    }

    override fun toString(): String = "Note_1_.sq:selectByAccountIdentifier"
  }

  /**
   * Matches on qid or uuid with the same IS/= switching, so one null argument still matches rows
   * whose column is NULL.
   */
  private inner class SelectByIdentifierQuery<out T : Any>(
    val qid: String?,
    val uuid: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectByIdentifier, mapper) {
    override fun execute(): SqlCursor {
      return driver.executeQuery(null, """
      |SELECT *
      |FROM note_1_
      |WHERE qid ${ if (qid == null) "IS" else "=" } ? OR uuid ${ if (uuid != null) "=" else "IS" } ?
      """.trimMargin(), 2) {
        bindString(1, qid)
        bindString(2, uuid)
      }
    }

    override fun toString(): String = "Note_1_.sq:selectByIdentifier"
  }
}
