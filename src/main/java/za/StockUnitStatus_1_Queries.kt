/*
 * Reads and writes rows of the stock_unit_status_1_ table through a SqlDriver, with every SQL
 * statement written inline. Each read returns a Query whose cursor columns are mapped by position,
 * either into a caller-supplied lambda or, through the overloads without a mapper, into
 * OwnerUpdateThreshold or Stock_unit_status_1_. Queries that take arguments keep them and bind
 * them only when they run. Every query registers listeners on the table name, and every write
 * calls notifyQueries with that same name after it runs, so live queries know to re-run.
 */
package za

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * Extends TransacterImpl, which supplies the notifyQueries and createArguments calls used below;
 * every statement in the class runs on the driver passed in here.
 */
class StockUnitStatus_1_Queries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Reads two columns per group: index 0 is productDisplayName, which must not be null, and index
   * 1 is MAX(ownerUpdatedWhen), read as a nullable Long. Example: if one product has IN_STOCK rows
   * at 5, 8 and 12 and ownerUpdatedWhen is 10, the result is that product with 8, because the
   * strict less-than drops the row at 12.
   */
  public fun <T : Any> ownerUpdateThreshold(ownerUpdatedWhen: Long, mapper: (
    productDisplayName: String,
    MAX: Long?,
  ) -> T): Query<T> = OwnerUpdateThresholdQuery(ownerUpdatedWhen) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)
    )
  }

  /**
   * Default mapping that packs each group into OwnerUpdateThreshold in column order.
   */
  public fun ownerUpdateThreshold(ownerUpdatedWhen: Long): Query<OwnerUpdateThreshold> =
      ownerUpdateThreshold(ownerUpdatedWhen) { productDisplayName, MAX ->
    OwnerUpdateThreshold(
      productDisplayName,
      MAX
    )
  }

  /**
   * Cursor indexes 0 to 15 follow the SELECT column order in SelectAllStockStatusQuery, not the
   * column order used by save. The !! calls make columns 5, 6, 7, 8, 9 and 14 required, so a null
   * in any of them throws when the row is mapped.
   */
  public fun <T : Any> selectAllStockStatus(
    ownerQid: String?,
    receiverQid: String?,
    mapper: (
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
      lastUpdated: Long?,
    ) -> T,
  ): Query<T> = SelectAllStockStatusQuery(ownerQid, receiverQid) { cursor ->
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
   * The lambda parameters ownerQid_ and receiverQid_ end in an underscore so they don't shadow
   * this method's own filter arguments.
   */
  public fun selectAllStockStatus(ownerQid: String?, receiverQid: String?): Query<Stock_unit_status_1_>
      = selectAllStockStatus(ownerQid, receiverQid) { accountNumber, lastSentWhen, ownerFirstName,
      ownerLastName, ownerQid_, ownerUpdatedWhen, productDisplayName, productImageUrl, qid,
      rank, receiverFirstName, receiverLastName, receiverUsername, receiverQid_, state, lastUpdated ->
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
   * Returns every qid with no filter. The query watches stock_unit_status_1_, so anyone collecting
   * it re-reads after any write in this class.
   */
  public fun selectAllQid(): Query<String> = Query(1_319_727_657, arrayOf("stock_unit_status_1_"),
      driver, "StockUnitStatus_1_.sq", "selectAllQid",
      """
  |SELECT qid FROM stock_unit_status_1_
  """.trimMargin()) { cursor ->
    cursor.getString(0)!!
  }

  /**
   * Uses the same sixteen-column positional mapping as selectAllStockStatus, but only for rows
   * whose accountNumber is in the given collection.
   */
  public fun <T : Any> stockByUnitNumber(accountNumber: Collection<String?>, mapper: (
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
    lastUpdated: Long?,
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
   * The lambda uses accountNumber_ to avoid clashing with the collection argument of the same
   * name.
   */
  public fun stockByUnitNumber(accountNumber: Collection<String?>): Query<Stock_unit_status_1_> =
      stockByUnitNumber(accountNumber) { accountNumber_, lastSentWhen, ownerFirstName,
      ownerLastName, ownerQid, ownerUpdatedWhen, productDisplayName, productImageUrl, qid,
      rank, receiverFirstName, receiverLastName, receiverUsername, receiverQid, state, lastUpdated
      ->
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
   * Matches rows whose qid equals the argument exactly. qid can't be null here, so the plain =
   * comparison needs no IS variant.
   */
  public fun <T : Any> selectByQid(qid: String, mapper: (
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
    lastUpdated: Long?,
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

  /**
   * Default mapping into Stock_unit_status_1_. The lambda uses qid_ so it doesn't shadow the
   * argument.
   */
  public fun selectByQid(qid: String): Query<Stock_unit_status_1_> = selectByQid(qid) {
      accountNumber, lastSentWhen, ownerFirstName, ownerLastName, ownerQid, ownerUpdatedWhen,
      productDisplayName, productImageUrl, qid_, rank, receiverFirstName, receiverLastName,
      receiverUsername, receiverQid, state, lastUpdated ->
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

  public fun clearAccountNumberIn(accountNumber: Collection<String?>) {
    // createArguments builds one placeholder per element, so the SQL text changes with the
    // collection size. For that reason the statement runs with a null identifier rather than a
    // fixed number.
    val accountNumberIndexes = createArguments(count = accountNumber.size)
    driver.execute(null, """
        |DELETE FROM stock_unit_status_1_
        |WHERE accountNumber IN $accountNumberIndexes
        """.trimMargin(), accountNumber.size) {
          // Bind indexes start at 0 and follow the collection's iteration order. A null element is
          // bound as NULL, and IN never matches NULL, so that element deletes nothing.
          accountNumber.forEachIndexed { index, accountNumber_ ->
            bindString(index, accountNumber_)
          }
        }
    // Listeners on the table are notified only after the delete has run, so queries that re-run
    // see the rows gone.
    notifyQueries(-486_470_224) { emit ->
      emit("stock_unit_status_1_")
    }
  }

  public fun clearAll() {
    // Deletes every row. The same number is passed both as the statement identifier and as the
    // notifyQueries key.
    driver.execute(1_567_135_542, """DELETE FROM stock_unit_status_1_""", 0)
    notifyQueries(1_567_135_542) { emit ->
      emit("stock_unit_status_1_")
    }
  }

  public fun clearQidIn(qid: Collection<String?>) {
    // Works like clearAccountNumberIn but matches on qid. The placeholder list is sized to the
    // collection, and a null element removes nothing.
    val qidIndexes = createArguments(count = qid.size)
    driver.execute(null, """
        |DELETE FROM stock_unit_status_1_
        |WHERE qid IN $qidIndexes
        """.trimMargin(), qid.size) {
          qid.forEachIndexed { index, qid_ ->
            bindString(index, qid_)
          }
        }
    notifyQueries(-1_501_583_386) { emit ->
      emit("stock_unit_status_1_")
    }
  }

  /**
   * In SQLite, REPLACE INTO first deletes any row that conflicts on a unique constraint and then
   * inserts. Saving an existing key therefore overwrites the whole row, including columns passed
   * as null.
   */
  public fun save(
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
    state: String,
  ) {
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
          // Bind indexes follow the column list of the REPLACE statement, where lastUpdated is
          // third (index 2). In the SELECT queries it is last (index 15), so reordering either
          // list means renumbering these binds.
          bindString(0, accountNumber)
          bindLong(1, lastSentWhen)
          bindLong(2, lastUpdated)
          bindString(3, ownerFirstName)
          bindString(4, ownerLastName)
          bindString(5, ownerQid)
          bindLong(6, ownerUpdatedWhen)
          bindString(7, productDisplayName)
          bindString(8, productImageUrl)
          bindString(9, qid)
          bindLong(10, rank)
          bindString(11, receiverFirstName)
          bindString(12, receiverLastName)
          bindString(13, receiverUsername)
          bindString(14, receiverQid)
          bindString(15, state)
        }
    // This notification runs after the write, so queries listening on the table re-run against the
    // saved row.
    notifyQueries(821_734_815) { emit ->
      emit("stock_unit_status_1_")
    }
  }

  /**
   * Holds ownerUpdatedWhen so that every execution, including re-runs triggered by listeners,
   * binds the same threshold.
   */
  private inner class OwnerUpdateThresholdQuery<out T : Any>(
    private val ownerUpdatedWhen: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Listeners attach by table name, so any notifyQueries call that emits stock_unit_status_1_
     * invalidates this query.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("stock_unit_status_1_", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("stock_unit_status_1_", listener = listener)
    }

    /**
     * Only IN_STOCK rows below the threshold count, and they are grouped by product name, so each
     * product appears at most once.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(identifier = -296_505_711,
        sql = """
    |SELECT productDisplayName, MAX(ownerUpdatedWhen)
    |FROM stock_unit_status_1_
    |WHERE ownerUpdatedWhen < ? AND state = 'IN_STOCK'
    |GROUP BY productDisplayName
    """.trimMargin(), mapper, 1) {
      bindLong(0, ownerUpdatedWhen)
    }

    /**
     * The label names the .sq file and the query, which helps when reading logs or debugging.
     */
    override fun toString(): String = "StockUnitStatus_1_.sq:ownerUpdateThreshold"
  }

  private inner class SelectAllStockStatusQuery<out T : Any>(
    private val ownerQid: String?,
    private val receiverQid: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("stock_unit_status_1_", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("stock_unit_status_1_", listener = listener)
    }

    /**
     * When a filter is null, the SQL uses IS instead of = so the bound NULL can match rows whose
     * column is NULL, because = with NULL never matches. Since the SQL text varies, the identifier
     * is null. Example: with ownerQid null and receiverQid "r1", the query returns rows with no
     * ownerQid plus IN_TRANSIT rows for r1. Results sort by rank ascending, then by newest
     * ownerUpdatedWhen, then by newest lastSentWhen.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(identifier = null,
        sql = """
    |SELECT stock_unit_status_1_.accountNumber, stock_unit_status_1_.lastSentWhen, stock_unit_status_1_.ownerFirstName, stock_unit_status_1_.ownerLastName, stock_unit_status_1_.ownerQid, stock_unit_status_1_.ownerUpdatedWhen, stock_unit_status_1_.productDisplayName, stock_unit_status_1_.productImageUrl, stock_unit_status_1_.qid, stock_unit_status_1_.rank, stock_unit_status_1_.receiverFirstName, stock_unit_status_1_.receiverLastName, stock_unit_status_1_.receiverUsername, stock_unit_status_1_.receiverQid, stock_unit_status_1_.state, stock_unit_status_1_.lastUpdated
    |FROM stock_unit_status_1_
    |WHERE ownerQid ${if (ownerQid == null) "IS" else "="} ? OR (receiverQid ${if (receiverQid ==
        null) "IS" else "="} ? AND state = 'IN_TRANSIT')
    |ORDER BY rank ASC, ownerUpdatedWhen DESC, lastSentWhen DESC
    """.trimMargin(), mapper, 2) {
      // Both values are bound at positions 0 and 1 whichever operator was chosen, matching the two
      // placeholders.
      bindString(0, ownerQid)
      bindString(1, receiverQid)
    }

    override fun toString(): String = "StockUnitStatus_1_.sq:selectAllStockStatus"
  }

  private inner class StockByUnitNumberQuery<out T : Any>(
    private val accountNumber: Collection<String?>,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("stock_unit_status_1_", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("stock_unit_status_1_", listener = listener)
    }

    /**
     * The placeholder count is recomputed from the collection on each run, so it always matches
     * the number of binds below.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(identifier = null,
        sql = """
          |SELECT stock_unit_status_1_.accountNumber, stock_unit_status_1_.lastSentWhen, stock_unit_status_1_.ownerFirstName, stock_unit_status_1_.ownerLastName, stock_unit_status_1_.ownerQid, stock_unit_status_1_.ownerUpdatedWhen, stock_unit_status_1_.productDisplayName, stock_unit_status_1_.productImageUrl, stock_unit_status_1_.qid, stock_unit_status_1_.rank, stock_unit_status_1_.receiverFirstName, stock_unit_status_1_.receiverLastName, stock_unit_status_1_.receiverUsername, stock_unit_status_1_.receiverQid, stock_unit_status_1_.state, stock_unit_status_1_.lastUpdated
          |FROM stock_unit_status_1_
          |WHERE accountNumber IN ${createArguments(count = accountNumber.size)}
          """.trimMargin(), mapper, accountNumber.size) {
      // Each element is bound at its iteration index. A null element can't match under IN, so it
      // adds no rows.
      accountNumber.forEachIndexed { index, accountNumber_ ->
        bindString(index, accountNumber_)
      }
    }

    override fun toString(): String = "StockUnitStatus_1_.sq:stockByUnitNumber"
  }

  private inner class SelectByQidQuery<out T : Any>(
    private val qid: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("stock_unit_status_1_", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("stock_unit_status_1_", listener = listener)
    }

    /**
     * The SQL text never changes, so this query passes a fixed identifier.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(identifier = -1_757_257_865,
        sql = """
    |SELECT stock_unit_status_1_.accountNumber, stock_unit_status_1_.lastSentWhen, stock_unit_status_1_.ownerFirstName, stock_unit_status_1_.ownerLastName, stock_unit_status_1_.ownerQid, stock_unit_status_1_.ownerUpdatedWhen, stock_unit_status_1_.productDisplayName, stock_unit_status_1_.productImageUrl, stock_unit_status_1_.qid, stock_unit_status_1_.rank, stock_unit_status_1_.receiverFirstName, stock_unit_status_1_.receiverLastName, stock_unit_status_1_.receiverUsername, stock_unit_status_1_.receiverQid, stock_unit_status_1_.state, stock_unit_status_1_.lastUpdated
    |FROM stock_unit_status_1_
    |WHERE qid = ?
    """.trimMargin(), mapper, 1) {
      bindString(0, qid)
    }

    override fun toString(): String = "StockUnitStatus_1_.sq:selectByQid"
  }
}
