/*
 * Reads and writes organization_2_ rows through a SqlDriver. selectByQid returns a Query that
 * listens on the key "organization_2_". save and clear call notifyQueries with that key after
 * their statement, so a live select re-runs after each change. All SQL here has fixed text, so
 * each statement passes a constant identifier.
 */
package za

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class Organization_2_Queries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Columns are read by position. name and qid are asserted non-null with !!, so a NULL in either
   * throws during mapping.
   */
  public fun <T : Any> selectByQid(qid: String, mapper: (
    links: String?,
    name: String,
    paymentCategories: String?,
    qid: String,
    meteredMobileConfig: String?,
    paybillNumbers: String?,
    type: String?,
  ) -> T): Query<T> = SelectByQidQuery(qid) { cursor ->
    mapper(
      cursor.getString(0),
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6)
    )
  }

  public fun selectByQid(qid: String): Query<Organization_2_> = selectByQid(qid) { links, name,
      paymentCategories, qid_, meteredMobileConfig, paybillNumbers, type ->
    Organization_2_(
      links,
      name,
      paymentCategories,
      qid_,
      meteredMobileConfig,
      paybillNumbers,
      type
    )
  }

  /**
   * REPLACE overwrites any existing row that conflicts on a uniqueness constraint instead of
   * failing. Bind indices 0 to 6 follow the column list order.
   */
  public fun save(
    links: String?,
    name: String,
    paymentCategories: String?,
    qid: String,
    meteredMobileConfig: String?,
    paybillNumbers: String?,
    type: String?,
  ) {
    driver.execute(-562567759, """
        |REPLACE INTO organization_2_(links, name, paymentCategories, qid, meteredMobileConfig, paybillNumbers, type)
        |VALUES (?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 7) {
          bindString(0, links)
          bindString(1, name)
          bindString(2, paymentCategories)
          bindString(3, qid)
          bindString(4, meteredMobileConfig)
          bindString(5, paybillNumbers)
          bindString(6, type)
        }
    notifyQueries(-562567759) { emit ->
      emit("organization_2_")
    }
  }

  /**
   * Deletes every organization_2_ row and notifies the listeners on that table.
   */
  public fun clear() {
    driver.execute(-274196327, """DELETE FROM organization_2_""", 0)
    notifyQueries(-274196327) { emit ->
      emit("organization_2_")
    }
  }

  private inner class SelectByQidQuery<out T : Any>(
    public val qid: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("organization_2_", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("organization_2_", listener = listener)
    }

    /**
     * qid is non-null here, so a plain "= ?" is enough and the SQL text never changes.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1026863323, """
    |SELECT organization_2_.links, organization_2_.name, organization_2_.paymentCategories, organization_2_.qid, organization_2_.meteredMobileConfig, organization_2_.paybillNumbers, organization_2_.type
    |FROM organization_2_
    |WHERE qid = ?
    """.trimMargin(), mapper, 1) {
      bindString(0, qid)
    }

    override fun toString(): String = "Organization_2_.sq:selectByQid"
  }
}
