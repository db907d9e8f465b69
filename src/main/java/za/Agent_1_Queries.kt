/*
 * Runs the SQL for the agent_1_ table through an SqlDriver. Reads return Query objects that run
 * when executed, while writes run at once and then notify listeners of agent_1_ so dependent
 * queries re-run. Reads map cursor columns by position, so the SELECT column order and the mapper
 * parameters must stay aligned.
 */
package za

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class Agent_1_Queries(
  driver: SqlDriver
) : TransacterImpl(driver) {
  /**
   * Rows come sorted by firstName ignoring case, and qid is asserted non-null, so a null in that
   * column throws while mapping.
   */
  public fun <T : Any> selectAll(mapper: (
    firstName: String?,
    lastName: String?,
    qid: String,
    username: String?,
  ) -> T): Query<T> = Query(-239161572, arrayOf("agent_1_"), driver, "Agent_1_.sq", "selectAll",
      """
  |SELECT agent_1_.firstName, agent_1_.lastName, agent_1_.qid, agent_1_.username FROM agent_1_
  |ORDER BY firstName
  |COLLATE NOCASE ASC
  """.trimMargin(), { cursor ->
    mapper(
      cursor.getString(0),
      cursor.getString(1),
      cursor.getString(2)!!,
      cursor.getString(3)
    )
  })
  public fun selectAll(): Query<Agent_1_> = selectAll { firstName, lastName, qid, username ->
    Agent_1_(
      firstName,
      lastName,
      qid,
      username
    )
  }
  public fun selectAllQid(): Query<String> = Query(488433808, arrayOf("agent_1_"), driver, "Agent_1_.sq", "selectAllQid", "SELECT qid FROM agent_1_", { cursor ->
    cursor.getString(0)!!
  })
  public fun clear() {
    driver.execute(-1116721692, """DELETE FROM agent_1_""", 0)
    notifyQueries(-1116721692) { emit ->
      emit("agent_1_")
    }
  }
  public fun clearQidIn(qid: Collection<String>) {
    // Builds one placeholder per qid, so three qids give (?, ?, ?). The SQL text changes with the
    // count, which is why it runs with a null identifier rather than a fixed one.
    val qidIndexes = createArguments(count = qid.size)
    driver.execute(null, """
        |DELETE FROM agent_1_
        |WHERE qid IN $qidIndexes
        """.trimMargin(), qid.size) {
          qid.forEachIndexed { index, qid_ ->
              bindString(index, qid_)
          }
        }
    notifyQueries(2086374413) { emit ->
      emit("agent_1_")
    }
  }

  public fun save(
    firstName: String?,
    lastName: String?,
    qid: String,
    username: String?,
  ) {
    // REPLACE overwrites any row that conflicts on a unique key instead of failing, so saving an
    // agent whose key already exists updates it.
    driver.execute(-2113766650, """
        |REPLACE INTO agent_1_(
        |    firstName,
        |    lastName,
        |    qid,
        |    username
        |)
        |VALUES (?, ?, ?, ?)
        """.trimMargin(), 4) {
          bindString(0, firstName)
          bindString(1, lastName)
          bindString(2, qid)
          bindString(3, username)
        }
    notifyQueries(-2113766650) { emit ->
      emit("agent_1_")
    }
  }
}
