/*
 * Reads and writes the product_variant_1_ table through a SQLDelight driver. Each lookup by
 * productQid wraps a one-column SELECT in a private Query subclass that registers itself in one of
 * the two copy-on-write lists. The typed overloads build row objects on top of the generic mapper
 * overloads. save replaces a row, then notifies those two lists and several lists held by
 * persistenceQueries, so observers of related queries re-run after the write.
 */
package za.seldeRen

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList
import za.ProductVariant_1_Queries
import za.SelectSyncProtocolList
import za.SelectType

internal class ProductVariant_1_QueriesImpl(
  private val database: DatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), ProductVariant_1_Queries {
  /**
   * Holds the listeners of selectSyncProtocolList queries, and save notifies it after each write.
   * Copy-on-write lets notification iterate over the list while listeners are added or removed.
   */
  internal val selectSyncProtocolList: MutableList<Query<*>> = copyOnWriteList()

  internal val selectType: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Column 0 may be SQL NULL, so the mapper receives a nullable String. The SELECT runs only when
   * the returned query is executed, not when it is built.
   */
  fun <T : Any> selectSyncProtocolList(productQid: String, mapper: (syncProtocolList: String?) -> T):
      Query<T> = SelectSyncProtocolListQuery(productQid) { cursor ->
    mapper(
      cursor.getString(0)
    )
  }

  override fun selectSyncProtocolList(productQid: String): Query<SelectSyncProtocolList> =
      selectSyncProtocolList(productQid) { syncProtocolList ->
    SelectSyncProtocolList(
      syncProtocolList
    )
  }

  fun <T : Any> selectType(productQid: String, mapper: (type: String?) -> T): Query<T> =
      SelectTypeQuery(productQid) { cursor ->
    mapper(
      cursor.getString(0)
    )
  }

  override fun selectType(productQid: String): Query<SelectType> = selectType(productQid) { type ->
    SelectType(
      type
    )
  }

  /**
   * REPLACE removes any row that conflicts on a unique key and inserts this one. Bind indexes 1 to
   * 6 follow the column order in the statement.
   */
  override fun save(
    syncProtocolList: String?,
    isMeteredSmartPhone: Long,
    name: String?,
    productQid: String,
    qid: String,
    type: String?
  ) {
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
          bindString(1, syncProtocolList)
          bindLong(2, isMeteredSmartPhone)
          bindString(3, name)
          bindString(4, productQid)
          bindString(5, qid)
          bindString(6, type)
        }
    // Notification comes after the write, so queries that re-execute see the new row.
    notifyQueries(1550009871, { database.persistenceQueries.unitProduct +
        database.persistenceQueries.productByGroup +
        database.productVariant_1_Queries.selectType +
        database.persistenceQueries.groupChoice +
        database.productVariant_1_Queries.selectSyncProtocolList })
  }

  private inner class SelectSyncProtocolListQuery<out T : Any>(
    val productQid: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(selectSyncProtocolList, mapper) {
    /**
     * Runs again each time the query is re-executed after a notification, with productQid bound as
     * parameter 1.
     */
    override fun execute(): SqlCursor = driver.executeQuery(2099727039, """
    |SELECT syncProtocolList
    |FROM product_variant_1_
    |WHERE productQid = ?
    """.trimMargin(), 1) {
      bindString(1, productQid)
    }

    override fun toString(): String = "ProductVariant_1_.sq:selectSyncProtocolList"
  }

  private inner class SelectTypeQuery<out T : Any>(
    val productQid: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(selectType, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(1167370600, """
    |SELECT type
    |FROM product_variant_1_
    |WHERE productQid = ?
    """.trimMargin(), 1) {
      bindString(1, productQid)
    }

    override fun toString(): String = "ProductVariant_1_.sq:selectType"
  }
}
