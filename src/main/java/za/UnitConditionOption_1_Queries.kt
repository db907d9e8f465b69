/*
 * Reads, replaces and deletes rows of the unit_condition_option_1_ table through a SQLDelight
 * driver. The two row queries map cursor columns 0–4 (displayName, isDefault, organizationQid,
 * qid, value) into either a Unit_condition_option_1_ or the caller's own type. Each write calls
 * notifyQueries with the table name. The inner query classes register their listeners under that
 * same name, so live queries re-run after any clear, clearQidIn or save.
 */
package za

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

@Suppress("NAME_SHADOWING")
class UnitConditionOption_1_Queries(driver: SqlDriver) : TransacterImpl(driver) {
    /**
     * Column 0 is read with !!, so a null qid in the table throws while mapping.
     */
    public fun selectAllQid(): Query<String> = Query(-131155031, arrayOf("unit_condition_option_1_"), driver,
        "UnitConditionOption_1_.sq", "selectAllQid", "SELECT qid FROM unit_condition_option_1_") { cursor ->
      cursor.getString(0)!!
    }

    public fun selectByQid(qid: String): Query<Unit_condition_option_1_> = selectByQid(qid) { displayName, isDefault, organizationQid, qid_, value_ ->
      Unit_condition_option_1_(
          displayName,
          isDefault,
          organizationQid,
          qid_,
          value_
      )
    }

    /**
     * isDefault and qid are read with !! to match the mapper's non-null Long and String. The other
     * three columns pass through as nullable.
     */
    public fun <T : Any> selectByQid(qid: String, mapper: (
      String?,
      Long,
      String?,
      String,
      String?
    ) -> T): Query<T> = SelectByQidQuery(qid) { cursor ->
      mapper(
        cursor.getString(0),
        cursor.getLong(1)!!,
        cursor.getString(2),
        cursor.getString(3)!!,
        cursor.getString(4)
      )
    }

    /**
     * Null is a valid argument; SelectByOrganizationQidQuery turns it into an IS NULL match
     * instead of an equality test.
     */
    public fun selectByOrganizationQid(organizationQid: String?): Query<Unit_condition_option_1_> =
        selectByOrganizationQid(organizationQid) { displayName, isDefault, organizationQid_, qid, value_ ->
      Unit_condition_option_1_(
          displayName,
          isDefault,
          organizationQid_,
          qid,
          value_
      )
    }

    public fun <T : Any> selectByOrganizationQid(organizationQid: String?, mapper: (
      String?,
      Long,
      String?,
      String,
      String?
    ) -> T): Query<T> = SelectByOrganizationQidQuery(organizationQid) { cursor ->
      mapper(
        cursor.getString(0),
        cursor.getLong(1)!!,
        cursor.getString(2),
        cursor.getString(3)!!,
        cursor.getString(4)
      )
    }

    /**
     * Deletes every row with no WHERE clause, then notifies the table's listeners so cached
     * queries refresh.
     */
    public fun clear() {
      driver.execute(-533678869, """DELETE FROM unit_condition_option_1_""", 0)
      notifyQueries(-533678869) { emit ->
        emit("unit_condition_option_1_")
      }
    }

    public fun clearQidIn(qid: Collection<String>) {
      // Builds one placeholder group sized to the collection, so three qids give three ? marks
      // bound at indexes 0, 1 and 2 by the loop below.
      val qidIndexes = createArguments(count = qid.size)
      // The null identifier stops the driver from caching this statement, because its SQL text
      // changes with the collection size.
      driver.execute(null, """
      |DELETE FROM unit_condition_option_1_
      |WHERE qid IN $qidIndexes
      """.trimMargin(), qid.size) {
          qid.forEachIndexed { index, item ->
          bindString(index, item)
      } }
      notifyQueries(2076791142) { emit ->
        emit("unit_condition_option_1_")
      }
    }

    public fun save(
      displayName: String?,
      isDefault: Long,
      organizationQid: String?,
      qid: String,
      value_: String?,
    ) {
      // With REPLACE INTO, a row that conflicts on a unique or primary key is removed before the
      // new row is inserted, so save works as an upsert.
      driver.execute(-2094958817, """
          |REPLACE INTO unit_condition_option_1_(
          |    displayName,
          |    isDefault,
          |    organizationQid,
          |    qid,
          |    value
          |)
          |VALUES (
          |    ?,
          |    ?,
          |    ?,
          |    ?,
          |    ?
          |)
          """.trimMargin(), 5) {
          bindString(0, displayName)
          bindLong(1, isDefault)
          bindString(2, organizationQid)
          bindString(3, qid)
          bindString(4, value_)
      }
      notifyQueries(-2094958817) { emit ->
        emit("unit_condition_option_1_")
      }
    }

    /**
     * Keeps qid so that execute can bind it on every run. Listeners are keyed by table name, so
     * any write that notifies that table re-triggers this query.
     */
    private inner class SelectByQidQuery<out T : Any>(
      public val qid: String,
      mapper: (SqlCursor) -> T,
    ) : Query<T>(mapper) {
      override fun addListener(listener: Listener) {
        driver.addListener("unit_condition_option_1_", listener = listener)
      }

      override fun removeListener(listener: Listener) {
        driver.removeListener("unit_condition_option_1_", listener = listener)
      }

      override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(1798170103,
          """SELECT unit_condition_option_1_.displayName, unit_condition_option_1_.isDefault, unit_condition_option_1_.organizationQid, unit_condition_option_1_.qid, unit_condition_option_1_.value FROM unit_condition_option_1_
      |WHERE qid = ?""".trimMargin(), mapper, 1) {
        bindString(0, qid)
      }

      override fun toString(): String = "UnitConditionOption_1_.sq:selectByQid"
    }

    private inner class SelectByOrganizationQidQuery<out T : Any>(
      public val organizationQid: String?,
      mapper: (SqlCursor) -> T,
    ) : Query<T>(mapper) {
      override fun addListener(listener: Listener) {
        driver.addListener("unit_condition_option_1_", listener = listener)
      }

      override fun removeListener(listener: Listener) {
        driver.removeListener("unit_condition_option_1_", listener = listener)
      }

      /**
       * With null, "organizationQid = NULL" matches nothing in SQL, so the text switches to "IS ?"
       * bound to NULL. A value such as "org1" uses plain "=". Because the text varies, the
       * identifier is null.
       */
      override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(null,
          """
      |SELECT unit_condition_option_1_.displayName, unit_condition_option_1_.isDefault, unit_condition_option_1_.organizationQid, unit_condition_option_1_.qid, unit_condition_option_1_.value FROM unit_condition_option_1_
      |WHERE organizationQid ${ if (organizationQid == null) "IS" else "=" } ?
      """.trimMargin(), mapper, 1) {
        bindString(0, organizationQid)
      }

      override fun toString(): String = "UnitConditionOption_1_.sq:selectByOrganizationQid"
    }
}
