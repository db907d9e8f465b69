/*
 * Reads and writes organization rows in the organization_2_ table through an SqlDriver.
 * selectByQid builds a query whose cursor columns are passed in order to a caller's mapper, or are
 * used to build Organization_2_. Each such query is tracked in the shared selectByQid list. save
 * and clear write through the driver and then call notifyQueries with that list, so any tracked
 * query re-runs.
 */
package za.seldeRen

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.`internal`.copyOnWriteList
import za.Organization_2_
import za.Organization_2_Queries

internal class Organization_2_QueriesImpl(
  private val database: DatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), Organization_2_Queries {
  /**
   * Every SelectByQidQuery registers with this list, and writes notify it. Being copy-on-write, it
   * can be iterated during notification while listeners are added or removed.
   */
  internal val selectByQid: MutableList<Query<*>> =
      copyOnWriteList()

  /**
   * Cursor indices follow the table's column order from SELECT *. name (1) and qid (3) are
   * asserted non-null, so a NULL in either throws when a row is mapped.
   */
  public override fun <T : Any> selectByQid(qid: String, mapper: (
    links: String?,
    name: String,
    paymentCategories: String?,
    qid: String,
    meteredMobileConfig: String?,
    paybillNumbers: String?,
    type: String?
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

  public override fun selectByQid(qid: String): Query<Organization_2_> = selectByQid(qid) { links,
      name, payment_categories, qid_, metered_mobile_config, paybill_numbers, type ->
    Organization_2_(
      links,
      name,
      payment_categories,
      qid_,
      metered_mobile_config,
      paybill_numbers,
      type
    )
  }

  public override fun save(
    links: String?,
    name: String,
    paymentCategories: String?,
    qid: String,
    meteredMobileConfig: String?,
    paybillNumbers: String?,
    type: String?
  ) {
    // REPLACE overwrites a row that conflicts on a unique key instead of failing. The seven
    // parameters are bound 1-based in column order.
    driver.execute(-562567759, """REPLACE INTO organization_2_(links, name, paymentCategories, qid, meteredMobileConfig, paybillNumbers, type)
    |VALUES (?, ?, ?, ?, ?, ?, ?)""".trimMargin(), 7) {
          bindString(1, links)
    bindString(2, name)
    bindString(3, paymentCategories)
    bindString(4, qid)
    bindString(5, meteredMobileConfig)
    bindString(6, paybillNumbers)
    bindString(7, type)
    }
    // This uses the same identifier as the write. The lambda looks up the listener list on the
    // database instance.
    notifyQueries(-562567759,
        { database.organization_2_Queries.selectByQid })
  }

  public override fun clear() {
    driver.execute(-274196327, """DELETE FROM organization_2_""", 0)
    notifyQueries(-274196327,
        { database.organization_2_Queries.selectByQid })
  }

  private inner class SelectByQidQuery<out T : Any>(
    public val qid: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(selectByQid, mapper) {
    /**
     * qid is bound again on each execution, so a re-run after a notification reads the current
     * rows.
     */
    public override fun execute(): SqlCursor = driver.executeQuery(-1026863323, """SELECT *
    |FROM organization_2_
    |WHERE qid = ?""".trimMargin(), 1) {
      bindString(1, qid)
    }

    public override fun toString(): String = "Organization_2_.sq:selectByQid"
  }
}
