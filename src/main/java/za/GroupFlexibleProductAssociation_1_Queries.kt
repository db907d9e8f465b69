/*
 * Writes rows of group_flexible_product_association_1_ through a SQLDelight driver: clear wipes
 * every row, clearGroupQidIn deletes the rows of the given groups, and save upserts one row. Each
 * write then notifies listeners of that table, so queries observing it reload.
 */
package za

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver

class GroupFlexibleProductAssociation_1_Queries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  public fun clear() {
    driver.execute(-514188485, """DELETE FROM group_flexible_product_association_1_""", 0)
    notifyQueries(-514188485) { emit ->
      emit("group_flexible_product_association_1_")
    }
  }

  public fun clearGroupQidIn(groupQid: Collection<String>) {
    // Builds one placeholder per qid, e.g. three qids give (?, ?, ?), and each qid is bound at its
    // own index.
    val _placeholder__groupQid = createArguments(count = groupQid.size)
    // A null identifier keeps this statement out of the driver's statement cache, because its SQL
    // text changes with the collection size.
    driver.execute(null, """
        |DELETE FROM group_flexible_product_association_1_
        |WHERE groupQid IN $_placeholder__groupQid
        """.trimMargin(), groupQid.size) {
          groupQid.forEachIndexed { index, groupQid_ ->
            bindString(index, groupQid_)
          }
        }
    notifyQueries(-1428007443) { emit ->
      emit("group_flexible_product_association_1_")
    }
  }

  public fun save(
    groupQid: String,
    isUpgrade: Long,
    position: Long,
    price: Double,
    downPaymentAmount: Double,
    count: Long?,
    minimum: Long,
    maximum: Long,
    productQid: String,
  ) {
    // REPLACE makes a row that clashes on a unique key be deleted and inserted again, so saving
    // the same key twice updates the row instead of failing.
    driver.execute(-16120113, """
        |REPLACE INTO group_flexible_product_association_1_(
        |    groupQid,
        |    isUpgrade,
        |    position,
        |    price,
        |    down_payment_amount,
        |    count,
        |    minimum, maximum,
        |    productQid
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
        |    ?
        |)
        """.trimMargin(), 9) {
          bindString(0, groupQid)
          bindLong(1, isUpgrade)
          bindLong(2, position)
          bindDouble(3, price)
          bindDouble(4, downPaymentAmount)
          // count may be null, which stores SQL NULL.
          bindLong(5, count)
          bindLong(6, minimum)
          bindLong(7, maximum)
          bindString(8, productQid)
        }
    notifyQueries(-16120113) { emit ->
      emit("group_flexible_product_association_1_")
    }
  }
}
