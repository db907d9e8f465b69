/*
 * Reads, overwrites and clears a one-row table of nullable cache timestamps and elapsed times
 * through a SqlDriver. Reads are Query objects that carry the SELECT and a positional cursor
 * mapper, and they keep their listeners in the shared get list. Each write runs its statement and
 * then calls notifyQueries with the same identifier it executed with. That makes the Query objects
 * registered in get re-run, so observers see the new row or its absence. save fixes the row key to
 * 1, so callers never choose an id.
 */
package za.seldeRen

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList
import za.TimeCache_1_Queries
import za.Time_cache_1_

/**
 * database is used only to reach the get listener list when notifying. driver runs every statement
 * and also backs TransacterImpl, so these calls can run inside transaction blocks.
 */
internal class TimeCache_1_QueriesImpl(
  private val database: DatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), TimeCache_1_Queries {
  /**
   * Holds the Query objects that are listening for changes to this table. A copy-on-write list
   * lets notifyQueries walk it while queries add or remove themselves. The field shares the name
   * get with the read methods, but it is a separate member.
   */
  internal val get: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Maps one cursor row by position, so the SELECT * column order must match these 31 parameters.
   * Column 0 is read with !!, so a null id throws. Columns 1 to 30 come through as nullable Longs.
   * LIMIT 1 gives at most one row, and after clearAll none, so callers such as executeAsOneOrNull
   * would get null.
   */
  override fun <T : Any> get(mapper: (
    id: String,
    agentListCacheTime: Long?,
    agentListCacheTimeElapsed: Long?,
    appUpdateCheckTimeElapsed: Long?,
    clientAttributeCacheTime: Long?,
    clientAttributeCacheTimeElapsed: Long?,
    clientListCacheTime: Long?,
    clientListCacheTimeElapsed: Long?,
    balanceCacheTime: Long?,
    diskSpaceCheckTimeElapsed: Long?,
    groupListCacheTime: Long?,
    groupListCacheTimeElapsed: Long?,
    pendingReportCacheTimeElapsed: Long?,
    prospectListCacheTime: Long?,
    prospectListCacheTimeElapsed: Long?,
    registrationInputListCacheTime: Long?,
    registrationInputListCacheTimeElapsed: Long?,
    sessionCacheTimeElapsed: Long?,
    stockListCacheTime: Long?,
    stockListCacheTimeElapsed: Long?,
    taskListCacheTime: Long?,
    taskListCacheTimeElapsed: Long?,
    transactionCacheTime: Long?,
    transactionsCacheTimeElapsed: Long?,
    unitConditionOptionsCacheTime: Long?,
    unitConditionOptionsCacheTimeElapsed: Long?,
    column26: Long?,
    column27: Long?,
    column28: Long?,
    column29: Long?,
    column30: Long?
  ) -> T): Query<T> = Query(-463865891, get, driver, "TimeCache_1_.sq", "get", """
  |SELECT * FROM time_cache_1_
  |LIMIT 1
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1),
      cursor.getLong(2),
      cursor.getLong(3),
      cursor.getLong(4),
      cursor.getLong(5),
      cursor.getLong(6),
      cursor.getLong(7),
      cursor.getLong(8),
      cursor.getLong(9),
      cursor.getLong(10),
      cursor.getLong(11),
      cursor.getLong(12),
      cursor.getLong(13),
      cursor.getLong(14),
      cursor.getLong(15),
      cursor.getLong(16),
      cursor.getLong(17),
      cursor.getLong(18),
      cursor.getLong(19),
      cursor.getLong(20),
      cursor.getLong(21),
      cursor.getLong(22),
      cursor.getLong(23),
      cursor.getLong(24),
      cursor.getLong(25),
      cursor.getLong(26),
      cursor.getLong(27),
      cursor.getLong(28),
      cursor.getLong(29),
      cursor.getLong(30)
    )
  }

  /**
   * Builds the row type from the 31 mapped values, passing them in the same order they were read.
   */
  override fun get(): Query<Time_cache_1_> = get { id, agentListCacheTime,
      agentListCacheTimeElapsed, appUpdateCheckTimeElapsed, clientAttributeCacheTime,
      clientAttributeCacheTimeElapsed, clientListCacheTime, clientListCacheTimeElapsed,
      balanceCacheTime, diskSpaceCheckTimeElapsed, groupListCacheTime, groupListCacheTimeElapsed,
      pendingReportCacheTimeElapsed, prospectListCacheTime, prospectListCacheTimeElapsed,
      registrationInputListCacheTime, registrationInputListCacheTimeElapsed,
      sessionCacheTimeElapsed, stockListCacheTime, stockListCacheTimeElapsed, taskListCacheTime,
      taskListCacheTimeElapsed, transactionCacheTime, transactionsCacheTimeElapsed,
      unitConditionOptionsCacheTime, unitConditionOptionsCacheTimeElapsed, column26, column27, column28,
      column29, column30 ->
    Time_cache_1_(
      id,
      agentListCacheTime,
      agentListCacheTimeElapsed,
      appUpdateCheckTimeElapsed,
      clientAttributeCacheTime,
      clientAttributeCacheTimeElapsed,
      clientListCacheTime,
      clientListCacheTimeElapsed,
      balanceCacheTime,
      diskSpaceCheckTimeElapsed,
      groupListCacheTime,
      groupListCacheTimeElapsed,
      pendingReportCacheTimeElapsed,
      prospectListCacheTime,
      prospectListCacheTimeElapsed,
      registrationInputListCacheTime,
      registrationInputListCacheTimeElapsed,
      sessionCacheTimeElapsed,
      stockListCacheTime,
      stockListCacheTimeElapsed,
      taskListCacheTime,
      taskListCacheTimeElapsed,
      transactionCacheTime,
      transactionsCacheTimeElapsed,
      unitConditionOptionsCacheTime,
      unitConditionOptionsCacheTimeElapsed,
      column26,
      column27,
      column28,
      column29,
      column30
    )
  }

  /**
   * Takes 25 values, one for each listed column except id, which the SQL sets itself. column26 to
   * column30 are not parameters, so save cannot write them.
   */
  override fun save(
    agentListCacheTime: Long?,
    agentListCacheTimeElapsed: Long?,
    appUpdateCheckTimeElapsed: Long?,
    clientAttributeCacheTime: Long?,
    clientAttributeCacheTimeElapsed: Long?,
    clientListCacheTime: Long?,
    clientListCacheTimeElapsed: Long?,
    balanceCacheTime: Long?,
    diskSpaceCheckTimeElapsed: Long?,
    groupListCacheTime: Long?,
    groupListCacheTimeElapsed: Long?,
    pendingReportCacheTimeElapsed: Long?,
    prospectListCacheTime: Long?,
    prospectListCacheTimeElapsed: Long?,
    registrationInputListCacheTime: Long?,
    registrationInputListCacheTimeElapsed: Long?,
    sessionCacheTimeElapsed: Long?,
    stockListCacheTime: Long?,
    stockListCacheTimeElapsed: Long?,
    taskListCacheTime: Long?,
    taskListCacheTimeElapsed: Long?,
    transactionCacheTime: Long?,
    transactionsCacheTimeElapsed: Long?,
    unitConditionOptionsCacheTime: Long?,
    unitConditionOptionsCacheTimeElapsed: Long?
  ) {
    // The id is the literal 1 rather than a placeholder. If id is a unique or primary key, a
    // second save replaces the first row instead of adding one. REPLACE deletes the old row and
    // then inserts a new one, so unlisted columns such as column26 get the table default rather
    // than keeping their earlier values.
    driver.execute(-1494586922, """
        |REPLACE INTO time_cache_1_(
        |    id,
        |    agentListCacheTime,
        |    agentListCacheTimeElapsed,
        |    appUpdateCheckTimeElapsed,
        |    clientAttributeCacheTime,
        |    clientAttributeCacheTimeElapsed,
        |    clientListCacheTime,
        |    clientListCacheTimeElapsed,
        |    balanceCacheTime,
        |    diskSpaceCheckTimeElapsed,
        |    groupListCacheTime,
        |    groupListCacheTimeElapsed,
        |    pendingReportCacheTimeElapsed,
        |    prospectListCacheTime,
        |    prospectListCacheTimeElapsed,
        |    registrationInputListCacheTime,
        |    registrationInputListCacheTimeElapsed,
        |    sessionCacheTimeElapsed,
        |    stockListCacheTime,
        |    stockListCacheTimeElapsed,
        |    taskListCacheTime,
        |    taskListCacheTimeElapsed,
        |    transactionCacheTime,
        |    transactionsCacheTimeElapsed,
        |    unitConditionOptionsCacheTime,
        |    unitConditionOptionsCacheTimeElapsed
        |)
        |VALUES (1, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 25) {
          // Placeholder indexes are 1-based and id takes no placeholder, so index n fills the
          // (n+1)th listed column. For example, index 1 fills agentListCacheTime and index 25
          // fills unitConditionOptionsCacheTimeElapsed.
          bindLong(1, agentListCacheTime)
          bindLong(2, agentListCacheTimeElapsed)
          bindLong(3, appUpdateCheckTimeElapsed)
          bindLong(4, clientAttributeCacheTime)
          bindLong(5, clientAttributeCacheTimeElapsed)
          bindLong(6, clientListCacheTime)
          bindLong(7, clientListCacheTimeElapsed)
          bindLong(8, balanceCacheTime)
          bindLong(9, diskSpaceCheckTimeElapsed)
          bindLong(10, groupListCacheTime)
          bindLong(11, groupListCacheTimeElapsed)
          bindLong(12, pendingReportCacheTimeElapsed)
          bindLong(13, prospectListCacheTime)
          bindLong(14, prospectListCacheTimeElapsed)
          bindLong(15, registrationInputListCacheTime)
          bindLong(16, registrationInputListCacheTimeElapsed)
          bindLong(17, sessionCacheTimeElapsed)
          bindLong(18, stockListCacheTime)
          bindLong(19, stockListCacheTimeElapsed)
          bindLong(20, taskListCacheTime)
          bindLong(21, taskListCacheTimeElapsed)
          bindLong(22, transactionCacheTime)
          bindLong(23, transactionsCacheTimeElapsed)
          bindLong(24, unitConditionOptionsCacheTime)
          bindLong(25, unitConditionOptionsCacheTimeElapsed)
        }
    // Must run after execute so re-run queries read the written row. Inside a transaction,
    // TransacterImpl holds the notification until the transaction ends.
    notifyQueries(-1494586922) { database.timeCache_1_Queries.get }
  }

  /**
   * Deletes every row and binds no parameters. The next save writes id 1 again.
   */
  override fun clearAll() {
    driver.execute(-1608425491, """DELETE FROM time_cache_1_""", 0)
    // Notifies the same get listeners so observers of the row see it is gone.
    notifyQueries(-1608425491) { database.timeCache_1_Queries.get }
  }
}
