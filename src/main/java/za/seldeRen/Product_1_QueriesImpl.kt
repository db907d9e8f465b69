/*
 * Writes to the product_1_ table: save replaces one row and clear deletes every row. After either
 * statement, the same seven listener lists in persistenceQueries are notified, so queries that
 * read product data re-run and observers get fresh results.
 */
package za.seldeRen

import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import za.Product_1_Queries

internal class Product_1_QueriesImpl(
  private val database: DatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), Product_1_Queries {
  override fun save(
    imageUrl: String?,
    name: String?,
    qid: String
  ) {
    // A row that conflicts on a unique key is replaced rather than rejected. imageUrl and name may
    // be null, but qid may not.
    driver.execute(-856112612, """
        |REPLACE INTO product_1_(
        |    imageUrl,
        |    name,
        |    qid
        |)
        |VALUES (
        |    ?,
        |    ?,
        |    ?
        |)
        """.trimMargin(), 3) {
          bindString(1, imageUrl)
          bindString(2, name)
          bindString(3, qid)
        }
    notifyQueries(-856112612, { database.persistenceQueries.unitProduct +
        database.persistenceQueries.accountElement +
        database.persistenceQueries.productByGroup +
        database.persistenceQueries.salesElement +
        database.persistenceQueries.productForAccount +
        database.persistenceQueries.accountForClientDetails +
        database.persistenceQueries.groupChoice })
  }

  override fun clear() {
    // The statement has no parameters, so the count is 0 and no binder is passed.
    driver.execute(-784152178, "DELETE FROM product_1_", 0)
    notifyQueries(-784152178, { database.persistenceQueries.unitProduct +
        database.persistenceQueries.accountElement +
        database.persistenceQueries.productByGroup +
        database.persistenceQueries.salesElement +
        database.persistenceQueries.productForAccount +
        database.persistenceQueries.accountForClientDetails +
        database.persistenceQueries.groupChoice })
  }
}
