/*
 * Keeps a single row of cache and check timestamps in the time_cache_1_ table and exposes it
 * through a SQLDelight driver. get builds a Query that reads at most one row and hands its 31
 * columns, in select order, to a mapper; the no-argument get supplies a mapper that builds
 * Time_cache_1_. save overwrites the row keyed by id 1 and clearAll deletes all rows. Both writers
 * then emit the time_cache_1_ table name, so listeners on queries built by get are told the data
 * changed.
 */
package za

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver

/**
 * The driver is passed to TransacterImpl, which provides notifyQueries and transaction support.
 */
public class TimeCache_1_Queries(
  driver: SqlDriver,
) : TransacterImpl(driver) {

  /**
   * Each cursor index is the zero-based position of a column in the SELECT list, so index 0 is id
   * and index 30 is unitConditionOptionsCacheTimeElapsed. id is read with !!, so a null id throws
   * a NullPointerException while mapping; every other column may be null and is passed on as null.
   * LIMIT 1 means the query yields one row or none. When the table is empty, executeAsOneOrNull
   * returns null. The query is registered under the table name time_cache_1_, which is the name
   * save and clearAll emit.
   */
  public fun <T : Any> get(mapper: (
    id: String,
    agentListCacheTime: Long?,
    agentListCacheTimeElapsed: Long?,
    appUpdateCheckTime: Long?,
    appUpdateCheckTimeElapsed: Long?,
    balanceCacheTime: Long?,
    clientAttributeCacheTime: Long?,
    clientAttributeCacheTimeElapsed: Long?,
    clientListCacheTime: Long?,
    clientListCacheTimeElapsed: Long?,
    diskSpaceCheckTime: Long?,
    diskSpaceCheckTimeElapsed: Long?,
    groupListCacheTime: Long?,
    groupListCacheTimeElapsed: Long?,
    pendingReportCacheTimeElapsed: Long?,
    prospectListCacheTime: Long?,
    prospectListCacheTimeElapsed: Long?,
    registrationInputListCacheTime: Long?,
    registrationInputListCacheTimeElapsed: Long?,
    sessionCacheTime: Long?,
    sessionCacheTimeElapsed: Long?,
    stockListCacheTime: Long?,
    stockListCacheTimeElapsed: Long?,
    stockRecipientListCacheTime: Long?,
    stockRecipientListCacheTimeElapsed: Long?,
    taskListCacheTime: Long?,
    taskListCacheTimeElapsed: Long?,
    transactionCacheTime: Long?,
    transactionsCacheTimeElapsed: Long?,
    unitConditionOptionsCacheTime: Long?,
    unitConditionOptionsCacheTimeElapsed: Long?,
  ) -> T): Query<T> = Query(-463865891, arrayOf("time_cache_1_"), driver, "TimeCache_1_.sq",
      "get", """
  |SELECT time_cache_1_.id, time_cache_1_.agentListCacheTime, time_cache_1_.agentListCacheTimeElapsed, time_cache_1_.appUpdateCheckTime, time_cache_1_.appUpdateCheckTimeElapsed, time_cache_1_.balanceCacheTime, time_cache_1_.clientAttributeCacheTime, time_cache_1_.clientAttributeCacheTimeElapsed, time_cache_1_.clientListCacheTime, time_cache_1_.clientListCacheTimeElapsed, time_cache_1_.diskSpaceCheckTime, time_cache_1_.diskSpaceCheckTimeElapsed, time_cache_1_.groupListCacheTime, time_cache_1_.groupListCacheTimeElapsed, time_cache_1_.pendingReportCacheTimeElapsed, time_cache_1_.prospectListCacheTime, time_cache_1_.prospectListCacheTimeElapsed, time_cache_1_.registrationInputListCacheTime, time_cache_1_.registrationInputListCacheTimeElapsed, time_cache_1_.sessionCacheTime, time_cache_1_.sessionCacheTimeElapsed, time_cache_1_.stockListCacheTime, time_cache_1_.stockListCacheTimeElapsed, time_cache_1_.stockRecipientListCacheTime, time_cache_1_.stockRecipientListCacheTimeElapsed, time_cache_1_.taskListCacheTime, time_cache_1_.taskListCacheTimeElapsed, time_cache_1_.transactionCacheTime, time_cache_1_.transactionsCacheTimeElapsed, time_cache_1_.unitConditionOptionsCacheTime, time_cache_1_.unitConditionOptionsCacheTimeElapsed FROM time_cache_1_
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
   * Arguments are passed by position, and every column except id is Long?. Swapping two lambda
   * parameters or two constructor arguments would still compile but would silently move values
   * between fields, so both lists must follow the SELECT order.
   */
  public fun get(): Query<Time_cache_1_> = get { id, agentListCacheTime,
      agentListCacheTimeElapsed, appUpdateCheckTime, appUpdateCheckTimeElapsed,
      balanceCacheTime, clientAttributeCacheTime, clientAttributeCacheTimeElapsed,
      clientListCacheTime, clientListCacheTimeElapsed, diskSpaceCheckTime,
      diskSpaceCheckTimeElapsed, groupListCacheTime, groupListCacheTimeElapsed,
      pendingReportCacheTimeElapsed, prospectListCacheTime, prospectListCacheTimeElapsed,
      registrationInputListCacheTime, registrationInputListCacheTimeElapsed,
      sessionCacheTime, sessionCacheTimeElapsed, stockListCacheTime,
      stockListCacheTimeElapsed, stockRecipientListCacheTime,
      stockRecipientListCacheTimeElapsed, taskListCacheTime, taskListCacheTimeElapsed,
      transactionCacheTime, transactionsCacheTimeElapsed, unitConditionOptionsCacheTime,
      unitConditionOptionsCacheTimeElapsed ->
    Time_cache_1_(
      id,
      agentListCacheTime,
      agentListCacheTimeElapsed,
      appUpdateCheckTime,
      appUpdateCheckTimeElapsed,
      balanceCacheTime,
      clientAttributeCacheTime,
      clientAttributeCacheTimeElapsed,
      clientListCacheTime,
      clientListCacheTimeElapsed,
      diskSpaceCheckTime,
      diskSpaceCheckTimeElapsed,
      groupListCacheTime,
      groupListCacheTimeElapsed,
      pendingReportCacheTimeElapsed,
      prospectListCacheTime,
      prospectListCacheTimeElapsed,
      registrationInputListCacheTime,
      registrationInputListCacheTimeElapsed,
      sessionCacheTime,
      sessionCacheTimeElapsed,
      stockListCacheTime,
      stockListCacheTimeElapsed,
      stockRecipientListCacheTime,
      stockRecipientListCacheTimeElapsed,
      taskListCacheTime,
      taskListCacheTimeElapsed,
      transactionCacheTime,
      transactionsCacheTimeElapsed,
      unitConditionOptionsCacheTime,
      unitConditionOptionsCacheTimeElapsed
    )
  }

  /**
   * Takes 25 of the 30 timestamp columns; appUpdateCheckTime, diskSpaceCheckTime,
   * sessionCacheTime, stockRecipientListCacheTime and stockRecipientListCacheTimeElapsed are not
   * parameters. The parameter order also differs from the column order in get, since
   * balanceCacheTime comes after clientListCacheTimeElapsed. If id is a unique key, REPLACE
   * removes the existing row before inserting, so any column not listed takes its column default
   * instead of keeping its earlier value.
   */
  public fun save(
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
  ) {
    // The id is fixed at 1 in the VALUES clause, so repeated saves target the same key instead of
    // adding rows. The final argument, 25, is the number of ? placeholders and must match the
    // number of bindLong calls below.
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
          // bindLong indices are zero-based and follow the ? placeholders left to right, skipping
          // the literal 1 for id. For example, index 7 binds balanceCacheTime because it is the
          // eighth name after id in the column list. Adding a column means updating the column
          // list, the placeholders, this sequence and the count of 25 together.
          bindLong(0, agentListCacheTime)
          bindLong(1, agentListCacheTimeElapsed)
          bindLong(2, appUpdateCheckTimeElapsed)
          bindLong(3, clientAttributeCacheTime)
          bindLong(4, clientAttributeCacheTimeElapsed)
          bindLong(5, clientListCacheTime)
          bindLong(6, clientListCacheTimeElapsed)
          bindLong(7, balanceCacheTime)
          bindLong(8, diskSpaceCheckTimeElapsed)
          bindLong(9, groupListCacheTime)
          bindLong(10, groupListCacheTimeElapsed)
          bindLong(11, pendingReportCacheTimeElapsed)
          bindLong(12, prospectListCacheTime)
          bindLong(13, prospectListCacheTimeElapsed)
          bindLong(14, registrationInputListCacheTime)
          bindLong(15, registrationInputListCacheTimeElapsed)
          bindLong(16, sessionCacheTimeElapsed)
          bindLong(17, stockListCacheTime)
          bindLong(18, stockListCacheTimeElapsed)
          bindLong(19, taskListCacheTime)
          bindLong(20, taskListCacheTimeElapsed)
          bindLong(21, transactionCacheTime)
          bindLong(22, transactionsCacheTimeElapsed)
          bindLong(23, unitConditionOptionsCacheTime)
          bindLong(24, unitConditionOptionsCacheTimeElapsed)
        }
    // Uses the same identifier as the execute call above. Emitting time_cache_1_ notifies every
    // query that listed this table, which includes both get overloads.
    notifyQueries(-1494586922) { emit ->
      emit("time_cache_1_")
    }
  }

  public fun clearAll() {
    // Has no WHERE clause, so it removes every row whatever its id, and it binds no parameters.
    // Afterwards get yields no row until save is called again.
    driver.execute(-1608425491, """DELETE FROM time_cache_1_""", 0)
    notifyQueries(-1608425491) { emit ->
      emit("time_cache_1_")
    }
  }
}
