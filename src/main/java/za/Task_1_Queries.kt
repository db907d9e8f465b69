/*
 * Reads and writes rows of the SQLite table task_1_ through a SQLDelight driver, mapping each
 * 16-column row by cursor position into a caller-supplied mapper or a Task_1_. Reads are returned
 * as Query objects whose inner classes register listeners on task_1_. Each write method ends with
 * notifyQueries for that table, so live queries re-run after save, clearQidIn or clearAll. Lookups
 * match by qid or uuid, the task list uses a fixed multi-key sort, and save upserts with REPLACE
 * while keeping a stored uuid when none is given.
 */
package za

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlPreparedStatement

public class Task_1_Queries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Cursor positions 0–15 follow the SELECT column order in SelectByIdentifierQuery; columns 5, 6
   * and 15 are read as Long and the rest as String, so any reorder in the SQL must be mirrored
   * here.
   */
  public fun <T : Any> selectByIdentifier(
    qid: String?,
    uuid: String?,
    mapper: (
      accountNumber: String?,
      accountQid: String?,
      accountState: String?,
      assignee: String?,
      attributeValues: String?,
      closedWhen: Long?,
      dueWhen: Long?,
      instruction: String?,
      number: String?,
      priority: String?,
      qid: String?,
      resolution: String?,
      status: String?,
      type: String?,
      uuid: String?,
      lastUpdated: Long?,
    ) -> T,
  ): Query<T> = SelectByIdentifierQuery(qid, uuid) { cursor ->
    mapper(
      cursor.getString(0),
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4),
      cursor.getLong(5),
      cursor.getLong(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getString(14),
      cursor.getLong(15)
    )
  }

  /**
   * The lambda parameters are named qid_ and uuid_ so they do not clash with this method's own qid
   * and uuid arguments.
   */
  public fun selectByIdentifier(qid: String?, uuid: String?): Query<Task_1_> = selectByIdentifier(qid, uuid) { accountNumber, accountQid, accountState, assignee, attributeValues, closedWhen, dueWhen, instruction, number, priority, qid_, resolution, status, type, uuid_, lastUpdated ->
    Task_1_(
      accountNumber,
      accountQid,
      accountState,
      assignee,
      attributeValues,
      closedWhen,
      dueWhen,
      instruction,
      number,
      priority,
      qid_,
      resolution,
      status,
      type,
      uuid_,
      lastUpdated
    )
  }

  /**
   * Uses the same positional mapping as selectByIdentifier; timeOffset only shifts the ORDER BY in
   * SelectForTaskListQuery and never filters rows out.
   */
  public fun <T : Any> selectForTaskList(timeOffset: Long, mapper: (
    accountNumber: String?,
    accountQid: String?,
    accountState: String?,
    assignee: String?,
    attributeValues: String?,
    closedWhen: Long?,
    dueWhen: Long?,
    instruction: String?,
    number: String?,
    priority: String?,
    qid: String?,
    resolution: String?,
    status: String?,
    type: String?,
    uuid: String?,
    lastUpdated: Long?,
  ) -> T): Query<T> = SelectForTaskListQuery(timeOffset) { cursor ->
    mapper(
      cursor.getString(0),
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4),
      cursor.getLong(5),
      cursor.getLong(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getString(14),
      cursor.getLong(15)
    )
  }

  /**
   * Returns every row of task_1_ as a Task_1_, in task-list order.
   */
  public fun selectForTaskList(timeOffset: Long): Query<Task_1_> =
      selectForTaskList(timeOffset) { accountNumber, accountQid, accountState, assignee,
      attributeValues, closedWhen, dueWhen, instruction, number, priority, qid, resolution, status,
      type, uuid, lastUpdated ->
    Task_1_(
      accountNumber,
      accountQid,
      accountState,
      assignee,
      attributeValues,
      closedWhen,
      dueWhen,
      instruction,
      number,
      priority,
      qid,
      resolution,
      status,
      type,
      uuid,
      lastUpdated
    )
  }

  /**
   * The WHERE clause drops rows with a null qid, which is what lets the !! on column 0 hold for
   * every returned row.
   */
  public fun selectAllQid(): Query<String> = Query(-1_198_795_382, arrayOf("task_1_"), driver,
      "Task_1_.sq", "selectAllQid", """SELECT qid FROM task_1_ WHERE qid IS NOT NULL""") { cursor ->
    cursor.getString(0)!!
  }

  /**
   * Deletes each row whose qid is in the collection; a duplicate element only repeats a
   * placeholder and removes nothing extra.
   */
  public fun clearQidIn(qid: Collection<String>) {
    // createArguments yields one placeholder per element, e.g. three qids give "(?, ?, ?)", so the
    // statement text depends on the collection size.
    val qidIndexes = createArguments(count = qid.size)
    // No statement identifier is passed because the SQL text changes with the collection size and
    // cannot be cached under one key.
    driver.execute(null, """
        |DELETE FROM task_1_
        |WHERE qid IN $qidIndexes
        """.trimMargin(), qid.size) {
          // Each element is bound at its own position, filling the IN placeholders left to right.
          qid.forEachIndexed { index, qid_ ->
              bindString(index, qid_)
          }
        }
    // Wakes listeners registered on task_1_ so open queries from this class re-run.
    notifyQueries(1_186_295_687) { emit ->
      emit("task_1_")
    }
  }

  public fun clearAll() {
    // The SQL is fixed and takes no arguments, so it can use a constant identifier and a parameter
    // count of zero.
    driver.execute(-839_003_369, """DELETE FROM task_1_""", 0)
    notifyQueries(-839_003_369) { emit ->
      emit("task_1_")
    }
  }

  public fun save(
    accountNumber: String?,
    accountQid: String?,
    accountState: String?,
    assignee: String?,
    attributeValues: String?,
    closedWhen: Long?,
    dueWhen: Long?,
    instruction: String?,
    number: String?,
    priority: String?,
    qid: String?,
    resolution: String?,
    status: String?,
    type: String?,
    uuid: String?,
    lastUpdated: Long?,
  ) {
    // REPLACE makes save an upsert: if the new row clashes with an existing one on a unique key,
    // SQLite removes the old row first. When uuid is null, COALESCE takes the uuid already stored
    // under the same non-null qid. For example, save(qid = "q1", uuid = null) over a stored row
    // with qid "q1" and uuid "u1" writes "u1". No identifier is passed because the text switches
    // between IS and = depending on whether qid is null.
    driver.execute(null, """
        |REPLACE INTO task_1_(
        |    accountNumber,
        |    accountQid,
        |    accountState,
        |    assignee,
        |    attributeValues,
        |    closedWhen,
        |    dueWhen,
        |    instruction,
        |    number,
        |    priority,
        |    qid,
        |    resolution,
        |    status,
        |    type,
        |    uuid,
        |    lastUpdated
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
        |    ?,
        |    ?,
        |    ?,
        |    COALESCE(?, (SELECT uuid FROM task_1_ WHERE qid ${if (qid == null) "IS" else "="} ? AND qid IS NOT NULL)),
        |    ?
        |)
        """.trimMargin(), 17) {
          // The 17 bindings follow placeholder order: 0–14 fill the first fifteen columns, 15
          // feeds the uuid lookup, and 16 is lastUpdated.
          bindString(0, accountNumber)
          bindString(1, accountQid)
          bindString(2, accountState)
          bindString(3, assignee)
          bindString(4, attributeValues)
          bindLong(5, closedWhen)
          bindLong(6, dueWhen)
          bindString(7, instruction)
          bindString(8, number)
          bindString(9, priority)
          bindString(10, qid)
          bindString(11, resolution)
          bindString(12, status)
          bindString(13, type)
          bindString(14, uuid)
          // qid is bound twice: once as the column value and once for the uuid fallback lookup in
          // task_1_. With a null qid the lookup finds nothing, so a null uuid stays null.
          bindString(15, qid)
          bindLong(16, lastUpdated)
        }
    // Notifies task_1_ listeners after the upsert so dependent queries reload.
    notifyQueries(8_585_728) { emit ->
      emit("task_1_")
    }
  }

  /**
   * Keeps the lookup keys so every execute repeats the same search; because it listens on task_1_,
   * any write that notifies that table makes it run again.
   */
  private inner class SelectByIdentifierQuery<out T : Any>(
    private val qid: String?,
    private val uuid: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("task_1_", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("task_1_", listener = listener)
    }

    /**
     * Matches rows by qid or by uuid, so one call finds a task by either key. A null argument
     * switches the comparison to IS, which matches rows where that column is null. Because the SQL
     * text varies this way, no cache identifier is used.
     */
    public override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null, """
    |SELECT task_1_.accountNumber, task_1_.accountQid, task_1_.accountState, task_1_.assignee, task_1_.attributeValues, task_1_.closedWhen, task_1_.dueWhen, task_1_.instruction, task_1_.number, task_1_.priority, task_1_.qid, task_1_.resolution, task_1_.status, task_1_.type, task_1_.uuid, task_1_.lastUpdated
    |FROM task_1_
    |WHERE qid ${if (qid == null) "IS" else "="} ? OR uuid ${if (uuid == null) "IS" else "="} ?
    """.trimMargin(), mapper, 2) {
      bindString(0, qid)
      bindString(1, uuid)
    }

    public override fun toString(): String = "Task_1_.sq:selectByIdentifier"
  }

  /**
   * Stores timeOffset for the sort; the listener wiring is the same as in SelectByIdentifierQuery.
   */
  private inner class SelectForTaskListQuery<out T : Any>(
    private val timeOffset: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("task_1_", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("task_1_", listener = listener)
    }

    /**
     * Open tasks (null closedWhen become the largest Long) come first, then the most recently
     * closed. Ties are broken by the bucket of (dueWhen + offset) / 86400000. With offset 0, due
     * values 100000000 and 200000000 fall into buckets 1 and 2. Next comes priority rank: HIGH 0,
     * MEDIUM 1, anything else including null 2. Exact dueWhen is the last key, with null due dates
     * placed last.
     */
    public override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(957_272_429,
        """SELECT task_1_.accountNumber, task_1_.accountQid, task_1_.accountState, task_1_.assignee, task_1_.attributeValues, task_1_.closedWhen, task_1_.dueWhen, task_1_.instruction, task_1_.number, task_1_.priority, task_1_.qid, task_1_.resolution, task_1_.status, task_1_.type, task_1_.uuid, task_1_.lastUpdated FROM task_1_
ORDER BY
    IFNULL(closedWhen, 9223372036854775807) DESC,
    (IFNULL(dueWhen, 9223372036854775807) + ?) / 86400000 ASC,
    CASE priority
        WHEN 'HIGH' THEN 0
        WHEN 'MEDIUM' THEN 1
        ELSE 2
    END ASC,
    IFNULL(dueWhen, 9223372036854775807) ASC""", mapper, 1) {
          // The only placeholder sits in the second sort key, where it is added to dueWhen before
          // the integer division.
          bindLong(0, timeOffset)
        }

    public override fun toString(): String = "Task_1_.sq:selectForTaskList"
  }
}
