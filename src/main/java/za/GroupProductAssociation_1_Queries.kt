/*
 * Writes rows of group_product_association_1_, linking a group to a product with position,
 * isUpgrade and quantity. clear wipes the table, clearGroupQidIn deletes the given groups and save
 * upserts one row; each one then notifies this table's listeners.
 */
package za

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver

class GroupProductAssociation_1_Queries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  public fun clear() {
    driver.execute(324902032, """DELETE FROM group_product_association_1_""", 0)
    notifyQueries(324902032) { emit ->
      emit("group_product_association_1_")
    }
  }

  public fun clearGroupQidIn(groupQid: Collection<String>) {
    // Uses one bound placeholder per qid; since the SQL differs by size, it runs under a null,
    // uncached identifier.
    val _placeholder__groupQid = createArguments(count = groupQid.size)
    driver.execute(null, """
        |DELETE FROM group_product_association_1_
        |WHERE groupQid IN $_placeholder__groupQid
        """.trimMargin(), groupQid.size) {
          groupQid.forEachIndexed { index, groupQid_ ->
            bindString(index, groupQid_)
          }
        }
    notifyQueries(589820162) { emit ->
      emit("group_product_association_1_")
    }
  }

  public fun save(
    groupQid: String,
    isUpgrade: Long,
    position: Long,
    productQid: String,
    quantity: Long,
  ) {
    // REPLACE overwrites any row clashing on a unique key instead of failing.
    driver.execute(-1097431334, """
        |REPLACE INTO group_product_association_1_(groupQid, isUpgrade, position, productQid, quantity)
        |VALUES (?, ?, ?, ?, ?)
        """.trimMargin(), 5) {
          bindString(0, groupQid)
          bindLong(1, isUpgrade)
          bindLong(2, position)
          bindString(3, productQid)
          bindLong(4, quantity)
        }
    notifyQueries(-1097431334) { emit ->
      emit("group_product_association_1_")
    }
  }
}
