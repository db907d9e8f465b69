/*
 * Reads and writes rows of the product_variant_1_ table through a SqlDriver. Each select method
 * builds a lazy Query that holds the productQid it was given; its execute binds that value and
 * reads column 0. The typed overloads wrap the value in SelectSyncProtocolList or SelectType,
 * while the generic ones pass it to a caller-supplied mapper. save replaces a whole row and then
 * notifies listeners on the table, so any Query registered through addListener re-runs and picks
 * up the new data.
 */
package za

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class ProductVariant_1_Queries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * cursor.getString(0) can return null because the column is nullable, but the mapper must still
   * return a non-null T.
   */
  public fun <T : Any> selectSyncProtocolList(productQid: String, mapper: (syncProtocolList: String?) -> T):
      Query<T> = SelectSyncProtocolListQuery(productQid) { cursor ->
    mapper(
      cursor.getString(0)
    )
  }

  public fun selectSyncProtocolList(productQid: String): Query<SelectSyncProtocolList> =
      selectSyncProtocolList(productQid) { syncProtocolList ->
    SelectSyncProtocolList(
      syncProtocolList
    )
  }

  public fun <T : Any> selectType(productQid: String, mapper: (type: String?) -> T):
      Query<T> = SelectTypeQuery(productQid) { cursor ->
    mapper(
      cursor.getString(0)
    )
  }

  public fun selectType(productQid: String): Query<SelectType> = selectType(productQid) { type ->
    SelectType(
      type
    )
  }

  public fun save(
    syncProtocolList: String?,
    isMeteredSmartPhone: Long,
    name: String?,
    productQid: String,
    qid: String,
    type: String?,
  ) {
    // REPLACE deletes any row that conflicts on a unique or primary key before inserting, so
    // saving an existing variant overwrites every column instead of failing.
    driver.execute(1550009871, """
        |REPLACE INTO product_variant_1_(
        |    syncProtocolList,
        |    isMeteredSmartPhone,
        |    name,
        |    productQid,
        |    qid,
        |    type
        |)
        |VALUES (
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?
        |)
        """.trimMargin(), 6) {
          // Bind indexes are zero-based and must follow the column order listed in the statement;
          // swapping two of them would store values in the wrong columns.
          bindString(0, syncProtocolList)
          bindLong(1, isMeteredSmartPhone)
          bindString(2, name)
          bindString(3, productQid)
          bindString(4, qid)
          bindString(5, type)
        }
    // This runs after the write, so listeners re-query data that already contains the new row.
    notifyQueries(1550009871) { emit ->
      emit("product_variant_1_")
    }
  }

  private inner class SelectSyncProtocolListQuery<out T : Any>(
    public val productQid: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("product_variant_1_", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("product_variant_1_", listener = listener)
    }

    /**
     * The driver runs this each time the Query is executed, binding the stored productQid, so
     * repeated executions reflect the table's current contents.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(2099727039, """
    |SELECT syncProtocolList
    |FROM product_variant_1_
    |WHERE productQid = ?
    """.trimMargin(), mapper, 1) {
      bindString(0, productQid)
    }

    override fun toString(): String = "ProductVariant_1_.sq:selectSyncProtocolList"
  }

  private inner class SelectTypeQuery<out T : Any>(
    public val productQid: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("product_variant_1_", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("product_variant_1_", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1167370600, """
    |SELECT type
    |FROM product_variant_1_
    |WHERE productQid = ?
    """.trimMargin(), mapper, 1) {
      bindString(0, productQid)
    }

    override fun toString(): String = "ProductVariant_1_.sq:selectType"
  }
}
