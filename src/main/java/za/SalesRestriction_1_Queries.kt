/*
 * Runs SQL on the sales_restriction_1_ table: one query that reads every unitConditionQid, an
 * upsert, and three deletes (all rows, by a groupQid list, by a unitConditionQid list). Each write
 * then notifies listeners registered under that table name, so live selectAllConditionQid queries
 * run again.
 */
package za

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver

class SalesRestriction_1_Queries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Registers under the table name that the writes below emit; a NULL unitConditionQid fails the
   * !! with an exception.
   */
  public fun selectAllConditionQid(): Query<String> = Query(-1_276_383_666, arrayOf("sales_restriction_1_"), driver, "SalesRestriction_1_.sq",
      "selectAllConditionQid", "SELECT unitConditionQid FROM sales_restriction_1_") { cursor ->
    cursor.getString(0)!!
  }

  public fun clear() {
    driver.execute(-290_533_691, """DELETE FROM sales_restriction_1_""", 0)
    notifyQueries(-290_533_691) { emit ->
      emit("sales_restriction_1_")
    }
  }

  public fun save(
    groupQid: String,
    type: String,
    unitConditionQid: String,
  ) {
    // REPLACE overwrites any row that clashes on a unique key instead of failing; the three
    // placeholders are bound in column order, starting at index 0.
    driver.execute(-840_189_435,
        """
        |REPLACE INTO sales_restriction_1_(
        |    groupQid,
        |    type,
        |    unitConditionQid
        |)
        |VALUES (?, ?, ?)
        """.trimMargin(), 3) {
          bindString(0, groupQid)
          bindString(1, type)
          bindString(2, unitConditionQid)
        }
    notifyQueries(-840_189_435) { emit ->
      emit("sales_restriction_1_")
    }
  }

  public fun clearGroupQidIn(groupQid: Collection<String>) {
    // Builds one placeholder per element, so two ids give "(?, ?)" and the bound count matches the
    // collection size.
    val groupQidIndexes = createArguments(count = groupQid.size)
    // The SQL text changes with the collection size, so a null identifier stops the driver from
    // caching it as one fixed statement.
    driver.execute(null, """
        |DELETE FROM sales_restriction_1_
        |WHERE groupQid IN $groupQidIndexes
        """.trimMargin(), groupQid.size) {
          groupQid.forEachIndexed { index, groupQid_ ->
            bindString(index, groupQid_)
          }
        }
    notifyQueries(1_266_394_359) { emit ->
      emit("sales_restriction_1_")
    }
  }

  public fun clearUnitConditionQidIn(unitConditionQid: Collection<String>) {
    val unitConditionQidIndexes = createArguments(count = unitConditionQid.size)
    driver.execute(null, """
        |DELETE FROM sales_restriction_1_
        |WHERE unitConditionQid IN $unitConditionQidIndexes
        """.trimMargin(), unitConditionQid.size) {
          unitConditionQid.forEachIndexed { index, unitConditionQid_ ->
            bindString(index, unitConditionQid_)
          }
        }
    notifyQueries(332_736_895) { emit ->
      emit("sales_restriction_1_")
    }
  }
}
