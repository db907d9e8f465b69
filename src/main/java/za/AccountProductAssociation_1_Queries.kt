/*
 * Writes account-to-product association rows via SQLDelight, then notifies queries watching that
 * table.
 */
package za

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver

public class AccountProductAssociation_1_Queries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * REPLACE deletes any row conflicting on a unique constraint before inserting, so repeated saves
   * upsert rather than fail.
   */
  public fun save(
    accountQid: String?,
    accountRegistrationUuid: String?,
    position: Long,
    productQid: String,
    source: String,
  ) {
    driver.execute(1_201_500_460, """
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
          // Zero-based bind indices match the placeholder order above.
          bindString(0, accountQid)
          bindString(1, accountRegistrationUuid)
          bindLong(2, position)
          bindString(3, productQid)
          bindString(4, source)
    }
    // Listeners of queries reading this table are told to re-query.
    notifyQueries(1_201_500_460) { emit ->
      emit("account_product_association_1_")
    }
  }
}
