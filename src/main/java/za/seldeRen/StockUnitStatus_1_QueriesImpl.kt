/*
 * Reads and writes the stock_unit_status_1_ table through a SqlDriver. Each read method returns a
 * Query that runs its SQL and maps cursor columns, either through a caller's mapper or into
 * Stock_unit_status_1_. Each Query is built with one of five copy-on-write lists. save, clearAll,
 * clearQidIn and clearAccountNumberIn run their statement and then call notifyQueries on those
 * five lists plus unit_1_Queries.getIrrelevantQids, so listening queries re-run. The database
 * field is only used to reach these lists, including this object's own lists through
 * database.stockUnitStatus_1_Queries.
 */
package za.seldeRen

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

import za.OwnerUpdateThreshold
import za.StockUnitStatus_1_Queries
import za.Stock_unit_status_1_

/**
 * Extends TransacterImpl so the writes here can run inside its transactions and use its
 * notifyQueries.
 */
internal class StockUnitStatus_1_QueriesImpl(
  private val database: DatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), StockUnitStatus_1_Queries {
  /**
   * Holds the Query objects built by ownerUpdateThreshold, so writes can notify their listeners;
   * copy-on-write lets listeners change while a notification walks the list.
   */
  internal val ownerUpdateThreshold: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Same role for selectAllStockStatus queries.
   */
  internal val selectAllStockStatus: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Same role for selectAllQid queries.
   */
  internal val selectAllQid: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Same role for stockByUnitNumber queries.
   */
  internal val stockByUnitNumber: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Same role for selectByQid queries.
   */
  internal val selectByQid: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Column 0 is asserted non-null with !!, while column 1 (the MAX aggregate) is passed as a
   * nullable Long.
   */
  override fun <T : Any> ownerUpdateThreshold(ownerUpdatedWhen: Long, mapper: (productDisplayName: String, MAX: Long?) -> T): Query<T> = OwnerUpdateThresholdQuery(ownerUpdatedWhen) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)
    )
  }

  /**
   * Uses the generic overload with a mapper that builds OwnerUpdateThreshold from the two columns.
   */
  override fun ownerUpdateThreshold(ownerUpdatedWhen: Long): Query<OwnerUpdateThreshold> = ownerUpdateThreshold(ownerUpdatedWhen) { productDisplayName, MAX ->
    OwnerUpdateThreshold(
      productDisplayName,
      MAX
    )
  }

  /**
   * Indexes follow the SELECT * column order, so the table's column order fixes them: lastUpdated
   * is index 15 here, though save binds it third. The !! on indexes 5 to 9 and 14 throws
   * NullPointerException if the row holds NULL there.
   */
  override fun <T : Any> selectAllStockStatus(ownerQid: String?, receiverQid: String?, mapper: (
    accountNumber: String?,
    lastSentWhen: Long?,
    ownerFirstName: String?,
    ownerLastName: String?,
    ownerQid: String?,
    ownerUpdatedWhen: Long,
    productDisplayName: String,
    productImageUrl: String,
    qid: String,
    rank: Long,
    receiverFirstName: String?,
    receiverLastName: String?,
    receiverUsername: String?,
    receiverQid: String?,
    state: String,
    lastUpdated: Long?
  ) -> T): Query<T> = SelectAllStockStatusQuery(ownerQid, receiverQid) { cursor ->
    mapper(
      cursor.getString(0),
      cursor.getLong(1),
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4),
      cursor.getLong(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7)!!,
      cursor.getString(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getString(14)!!,
      cursor.getLong(15)
    )
  }

  /**
   * The lambda names ownerQid_ and receiverQid_ keep the outer filter parameters from being
   * shadowed.
   */
  override fun selectAllStockStatus(ownerQid: String?, receiverQid: String?): Query<Stock_unit_status_1_> = selectAllStockStatus(ownerQid, receiverQid) { accountNumber, lastSentWhen,
    ownerFirstName, ownerLastName, ownerQid_, ownerUpdatedWhen, productDisplayName, productImageUrl,
    qid, rank, receiverFirstName, receiverLastName, receiverUsername, receiverQid_, state, lastUpdated ->
    Stock_unit_status_1_(
      accountNumber,
      lastSentWhen,
      ownerFirstName,
      ownerLastName,
      ownerQid_,
      ownerUpdatedWhen,
      productDisplayName,
      productImageUrl,
      qid,
      rank,
      receiverFirstName,
      receiverLastName,
      receiverUsername,
      receiverQid_,
      state,
      lastUpdated
    )
  }

  /**
   * The SQL is fixed and has no parameters, so a plain Query with a cache identifier is built here
   * instead of an inner class; a NULL qid throws through !!.
   */
  override fun selectAllQid(): Query<String> = Query(1_319_727_657,
      selectAllQid, driver, "StockUnitStatus_1_.sq", "selectAllQid",
      "SELECT qid FROM stock_unit_status_1_") { cursor ->
    cursor.getString(0)!!
  }

  /**
   * Same sixteen-column mapping as selectAllStockStatus, because this query also uses SELECT *.
   */
  override fun <T : Any> stockByUnitNumber(accountNumber: Collection<String>, mapper: (
    accountNumber: String?,
    lastSentWhen: Long?,
    ownerFirstName: String?,
    ownerLastName: String?,
    ownerQid: String?,
    ownerUpdatedWhen: Long,
    productDisplayName: String,
    productImageUrl: String,
    qid: String,
    rank: Long,
    receiverFirstName: String?,
    receiverLastName: String?,
    receiverUsername: String?,
    receiverQid: String?,
    state: String,
    lastUpdated: Long?
  ) -> T): Query<T> = StockByUnitNumberQuery(accountNumber) { cursor ->
    mapper(
      cursor.getString(0),
      cursor.getLong(1),
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4),
      cursor.getLong(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7)!!,
      cursor.getString(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getString(14)!!,
      cursor.getLong(15)
    )
  }

  /**
   * accountNumber_ is renamed so the outer collection parameter stays visible.
   */
  override fun stockByUnitNumber(accountNumber: Collection<String>): Query<Stock_unit_status_1_> =
      stockByUnitNumber(accountNumber) { accountNumber_, lastSentWhen, ownerFirstName,
      ownerLastName, ownerQid, ownerUpdatedWhen, productDisplayName, productImageUrl, qid,
      rank, receiverFirstName, receiverLastName, receiverUsername, receiverQid, state, lastUpdated ->
    Stock_unit_status_1_(
      accountNumber_,
      lastSentWhen,
      ownerFirstName,
      ownerLastName,
      ownerQid,
      ownerUpdatedWhen,
      productDisplayName,
      productImageUrl,
      qid,
      rank,
      receiverFirstName,
      receiverLastName,
      receiverUsername,
      receiverQid,
      state,
      lastUpdated
    )
  }

  /**
   * Same column mapping; filtering happens in SelectByQidQuery.
   */
  override fun <T : Any> selectByQid(qid: String, mapper: (
    accountNumber: String?,
    lastSentWhen: Long?,
    ownerFirstName: String?,
    ownerLastName: String?,
    ownerQid: String?,
    ownerUpdatedWhen: Long,
    productDisplayName: String,
    productImageUrl: String,
    qid: String,
    rank: Long,
    receiverFirstName: String?,
    receiverLastName: String?,
    receiverUsername: String?,
    receiverQid: String?,
    state: String,
    lastUpdated: Long?
  ) -> T): Query<T> = SelectByQidQuery(qid) { cursor ->
    mapper(
      cursor.getString(0),
      cursor.getLong(1),
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4),
      cursor.getLong(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7)!!,
      cursor.getString(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getString(14)!!,
      cursor.getLong(15)
    )
  }

  override fun selectByQid(qid: String): Query<Stock_unit_status_1_> = selectByQid(qid) { accountNumber, lastSentWhen,
      ownerFirstName, ownerLastName, ownerQid, ownerUpdatedWhen, productDisplayName,
      productImageUrl, qid_, rank, receiverFirstName, receiverLastName, receiverUsername,
      receiverQid, state, lastUpdated ->
    Stock_unit_status_1_(
      accountNumber,
      lastSentWhen,
      ownerFirstName,
      ownerLastName,
      ownerQid,
      ownerUpdatedWhen,
      productDisplayName,
      productImageUrl,
      qid_,
      rank,
      receiverFirstName,
      receiverLastName,
      receiverUsername,
      receiverQid,
      state,
      lastUpdated
    )
  }

  /**
   * Deletes every row whose accountNumber is in the collection. The SQL text depends on the
   * collection size, so null is passed as the statement identifier.
   */
  override fun clearAccountNumberIn(accountNumber: Collection<String>) {
    // Builds one placeholder per element; for three account numbers the IN list has three.
    val accountNumberIndexes = createArguments(count = accountNumber.size)
    driver.execute(null, """
    |DELETE FROM stock_unit_status_1_
    |WHERE accountNumber IN $accountNumberIndexes
    """.trimMargin(), accountNumber.size) {
      // Bind indexes start at 1, so element 0 binds to placeholder 1.
      accountNumber.forEachIndexed { index, accountNumber_ ->
          bindString(index + 1, accountNumber_)
        }
    }
    // Notifies the same six query lists as the other writes.
    notifyQueries(-486_470_224) { database.stockUnitStatus_1_Queries.selectByQid +
        database.stockUnitStatus_1_Queries.selectAllStockStatus +
        database.stockUnitStatus_1_Queries.ownerUpdateThreshold +
        database.unit_1_Queries.getIrrelevantQids +
        database.stockUnitStatus_1_Queries.selectAllQid +
        database.stockUnitStatus_1_Queries.stockByUnitNumber }
  }

  override fun clearAll() {
    // This statement has no parameters and fixed text, so it uses a fixed identifier, and
    // notifyQueries reuses that number.
    driver.execute(1_567_135_542, """DELETE FROM stock_unit_status_1_""", 0)
    notifyQueries(1_567_135_542) { database.stockUnitStatus_1_Queries.selectByQid +
        database.stockUnitStatus_1_Queries.selectAllStockStatus +
        database.stockUnitStatus_1_Queries.ownerUpdateThreshold +
        database.unit_1_Queries.getIrrelevantQids +
        database.stockUnitStatus_1_Queries.selectAllQid +
        database.stockUnitStatus_1_Queries.stockByUnitNumber }
  }

  /**
   * Works the same way as clearAccountNumberIn, but matches on qid.
   */
  override fun clearQidIn(qid: Collection<String>) {
    val qidIndexes = createArguments(count = qid.size)
    driver.execute(null, """
    |DELETE FROM stock_unit_status_1_
    |WHERE qid IN $qidIndexes
    """.trimMargin(), qid.size) {
      qid.forEachIndexed { index, qid_ ->
          bindString(index + 1, qid_)
        }
    }
    notifyQueries(-1_501_583_386) { database.stockUnitStatus_1_Queries.selectByQid +
        database.stockUnitStatus_1_Queries.selectAllStockStatus +
        database.stockUnitStatus_1_Queries.ownerUpdateThreshold +
        database.unit_1_Queries.getIrrelevantQids +
        database.stockUnitStatus_1_Queries.selectAllQid +
        database.stockUnitStatus_1_Queries.stockByUnitNumber }
  }

  /**
   * Parameter order differs from the mapper order used by the reads: lastUpdated comes third here.
   */
  override fun save(
    accountNumber: String?,
    lastSentWhen: Long?,
    lastUpdated: Long?,
    ownerFirstName: String?,
    ownerLastName: String?,
    ownerQid: String?,
    ownerUpdatedWhen: Long,
    productDisplayName: String,
    productImageUrl: String,
    qid: String,
    rank: Long,
    receiverFirstName: String?,
    receiverLastName: String?,
    receiverUsername: String?,
    receiverQid: String?,
    state: String
  ) {
    // In SQLite, REPLACE deletes any existing row that conflicts on a unique constraint and then
    // inserts this one, so saving an existing key overwrites the whole row.
    driver.execute(821_734_815, """
    |REPLACE INTO stock_unit_status_1_(
    |    accountNumber,
    |    lastSentWhen,
    |    lastUpdated,
    |    ownerFirstName,
    |    ownerLastName,
    |    ownerQid,
    |    ownerUpdatedWhen,
    |    productDisplayName,
    |    productImageUrl,
    |    qid,
    |    rank,
    |    receiverFirstName,
    |    receiverLastName,
    |    receiverUsername,
    |    receiverQid,
    |    state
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
    |    ?,
    |    ?,
    |    ?,
    |    ?,
    |    ?,
    |    ?,
    |    ?,
    |    ?
    |)
    """.trimMargin(), 16) {
      // Bind positions follow the INSERT column list above; the statement declares 16 parameters,
      // and every slot must be bound.
      bindString(1, accountNumber)
      bindLong(2, lastSentWhen)
      bindLong(3, lastUpdated)
      bindString(4, ownerFirstName)
      bindString(5, ownerLastName)
      bindString(6, ownerQid)
      bindLong(7, ownerUpdatedWhen)
      bindString(8, productDisplayName)
      bindString(9, productImageUrl)
      bindString(10, qid)
      bindLong(11, rank)
      bindString(12, receiverFirstName)
      bindString(13, receiverLastName)
      bindString(14, receiverUsername)
      bindString(15, receiverQid)
      bindString(16, state)
    }
    // Listeners are notified only after the REPLACE returns.
    notifyQueries(821_734_815) { database.stockUnitStatus_1_Queries.selectByQid +
        database.stockUnitStatus_1_Queries.selectAllStockStatus +
        database.stockUnitStatus_1_Queries.ownerUpdateThreshold +
        database.unit_1_Queries.getIrrelevantQids +
        database.stockUnitStatus_1_Queries.selectAllQid +
        database.stockUnitStatus_1_Queries.stockByUnitNumber }
  }

  /**
   * Keeps the threshold so execute can bind it each time the query is re-run after a notification.
   */
  private inner class OwnerUpdateThresholdQuery<out T : Any>(
    val ownerUpdatedWhen: Long,
    mapper: (SqlCursor) -> T
  ) : Query<T>(ownerUpdateThreshold, mapper) {
    /**
     * Takes IN_STOCK rows strictly older than the threshold and reports each product's newest
     * ownerUpdatedWhen. With A at 100 and 150, B at 300 and a threshold of 200, it returns (A,
     * 150) only.
     */
    override fun execute(): SqlCursor = driver.executeQuery(-296_505_711, """
    |SELECT productDisplayName, MAX(ownerUpdatedWhen)
    |FROM stock_unit_status_1_
    |WHERE ownerUpdatedWhen < ? AND state = 'IN_STOCK'
    |GROUP BY productDisplayName
    """.trimMargin(), 1) {
      bindLong(1, ownerUpdatedWhen)
    }

    override fun toString(): String = "StockUnitStatus_1_.sq:ownerUpdateThreshold"
  }

  /**
   * The nullability of each argument picks the SQL text at execute time, so it is re-checked on
   * every re-run.
   */
  private inner class SelectAllStockStatusQuery<out T : Any>(
    val ownerQid: String?,
    val receiverQid: String?,
    mapper: (SqlCursor) -> T
  ) : Query<T>(selectAllStockStatus, mapper) {
    // A null argument needs "IS" instead of "=" to match NULL columns
    override fun execute(): SqlCursor =
        driver.executeQuery(null, """
    |SELECT *
    |FROM stock_unit_status_1_
    |WHERE ownerQid ${if (ownerQid == null) "IS" else "="} ? OR (receiverQid ${if (receiverQid != null) "=" else "IS"} ? AND state = 'IN_TRANSIT')
    |ORDER BY rank ASC, ownerUpdatedWhen DESC, lastSentWhen DESC
    """.trimMargin(), 2) {
      // When an argument is null, a null is bound, and the IS operator above makes NULL columns
      // match it. Because AND binds tighter than OR and the parentheses, the IN_TRANSIT check
      // applies only to the receiver branch.
      bindString(1, ownerQid)
      bindString(2, receiverQid)
    }

    override fun toString(): String = "StockUnitStatus_1_.sq:selectAllStockStatus"
  }

  /**
   * The collection is kept, and its size at execute time decides the number of placeholders.
   */
  private inner class StockByUnitNumberQuery<out T : Any>(
    val accountNumber: Collection<String>,
    mapper: (SqlCursor) -> T
  ) : Query<T>(stockByUnitNumber, mapper) {
    /**
     * Re-evaluated on each execute, so the SQL always matches the current collection size; null
     * means the statement is not cached.
     */
    override fun execute(): SqlCursor {
      val accountNumberIndexes = createArguments(count = accountNumber.size)
      return driver.executeQuery(null, """
      |SELECT *
      |FROM stock_unit_status_1_
      |WHERE accountNumber IN $accountNumberIndexes
      """.trimMargin(), accountNumber.size) {
        accountNumber.forEachIndexed { index, accountNumber_ ->
            bindString(index + 1, accountNumber_)
          }
      }
    }

    override fun toString(): String = "StockUnitStatus_1_.sq:stockByUnitNumber"
  }

  /**
   * Holds the single qid that execute binds.
   */
  private inner class SelectByQidQuery<out T : Any>(
    val qid: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(selectByQid, mapper) {
    /**
     * Fixed SQL with one parameter, so it can use a cache identifier.
     */
    override fun execute(): SqlCursor = driver.executeQuery(-1_757_257_865, """
    |SELECT *
    |FROM stock_unit_status_1_
    |WHERE qid = ?
    """.trimMargin(), 1) {
      bindString(1, qid)
    }

    override fun toString(): String = "StockUnitStatus_1_.sq:selectByQid"
  }
}
