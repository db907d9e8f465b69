/*
 * Saves one account-to-product association row, then notifies listeners of the productForAccount
 * and accountForClientDetails queries on database.persistenceQueries so their observers re-read
 * the data.
 */
package za.seldeRen

import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import za.AccountProductAssociation_1_Queries

class AccountProductAssociation_1_QueriesImpl(
  private val database: DatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), AccountProductAssociation_1_Queries {
  public override fun save(
    accountQid: String?,
    accountRegistrationUuid: String?,
    position: Long,
    productQid: String,
    source: String
  ) {
    // REPLACE means a row that conflicts on a uniqueness constraint is replaced instead of raising
    // an error.
    driver.execute(1201500460,
        """
    |REPLACE INTO account_product_association_1_(
    |    accountQid,
    |    accountRegistrationUuid,
    |    position,
    |    productQid,
    |    source
    |)
    |VALUES (
    |    ?,
    |    ?,
    |    ?,
    |    ?,
    |    ?
    |)
    """.trimMargin(), 5) {
          bindString(1, accountQid)
          bindString(2, accountRegistrationUuid)
          bindLong(3, position)
          bindString(4, productQid)
          bindString(5, source)
    }
    // Notifying only after execute ensures listeners re-run their queries against the already
    // written row.
    notifyQueries(1201500460, { database.persistenceQueries.productForAccount +
        database.persistenceQueries.accountForClientDetails })
  }
}
