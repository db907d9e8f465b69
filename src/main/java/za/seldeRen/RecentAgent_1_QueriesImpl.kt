/*
 * Stores and reads recently used agents per context through the SQLDelight driver. Each write runs
 * one SQL statement and then notifies the queries in selectAllRecentAgent so live results re-run.
 * Reads join recent rows to agent_1_ by qid, newest effectiveWhen first, capped at ten.
 */
package za.seldeRen

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList
import za.RecentAgent_1_Queries
import za.SelectAllRecentAgent

internal class RecentAgent_1_QueriesImpl(
  private val database: DatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), RecentAgent_1_Queries {
  /**
   * Live queries built by SelectAllRecentAgentQuery register here, and every write reaches them
   * through database.recentAgent_1_Queries.
   */
  internal val selectAllRecentAgent: MutableList<Query<*>> = copyOnWriteList()

  override fun selectAllRecentAgent(context: String?): Query<SelectAllRecentAgent> =
      selectAllRecentAgent(context) { effectiveWhen, firstName, lastName, qid, username ->
    SelectAllRecentAgent(
      effectiveWhen,
      firstName,
      lastName,
      qid,
      username
    )
  }

  /**
   * Column indexes follow the SELECT order, and qid is non-null in the mapper type, so column 3 is
   * asserted with !!.
   */
  override fun <T : Any> selectAllRecentAgent(context: String?, mapper: (
    effectiveWhen: Long?,
    firstName: String?,
    lastName: String?,
    qid: String,
    username: String?
  ) -> T): Query<T> = SelectAllRecentAgentQuery(context) { cursor ->
    mapper(
      cursor.getLong(0),
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3)!!,
      cursor.getString(4)
    )
  }

  /**
   * Removes rows for every context, not just one.
   */
  override fun clear() {
    driver.execute(2_112_068_361, """DELETE FROM recent_agent_1_""", 0)
    notifyQueries(2_112_068_361) { database.recentAgent_1_Queries.selectAllRecentAgent }
  }

  /**
   * The ten-row cut is taken across all contexts together, so with twelve rows of distinct qids
   * the two oldest by effectiveWhen are deleted.
   */
  override fun clearStaleAgent() {
    driver.execute(852_158_165, """
    |DELETE FROM recent_agent_1_
    |WHERE qid NOT IN (SELECT qid FROM recent_agent_1_ ORDER BY effectiveWhen DESC LIMIT 10)
    """.trimMargin(), 0)
    notifyQueries(852_158_165) { database.recentAgent_1_Queries.selectAllRecentAgent }
  }

  override fun save(
    context: String?,
    effectiveWhen: Long?,
    qid: String
  ) {
    // Binding indexes 1 to 3 match the placeholders in column order.
    driver.execute(-762_686_143, """
    |REPLACE INTO recent_agent_1_(
    |    context,
    |    effectiveWhen,
    |    qid
    |)
    |VALUES (?, ?, ?)
    """.trimMargin(), 3) {
      bindString(1, context)
      bindLong(2, effectiveWhen)
      bindString(3, qid)
    }
    notifyQueries(-762_686_143) { database.recentAgent_1_Queries.selectAllRecentAgent }
  }

  /**
   * Rows whose context is NULL match every argument, so they appear alongside rows for the
   * requested context within the same ten-row limit.
   */
  private inner class SelectAllRecentAgentQuery<out T : Any>(
    val context: String?,
    mapper: (SqlCursor) -> T
  ) : Query<T>(selectAllRecentAgent, mapper) {
    // A NULL context can't be matched with "=", so the operator follows the argument.
    override fun execute(): SqlCursor = driver.executeQuery(null, """
    |SELECT
    |    recent.effectiveWhen,
    |    agent.firstName,
    |    agent.lastName,
    |    agent.qid,
    |    agent.username
    |FROM recent_agent_1_ recent
    |INNER JOIN agent_1_ agent ON agent.qid = recent.qid
    |WHERE recent.context IS NULL OR recent.context ${if (context == null) "IS" else "="} ?
    |ORDER BY recent.effectiveWhen DESC
    |LIMIT 10
    """.trimMargin(), 1) {
      bindString(1, context)
    }

    override fun toString(): String = "RecentAgent_1_.sq:selectAllRecentAgent"
  }
}
