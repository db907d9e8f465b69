/*
 * Clears or upserts rows of the product_1_ table, notifying table listeners after each write so
 * that dependent queries refresh.
 */
package za

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver

public class Product_1_Queries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  public fun clear() {
    // Deletes every row; the statement binds no arguments, so the parameter count is 0.
    driver.execute(-784152178, """DELETE FROM product_1_""", 0)
    notifyQueries(-784152178) { emit ->
      emit("product_1_")
    }
  }

  public fun save(
    imageUrl: String?,
    name: String?,
    qid: String,
  ) {
    // REPLACE overwrites any conflicting row instead of failing, so saving the same key twice
    // keeps the latest values.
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
          bindString(0, imageUrl)
          bindString(1, name)
          bindString(2, qid)
        }
    notifyQueries(-856112612) { emit ->
      emit("product_1_")
    }
  }
}
