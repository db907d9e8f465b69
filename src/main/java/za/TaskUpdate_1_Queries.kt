/*
 * Reads, writes and deletes rows of task_update_1_ through a SQLDelight driver and tells listeners
 * when that table changes. Each write runs its statement with a fixed identifier, then calls
 * notifyQueries with the same identifier and emits the table name. Queries from selectByTaskQid
 * listen on that name, so a live query reruns after save, clearIrrelevant or clearAll. The typed
 * selectByTaskQid builds on the generic one, which passes each cursor row to a caller-supplied
 * mapper.
 */
package za

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlPreparedStatement

class TaskUpdate_1_Queries(
    driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Columns are read by position in the order of the SELECT list in SelectByTaskQidQuery, so
   * reordering either side means changing the other; each cursor getter yields null for a NULL
   * column.
   */
  public fun <T : Any> selectByTaskQid(taskQid: String?, mapper: (
    assignee: String?,
    channel: String?,
    createdWhen: Long?,
    dueWhen: Long?,
    instruction: String?,
    isDueWhenRemoved: Long?,
    isInstructionRemoved: Long?,
    note: String?,
    priority: String?,
    qid: String?,
    recorderStub: String?,
    resolution: String?,
    status: String?,
    taskQid: String?,
    type: String?,
    uuid: String?,
    version: Long?,
  ) -> T): Query<T> = SelectByTaskQidQuery(taskQid) { cursor ->
    mapper(
      cursor.getString(0),
      cursor.getString(1),
      cursor.getLong(2),
      cursor.getLong(3),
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
      cursor.getString(15),
      cursor.getLong(16)
    )
  }

  /**
   * Maps each row straight into Task_update_1_; the lambda names its column taskQid_ so it does
   * not shadow the taskQid argument.
   */
  public fun selectByTaskQid(taskQid: String?): Query<Task_update_1_> = selectByTaskQid(taskQid) {
      assignee, channel, createdWhen, dueWhen, instruction, isDueWhenRemoved, isInstructionRemoved, note, priority, qid, recorderStub, resolution, status, taskQid_, type, uuid, version ->
    Task_update_1_(
      assignee,
      channel,
      createdWhen,
      dueWhen,
      instruction,
      isDueWhenRemoved,
      isInstructionRemoved,
      note,
      priority,
      qid,
      recorderStub,
      resolution,
      status,
      taskQid_,
      type,
      uuid,
      version
    )
  }

  /**
   * Inserts one update; through SQLite's REPLACE, any existing row that clashes on a unique or
   * primary key is deleted first and this one takes its place. Bind indexes start at zero and
   * follow the column list, and 17 is the placeholder count.
   */
  public fun save(
    assignee: String?,
    channel: String?,
    createdWhen: Long?,
    dueWhen: Long?,
    instruction: String?,
    isDueWhenRemoved: Long?,
    isInstructionRemoved: Long?,
    note: String?,
    priority: String?,
    qid: String?,
    recorderStub: String?,
    resolution: String?,
    status: String?,
    taskQid: String?,
    type: String?,
    uuid: String?,
    version: Long?,
  ) {
    driver.execute(-1598614665, """
        |REPLACE INTO task_update_1_(
        |    assignee,
        |    channel,
        |    createdWhen,
        |    dueWhen,
        |    instruction,
        |    isDueWhenRemoved,
        |    isInstructionRemoved,
        |    note,
        |    priority,
        |    qid,
        |    recorderStub,
        |    resolution,
        |    status,
        |    taskQid,
        |    type,
        |    uuid,
        |    version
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
        |    ?,
        |    ?,
        |    ?
        |)
        """.trimMargin(), 17) {
          bindString(0, assignee)
          bindString(1, channel)
          bindLong(2, createdWhen)
          bindLong(3, dueWhen)
          bindString(4, instruction)
          bindLong(5, isDueWhenRemoved)
          bindLong(6, isInstructionRemoved)
          bindString(7, note)
          bindString(8, priority)
          bindString(9, qid)
          bindString(10, recorderStub)
          bindString(11, resolution)
          bindString(12, status)
          bindString(13, taskQid)
          bindString(14, type)
          bindString(15, uuid)
          bindLong(16, version)
        }
    // Runs after the write, so listeners on task_update_1_ reread a table that already holds the
    // new row.
    notifyQueries(-1598614665) { emit ->
      emit("task_update_1_")
    }
  }

  /**
   * Deletes updates whose taskQid matches no qid in task_1_, such as updates for a task no longer
   * stored; a row with a null taskQid stays, because NULL NOT IN yields unknown rather than true.
   */
  public fun clearIrrelevant() {
    driver.execute(1468619449, """
        |DELETE FROM task_update_1_
        |WHERE taskQid NOT IN (SELECT qid FROM task_1_)
        """.trimMargin(), 0)
    notifyQueries(1468619449) { emit ->
      emit("task_update_1_")
    }
  }

  public fun clearAll() {
    driver.execute(709775630, """DELETE FROM task_update_1_""", 0)
    notifyQueries(709775630) { emit ->
      emit("task_update_1_")
    }
  }

  private inner class SelectByTaskQidQuery<out T : Any>(
    public val taskQid: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Subscribes by table name, so any write that emits task_update_1_ invalidates this query,
     * whichever taskQid that write touched.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("task_update_1_", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("task_update_1_", listener = listener)
    }

    /**
     * Uses IS for a null taskQid because = NULL never matches in SQL: null returns updates with no
     * task, while "t1" returns that task's updates. Rows come newest createdWhen first, and null
     * createdWhen comes last because SQLite sorts NULL lowest. The SQL text differs between the
     * two forms, so no statement identifier is passed.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null, """
        |SELECT task_update_1_.assignee, task_update_1_.channel, task_update_1_.createdWhen, task_update_1_.dueWhen, task_update_1_.instruction, task_update_1_.isDueWhenRemoved, task_update_1_.isInstructionRemoved, task_update_1_.note, task_update_1_.priority, task_update_1_.qid, task_update_1_.recorderStub, task_update_1_.resolution, task_update_1_.status, task_update_1_.taskQid, task_update_1_.type, task_update_1_.uuid, task_update_1_.version
        |FROM task_update_1_
        |WHERE taskQid ${ if (taskQid == null) "IS" else "=" } ?
        |ORDER BY createdWhen DESC
        """.trimMargin(), mapper, 1) {
      bindString(0, taskQid)
    }

    override fun toString(): String = "TaskUpdate_1_.sq:selectByTaskQid"
  }
}
