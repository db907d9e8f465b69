/*
 * Writes rows of group_product_association_1_, each linking a groupQid to a productQid with a
 * position and an isUpgrade value. Each of the three writes runs its statement through the driver
 * and then notifies the productByGroup and groupChoice queries held by persistenceQueries. This
 * class has no reads of its own, so those listeners are what make readers see the change.
 */
package za.seldeRen

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import za.GroupProductAssociation_1_Queries

internal class GroupProductAssociation_1_QueriesImpl(
  private val database: DatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), GroupProductAssociation_1_Queries {
  override fun clear() {
    driver.execute(324902032, """DELETE FROM group_product_association_1_""", 0)
    notifyQueries(324902032) {
        database.persistenceQueries.productByGroup + database.persistenceQueries.groupChoice }
  }

  override fun clearGroupQidIn(groupQid: Collection<String>) {
    // One placeholder per value, so three ids give "(?, ?, ?)"; because the SQL text changes with
    // the count, the statement below is passed a null identifier.
    val groupQidIndexes = createArguments(count = groupQid.size)
    driver.execute(null, """
    |DELETE FROM group_product_association_1_
    |WHERE groupQid IN $groupQidIndexes
    """.trimMargin(), groupQid.size) {
   // SQL parameters are numbered from 1, hence index + 1.
   groupQid.forEachIndexed { index, groupQid_ ->
     bindString(index + 1, groupQid_)
   }
}
    notifyQueries(589820162) {
        database.persistenceQueries.productByGroup + database.persistenceQueries.groupChoice }
  }

  override fun save(
    groupQid: String,
    isUpgrade: Long,
    position: Long,
    productQid: String
  ) {
    driver.execute(-1097431334, """REPLACE INTO group_product_association_1_(groupQid, isUpgrade, position, productQid)
        |VALUES (?, ?, ?, ?)""".trimMargin(), 4) {
          bindString(1, groupQid)
          bindLong(2, isUpgrade)
          bindLong(3, position)
          bindString(4, productQid)
        }
    notifyQueries(-1097431334) {
        database.persistenceQueries.productByGroup + database.persistenceQueries.groupChoice }
  }
}
