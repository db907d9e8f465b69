/*
 * Reads and writes rows of the job_4_ table and keeps any observing queries up to date through
 * SQLDelight. Each read method builds a private Query subclass whose execute() runs the SQL. Each
 * of these subclasses registers with one of the copy-on-write listener lists, and its cursor
 * columns are mapped in a fixed order either to Job_4_ or to a caller's mapper. Every write method
 * runs its statement through the driver and then calls notifyQueries with the same identifier and
 * the same combined list of listeners. That list includes queries owned by other query classes
 * reached through database.
 */
package za.seldeRen

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList
import za.Job_4_
import za.Job_4_Queries

internal class Job_4_QueriesImpl(
  private val database: DatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), Job_4_Queries {
  /**
   * Each list holds the live queries of one read method, so that notifyQueries can tell exactly
   * those queries to re-run after a write.
   */
  internal val getTypeByGroupRequest: MutableList<Query<*>> = copyOnWriteList()

  internal val getInTypeList: MutableList<Query<*>> = copyOnWriteList()

  internal val getNextBatch: MutableList<Query<*>> = copyOnWriteList()

  internal val getOneForType: MutableList<Query<*>> = copyOnWriteList()

  internal val getAnyJobsHaveErrors: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Returns how many rows share the given groupRequest; count(*) always yields one non-null row,
   * which is why the value is unwrapped with !!.
   */
  override fun getTypeByGroupRequest(groupRequest: String?): Query<Long> = GetTypeByGroupRequestQuery(groupRequest) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Reads columns 0 to 7 in table order and turns the stored 0/1 isMutation into a Boolean; only
   * exactly 1 maps to true.
   */
  fun <T : Any> getInTypeList(type: Collection<String>, mapper: (
    id: Long,
    errorCount: Long,
    groupRequest: String?,
    errorElapsedTime: Long,
    isMutation: Boolean,
    json: String,
    type: String,
    userStub: String?
  ) -> T): Query<T> = GetInTypeListQuery(type) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2),
      cursor.getLong(3)!!,
      cursor.getLong(4)!! == 1L,
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7)
    )
  }

  /**
   * Default mapping onto Job_4_; type_ avoids clashing with the type collection parameter.
   */
  override fun getInTypeList(type: Collection<String>): Query<Job_4_> = getInTypeList(type) { id, errorCount, groupRequest, errorElapsedTime, isMutation, json, type_, userStub ->
    Job_4_(
      id,
      errorCount,
      groupRequest,
      errorElapsedTime,
      isMutation,
      json,
      type_,
      userStub
    )
  }

  /**
   * Same column mapping as getInTypeList, over a page of at most ten rows starting at offset.
   */
  fun <T : Any> getNextBatch(offset: Long, mapper: (
    id: Long,
    errorCount: Long,
    groupRequest: String?,
    errorElapsedTime: Long,
    isMutation: Boolean,
    json: String,
    type: String,
    userStub: String?
  ) -> T): Query<T> = GetNextBatchQuery(offset) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2),
      cursor.getLong(3)!!,
      cursor.getLong(4)!! == 1L,
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7)
    )
  }

  override fun getNextBatch(offset: Long): Query<Job_4_> = getNextBatch(offset) { id, errorCount, groupRequest, errorElapsedTime, isMutation, json, type, userStub ->
    Job_4_(
      id,
      errorCount,
      groupRequest,
      errorElapsedTime,
      isMutation,
      json,
      type,
      userStub
    )
  }

  /**
   * Same column mapping as getInTypeList, limited to the first matching row.
   */
  fun <T : Any> getOneForType(type: String, mapper: (
    id: Long,
    errorCount: Long,
    groupRequest: String?,
    errorElapsedTime: Long,
    isMutation: Boolean,
    json: String,
    type: String,
    userStub: String?
  ) -> T): Query<T> = GetOneForTypeQuery(type) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2),
      cursor.getLong(3)!!,
      cursor.getLong(4)!! == 1L,
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7)
    )
  }

  override fun getOneForType(type: String): Query<Job_4_> = getOneForType(type) { id, errorCount, groupRequest, errorElapsedTime, isMutation, json, type_, userStub ->
    Job_4_(
      id,
      errorCount,
      groupRequest,
      errorElapsedTime,
      isMutation,
      json,
      type_,
      userStub
    )
  }

  /**
   * Yields a single row holding 1 when any row has errorCount above zero and no rows otherwise, so
   * a null from executeAsOneOrNull means no job has errors.
   */
  override fun getAnyJobsHaveErrors(): Query<Long> = Query(417_010_221, getAnyJobsHaveErrors, driver, "Job_4_.sq", "getAnyJobsHaveErrors", """
  |SELECT 1
  |FROM job_4_
  |WHERE errorCount > 0
  |LIMIT 1
  """.trimMargin()) { cursor ->
    cursor.getLong(0)!!
  }

  override fun clear() {
    driver.execute(1_627_552_287, """DELETE FROM job_4_""", 0)
    // Notifies every listener list touched by job_4_ writes, including queries held by
    // persistenceQueries and prospect_1_Queries, which therefore re-run after each change to this
    // table.
    notifyQueries(1_627_552_287, {database.job_4_Queries.getInTypeList +
        database.persistenceQueries.accountElement + database.job_4_Queries.getOneForType +
        database.prospect_1_Queries.selectForProspectList +
        database.job_4_Queries.getAnyJobsHaveErrors + database.job_4_Queries.getTypeByGroupRequest +
        database.job_4_Queries.getNextBatch})
  }

  /**
   * Deletes at most one row, the one whose id matches; an unknown id changes nothing, but
   * listeners are still notified.
   */
  override fun remove(id: Long) {
    driver.execute(-662_262_030, """
        |DELETE FROM job_4_
        |WHERE id == ?
        """.trimMargin(), 1) {
          bindLong(1, id)
        }
    notifyQueries(-662_262_030, {database.job_4_Queries.getInTypeList +
        database.persistenceQueries.accountElement + database.job_4_Queries.getOneForType +
        database.prospect_1_Queries.selectForProspectList +
        database.job_4_Queries.getAnyJobsHaveErrors + database.job_4_Queries.getTypeByGroupRequest +
        database.job_4_Queries.getNextBatch})
  }

  /**
   * Bind order follows the SET clause, then WHERE, so a swapped errorElapsedTime and errorCount
   * would be stored in the wrong columns without any error.
   */
  override fun recordError(errorElapsedTime: Long, errorCount: Long, id: Long) {
    driver.execute(2_004_000_393, """
        |UPDATE job_4_
        |SET errorElapsedTime = ?, errorCount = ?
        |WHERE id = ?
        """.trimMargin(), 3) {
          bindLong(1, errorElapsedTime)
          bindLong(2, errorCount)
          bindLong(3, id)
        }
    notifyQueries(2_004_000_393, {database.job_4_Queries.getInTypeList +
        database.persistenceQueries.accountElement + database.job_4_Queries.getOneForType +
        database.prospect_1_Queries.selectForProspectList +
        database.job_4_Queries.getAnyJobsHaveErrors + database.job_4_Queries.getTypeByGroupRequest +
        database.job_4_Queries.getNextBatch})
  }

  /**
   * Applies to every row at once: errorElapsedTime goes back to -1 and errorCount to 0, after
   * which getAnyJobsHaveErrors returns no row.
   */
  override fun resetAllBackOff() {
    driver.execute(-1_426_951_640, """
        |UPDATE job_4_
        |SET errorElapsedTime = -1, errorCount = 0
        """.trimMargin(), 0)
    notifyQueries(-1_426_951_640, {database.job_4_Queries.getInTypeList +
        database.persistenceQueries.accountElement + database.job_4_Queries.getOneForType +
        database.prospect_1_Queries.selectForProspectList +
        database.job_4_Queries.getAnyJobsHaveErrors + database.job_4_Queries.getTypeByGroupRequest +
        database.job_4_Queries.getNextBatch})
  }

  /**
   * The id column is left out, so the database assigns it; isMutation is stored as 1 or 0.
   */
  override fun save(
    errorCount: Long,
    errorElapsedTime: Long,
    groupRequest: String?,
    isMutation: Boolean,
    json: String,
    type: String,
    userStub: String?
  ) {
    driver.execute(52_968_299, """
        |INSERT INTO job_4_(errorCount, errorElapsedTime, groupRequest, isMutation, json, type, userStub)
        |VALUES (?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 7) {
          bindLong(1, errorCount)
          bindLong(2, errorElapsedTime)
          bindString(3, groupRequest)
          bindLong(4, if (isMutation) 1L else 0L)
          bindString(5, json)
          bindString(6, type)
          bindString(7, userStub)
        }
    notifyQueries(52_968_299, {database.job_4_Queries.getInTypeList +
        database.persistenceQueries.accountElement + database.job_4_Queries.getOneForType +
        database.prospect_1_Queries.selectForProspectList +
        database.job_4_Queries.getAnyJobsHaveErrors + database.job_4_Queries.getTypeByGroupRequest +
        database.job_4_Queries.getNextBatch})
  }

  /**
   * REPLACE deletes any row that conflicts on a unique key before inserting, so every column must
   * be supplied rather than only the changed ones.
   */
  override fun update(
    id: Long?,
    errorCount: Long,
    errorElapsedTime: Long,
    groupRequest: String?,
    isMutation: Boolean,
    json: String,
    type: String,
    userStub: String?
  ) {
    driver.execute(-566_497_481, """
        |REPLACE INTO job_4_(
        |    id,
        |    errorCount,
        |    errorElapsedTime,
        |    groupRequest,
        |    isMutation,
        |    json,
        |    type,
        |    userStub
        |)
        |VALUES (
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?
        |)
        """.trimMargin(), 8) {
          // A null id is bound as SQL NULL.
          bindLong(1, id)
          bindLong(2, errorCount)
          bindLong(3, errorElapsedTime)
          bindString(4, groupRequest)
          bindLong(5, if (isMutation) 1L else 0L)
          bindString(6, json)
          bindString(7, type)
          bindString(8, userStub)
        }
    notifyQueries(-566_497_481, {database.job_4_Queries.getInTypeList +
        database.persistenceQueries.accountElement + database.job_4_Queries.getOneForType +
        database.prospect_1_Queries.selectForProspectList +
        database.job_4_Queries.getAnyJobsHaveErrors + database.job_4_Queries.getTypeByGroupRequest +
        database.job_4_Queries.getNextBatch})
  }

  /**
   * Backs getTypeByGroupRequest; the groupRequest parameter decides the operator used in the SQL.
   */
  private inner class GetTypeByGroupRequestQuery<out T : Any>(
    public val groupRequest: String?,
    mapper: (SqlCursor) -> T
  ) : Query<T>(getTypeByGroupRequest, mapper) {
    /**
     * SQL "= NULL" never matches, so a null groupRequest switches to "IS". The identifier is null
     * because the statement text differs between the two cases.
     */
    override fun execute(): SqlCursor = driver.executeQuery(null,
        "SELECT count(*) FROM job_4_ WHERE groupRequest ${ if (groupRequest == null) "IS" else "=" } ?", 1) {
          bindString(1, groupRequest)
        }

    override fun toString(): String = "Job_4_.sq:getTypeByGroupRequest"
  }

  /**
   * Backs getInTypeList with a variable-length IN list.
   */
  private inner class GetInTypeListQuery<out T : Any>(
    public val type: Collection<String>,
    mapper: (SqlCursor) -> T
  ) : Query<T>(getInTypeList, mapper) {
    /**
     * The placeholder count follows the collection size. For example, the types a and b give
     * createArguments(2), so the SQL reads "IN (?, ?)" with a bound at index 1 and b at index 2.
     * Because the text changes with the size, no statement identifier is passed.
     */
    override fun execute(): SqlCursor {
      val typeIndexes = createArguments(count = type.size)
      return driver.executeQuery(null, """
      |SELECT * FROM job_4_
      |WHERE type IN $typeIndexes
      """.trimMargin(), type.size) {
        type.forEachIndexed { index, type_ ->
          bindString(index + 1, type_)
        }
      }
    }

    override fun toString(): String = "Job_4_.sq:getInTypeList"
  }

  /**
   * Holds the offset for getNextBatch under the name value.
   */
  private inner class GetNextBatchQuery<out T : Any>(
    public val `value`: Long,
    mapper: (SqlCursor) -> T
  ) : Query<T>(getNextBatch, mapper) {
    /**
     * Mutation rows come first, then rows in ascending id order, ten at a time. For example, an
     * offset of 20 returns the 21st to 30th rows in that order, so callers move forward by adding
     * 10.
     */
    override fun execute(): SqlCursor = driver.executeQuery(1_734_498_623, """
    |SELECT * FROM job_4_
    |ORDER BY isMutation DESC, id ASC
    |LIMIT 10 OFFSET ?
    """.trimMargin(), 1) {
          bindLong(1, value)
        }

    override fun toString(): String = "Job_4_.sq:getNextBatch"
  }

  /**
   * Backs getOneForType; when several rows share the type, LIMIT 1 returns whichever one the
   * database yields first, since the SQL has no ORDER BY.
   */
  private inner class GetOneForTypeQuery<out T : Any>(
    public val type: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(getOneForType, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(-969_893_851, """
    |SELECT * FROM job_4_
    |WHERE type == ?
    |LIMIT 1
    """.trimMargin(), 1) {
          bindString(1, type)
        }

    override fun toString(): String = "Job_4_.sq:getOneForType"
  }
}
