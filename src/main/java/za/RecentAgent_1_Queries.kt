/*
 * Wraps an SQL driver with statements for the recent_agent_1_ table, which records when an agent
 * qid was last used, optionally within a context. save upserts a row, while clear and
 * clearStaleAgent delete rows. Each write then notifies listeners on recent_agent_1_.
 * selectAllRecentAgent joins those rows with agent_1_ and returns at most ten agents, newest
 * effectiveWhen first. Its query object listens on both tables, so a change to either one re-runs
 * it.
 */
package za

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

class RecentAgent_1_Queries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Columns are read in SELECT order. qid comes from the inner join with agent_1_, so it is
   * asserted non-null, while the other four columns may be null.
   */
  public fun <T : Any> selectAllRecentAgent(context: String?, mapper: (
    effectiveWhen: Long?,
    firstName: String?,
    lastName: String?,
    qid: String,
    username: String?,
  ) -> T): Query<T> = SelectAllRecentAgentQuery(context) { cursor ->
    mapper(
      cursor.getLong(0),
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3)!!,
      cursor.getString(4)
    )
  }

  public fun selectAllRecentAgent(context: String?): Query<SelectAllRecentAgent> =
      selectAllRecentAgent(context) { effectiveWhen, firstName, lastName, qid, username ->
    SelectAllRecentAgent(
      effectiveWhen,
      firstName,
      lastName,
      qid,
      username
    )
  }

  public fun clear() {
    driver.execute(2_112_068_361, """DELETE FROM recent_agent_1_""", 0)
    notifyQueries(2_112_068_361) { emit ->
      emit("recent_agent_1_")
    }
  }

  public fun clearStaleAgent() {
    // Keeps the ten rows with the latest effectiveWhen across every context and deletes the rest,
    // so agents used in other contexts also count toward those ten.
    driver.execute(852_158_165, """
        |DELETE FROM recent_agent_1_
        |WHERE qid NOT IN (SELECT qid FROM recent_agent_1_ ORDER BY effectiveWhen DESC LIMIT 10)
        """.trimMargin(), 0)
    notifyQueries(852_158_165) { emit ->
      emit("recent_agent_1_")
    }
  }

  public fun save(
    context: String?,
    effectiveWhen: Long?,
    qid: String,
  ) {
    // REPLACE removes any row that conflicts on a unique key before inserting. Saving an existing
    // key again therefore refreshes effectiveWhen instead of adding a second row.
    driver.execute(-762_686_143, """
        |REPLACE INTO recent_agent_1_(
        |    context,
        |    effectiveWhen,
        |    qid
        |)
        |VALUES (?, ?, ?)
        """.trimMargin(), 3) {
          bindString(0, context)
          bindLong(1, effectiveWhen)
          bindString(2, qid)
        }
    notifyQueries(-762_686_143) { emit ->
      emit("recent_agent_1_")
    }
  }

  private inner class SelectAllRecentAgentQuery<out T : Any>(
    public val context: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("recent_agent_1_", "agent_1_", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("recent_agent_1_", "agent_1_", listener = listener)
    }

    /**
     * Rows with a null context match every request. Otherwise the operator is IS when the argument
     * is null, because = never matches NULL. For example, context "x" returns rows whose context
     * is "x" or null.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null, """
    |SELECT
    |    recent.effectiveWhen,
    |    agent.firstName,
    |    agent.lastName,
    |    agent.qid,
    |    agent.username
    |FROM recent_agent_1_ recent
    |INNER JOIN agent_1_ agent ON agent.qid = recent.qid
    |WHERE recent.context IS NULL OR recent.context ${ if (context == null) "IS" else "=" } ?
    |ORDER BY recent.effectiveWhen DESC
    |LIMIT 10
    """.trimMargin(), mapper, 1) {
      bindString(0, context)
    }

    override fun toString(): String = "RecentAgent_1_.sq:selectAllRecentAgent"
  }
}
