/*
 * Reads, writes and deletes rows of the transaction_1_ table through a SqlDriver, turning each
 * 40-column row into either a caller-supplied value or a Transaction_1_. Every read returns a
 * Query whose listeners are registered on the table name "transaction_1_", and every write ends
 * with notifyQueries emitting that same name, which is how live queries learn to re-run after a
 * change. Reads depend on the SELECT column order matching cursor indexes 0 to 39 in the mappers,
 * and the Transaction_1_ overloads simply hand the generic versions a constructor call. Statements
 * whose SQL text changes with the arguments run with a null identifier, while clearAll and the
 * selectAll queries use fixed ones.
 */
package za

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlPreparedStatement

/**
 * The driver given here is the one TransacterImpl keeps, so queries built below and the
 * notifications sent by writes meet at the same driver's listener registry.
 */
public class Transaction_1_Queries(
      driver: SqlDriver,
    ) : TransacterImpl(driver) {
  /**
   * Returns a Query without running any SQL; rows are fetched only when the caller executes it.
   * The mapper receives columns in SELECT order, and cursor index N holds the Nth selected column.
   * Reordering either the SELECT list in SelectByIdentifierQuery or the indexes here shifts values
   * between parameters of the same type, or fails on a type mismatch. Each getter yields null for
   * a NULL column, which is why every parameter is nullable.
   */
  public fun <T : Any> selectByIdentifier(
    qid: String?,
    paymentPutUuid: String?,
    registrationPutUuid: String?,
    mapper: (
      createdWhen: Long?,
      currency: String?,
      effectiveWhen: Long?,
      entityQid: String?,
      isAsync: Boolean?,
      isReversed: Boolean?,
      note: String?,
      paymentPutUuid: String?,
      qid: String?,
      recorderStub: String?,
      registrationPutUuid: String?,
      remittanceCreditCommission: Double?,
      remittanceFiatAmount: Double?,
      runningBalanceCurrency: String?,
      runningBalanceAmount: Double?,
      source: String?,
      sourceDisplayName: String?,
      type: String?,
      userBalanceDelta: Double?,
      userStub: String?,
      accountStub: String?,
      accountStubRegistrationUuid: String?,
      originalCreatedWhen: Long?,
      originalEffectiveWhen: Long?,
      originalEntityQid: String?,
      originalIsAsync: Boolean?,
      originalNote: String?,
      originalProviderDisplayName: String?,
      originalProviderTransactionId: String?,
      originalRecorderStub: String?,
      originalRemittanceCreditCommission: Double?,
      originalRemittanceFiatAmount: Double?,
      originalSource: String?,
      originalSourceDisplayName: String?,
      providerDisplayName: String?,
      providerTransactionId: String?,
      reversalCreatedWhen: Long?,
      reversalEntityQid: String?,
      reversalNote: String?,
      reversalRecorderStub: String?,
    ) -> T
  ): Query<T> = SelectByIdentifierQuery(qid, paymentPutUuid, registrationPutUuid) { cursor ->
    mapper(
      cursor.getLong(0),
      cursor.getString(1),
      cursor.getLong(2),
      cursor.getString(3),
      cursor.getBoolean(4),
      cursor.getBoolean(5),
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9),
      cursor.getString(10),
      cursor.getDouble(11),
      cursor.getDouble(12),
      cursor.getString(13),
      cursor.getDouble(14),
      cursor.getString(15),
      cursor.getString(16),
      cursor.getString(17),
      cursor.getDouble(18),
      cursor.getString(19),
      cursor.getString(20),
      cursor.getString(21),
      cursor.getLong(22),
      cursor.getLong(23),
      cursor.getString(24),
      cursor.getBoolean(25),
      cursor.getString(26),
      cursor.getString(27),
      cursor.getString(28),
      cursor.getString(29),
      cursor.getDouble(30),
      cursor.getDouble(31),
      cursor.getString(32),
      cursor.getString(33),
      cursor.getString(34),
      cursor.getString(35),
      cursor.getLong(36),
      cursor.getString(37),
      cursor.getString(38),
      cursor.getString(39)
    )
  }

  /**
   * Builds Transaction_1_ directly. The trailing underscores on paymentPutUuid_, qid_ and
   * registrationPutUuid_ keep the lambda parameters from shadowing this function's arguments of
   * the same names, so the constructor receives the row's stored values, not the search values.
   */
  public fun selectByIdentifier(
    qid: String?,
    paymentPutUuid: String?,
    registrationPutUuid: String?,
  ): Query<Transaction_1_> = selectByIdentifier(qid, paymentPutUuid, registrationPutUuid) { createdWhen, currency, effectiveWhen, entityQid, isAsync, isReversed, note, paymentPutUuid_, qid_, recorderStub, registrationPutUuid_, remittanceCreditCommission, remittanceFiatAmount, runningBalanceCurrency, runningBalanceAmount, source, sourceDisplayName, type, userBalanceDelta, userStub, accountStub, accountStubRegistrationUuid, originalCreatedWhen, originalEffectiveWhen, originalEntityQid, originalIsAsync, originalNote, originalProviderDisplayName, originalProviderTransactionId, originalRecorderStub, originalRemittanceCreditCommission, originalRemittanceFiatAmount, originalSource, originalSourceDisplayName, providerDisplayName, providerTransactionId, reversalCreatedWhen, reversalEntityQid, reversalNote, reversalRecorderStub ->
    Transaction_1_(
      createdWhen,
      currency,
      effectiveWhen,
      entityQid,
      isAsync,
      isReversed,
      note,
      paymentPutUuid_,
      qid_,
      recorderStub,
      registrationPutUuid_,
      remittanceCreditCommission,
      remittanceFiatAmount,
      runningBalanceCurrency,
      runningBalanceAmount,
      source,
      sourceDisplayName,
      type,
      userBalanceDelta,
      userStub,
      accountStub,
      accountStubRegistrationUuid,
      originalCreatedWhen,
      originalEffectiveWhen,
      originalEntityQid,
      originalIsAsync,
      originalNote,
      originalProviderDisplayName,
      originalProviderTransactionId,
      originalRecorderStub,
      originalRemittanceCreditCommission,
      originalRemittanceFiatAmount,
      originalSource,
      originalSourceDisplayName,
      providerDisplayName,
      providerTransactionId,
      reversalCreatedWhen,
      reversalEntityQid,
      reversalNote,
      reversalRecorderStub
    )
  }

  /**
   * Returns every row, newest createdWhen first, through the caller's mapper. The integer is the
   * query's fixed identifier, arrayOf("transaction_1_") names the table whose notifications make
   * it re-run, and the next two strings label the source file and query name. Column indexes 0 to
   * 39 follow the SELECT list in order, exactly as in selectByIdentifier.
   */
  public fun <T : Any> selectAll(mapper: (
    createdWhen: Long?,
    currency: String?,
    effectiveWhen: Long?,
    entityQid: String?,
    isAsync: Boolean?,
    isReversed: Boolean?,
    note: String?,
    paymentPutUuid: String?,
    qid: String?,
    recorderStub: String?,
    registrationPutUuid: String?,
    remittanceCreditCommission: Double?,
    remittanceFiatAmount: Double?,
    runningBalanceCurrency: String?,
    runningBalanceAmount: Double?,
    source: String?,
    sourceDisplayName: String?,
    type: String?,
    userBalanceDelta: Double?,
    userStub: String?,
    accountStub: String?,
    accountStubRegistrationUuid: String?,
    originalCreatedWhen: Long?,
    originalEffectiveWhen: Long?,
    originalEntityQid: String?,
    originalIsAsync: Boolean?,
    originalNote: String?,
    originalProviderDisplayName: String?,
    originalProviderTransactionId: String?,
    originalRecorderStub: String?,
    originalRemittanceCreditCommission: Double?,
    originalRemittanceFiatAmount: Double?,
    originalSource: String?,
    originalSourceDisplayName: String?,
    providerDisplayName: String?,
    providerTransactionId: String?,
    reversalCreatedWhen: Long?,
    reversalEntityQid: String?,
    reversalNote: String?,
    reversalRecorderStub: String?,
  ) -> T): Query<T> = Query(-1628856523, arrayOf("transaction_1_"), driver, "Transaction_1_.sq", "selectAll", "SELECT transaction_1_.createdWhen, transaction_1_.currency, transaction_1_.effectiveWhen, transaction_1_.entityQid, transaction_1_.isAsync, transaction_1_.isReversed, transaction_1_.note, transaction_1_.paymentPutUuid, transaction_1_.qid, transaction_1_.recorderStub, transaction_1_.registrationPutUuid, transaction_1_.remittanceCreditCommission, transaction_1_.remittanceFiatAmount, transaction_1_.runningBalanceCurrency, transaction_1_.runningBalanceAmount, transaction_1_.source, transaction_1_.sourceDisplayName, transaction_1_.type, transaction_1_.userBalanceDelta, transaction_1_.userStub, transaction_1_.accountStub, transaction_1_.accountStubRegistrationUuid, transaction_1_.originalCreatedWhen, transaction_1_.originalEffectiveWhen, transaction_1_.originalEntityQid, transaction_1_.originalIsAsync, transaction_1_.originalNote, transaction_1_.originalProviderDisplayName, transaction_1_.originalProviderTransactionId, transaction_1_.originalRecorderStub, transaction_1_.originalRemittanceCreditCommission, transaction_1_.originalRemittanceFiatAmount, transaction_1_.originalSource, transaction_1_.originalSourceDisplayName, transaction_1_.providerDisplayName, transaction_1_.providerTransactionId, transaction_1_.reversalCreatedWhen, transaction_1_.reversalEntityQid, transaction_1_.reversalNote, transaction_1_.reversalRecorderStub FROM transaction_1_ ORDER BY createdWhen DESC") { cursor ->
    mapper(
      cursor.getLong(0),
      cursor.getString(1),
      cursor.getLong(2),
      cursor.getString(3),
      cursor.getBoolean(4),
      cursor.getBoolean(5),
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9),
      cursor.getString(10),
      cursor.getDouble(11),
      cursor.getDouble(12),
      cursor.getString(13),
      cursor.getDouble(14),
      cursor.getString(15),
      cursor.getString(16),
      cursor.getString(17),
      cursor.getDouble(18),
      cursor.getString(19),
      cursor.getString(20),
      cursor.getString(21),
      cursor.getLong(22),
      cursor.getLong(23),
      cursor.getString(24),
      cursor.getBoolean(25),
      cursor.getString(26),
      cursor.getString(27),
      cursor.getString(28),
      cursor.getString(29),
      cursor.getDouble(30),
      cursor.getDouble(31),
      cursor.getString(32),
      cursor.getString(33),
      cursor.getString(34),
      cursor.getString(35),
      cursor.getLong(36),
      cursor.getString(37),
      cursor.getString(38),
      cursor.getString(39)
    )
  }

  /**
   * Same as the generic selectAll with Transaction_1_'s constructor as the mapper; no renamed
   * parameters are needed here because this function has no arguments for them to shadow.
   */
  public fun selectAll(): Query<Transaction_1_> = selectAll { createdWhen, currency, effectiveWhen, entityQid, isAsync, isReversed, note, paymentPutUuid, qid, recorderStub, registrationPutUuid, remittanceCreditCommission, remittanceFiatAmount, runningBalanceCurrency, runningBalanceAmount, source, sourceDisplayName, type, userBalanceDelta, userStub, accountStub, accountStubRegistrationUuid, originalCreatedWhen, originalEffectiveWhen, originalEntityQid, originalIsAsync, originalNote, originalProviderDisplayName, originalProviderTransactionId, originalRecorderStub, originalRemittanceCreditCommission, originalRemittanceFiatAmount, originalSource, originalSourceDisplayName, providerDisplayName, providerTransactionId, reversalCreatedWhen, reversalEntityQid, reversalNote, reversalRecorderStub ->
    Transaction_1_(
      createdWhen,
      currency,
      effectiveWhen,
      entityQid,
      isAsync,
      isReversed,
      note,
      paymentPutUuid,
      qid,
      recorderStub,
      registrationPutUuid,
      remittanceCreditCommission,
      remittanceFiatAmount,
      runningBalanceCurrency,
      runningBalanceAmount,
      source,
      sourceDisplayName,
      type,
      userBalanceDelta,
      userStub,
      accountStub,
      accountStubRegistrationUuid,
      originalCreatedWhen,
      originalEffectiveWhen,
      originalEntityQid,
      originalIsAsync,
      originalNote,
      originalProviderDisplayName,
      originalProviderTransactionId,
      originalRecorderStub,
      originalRemittanceCreditCommission,
      originalRemittanceFiatAmount,
      originalSource,
      originalSourceDisplayName,
      providerDisplayName,
      providerTransactionId,
      reversalCreatedWhen,
      reversalEntityQid,
      reversalNote,
      reversalRecorderStub
    )
  }

  /**
   * The WHERE clause drops NULL qids, so the !! on column 0 cannot fail for any returned row, and
   * each row yields a non-null String.
   */
  public fun selectAllQid(): Query<String> = Query(-724085289, arrayOf("transaction_1_"), driver, "Transaction_1_.sq", "selectAllQid", "SELECT qid FROM transaction_1_ WHERE qid IS NOT NULL") { cursor ->
    cursor.getString(0)!!
  }

  /**
   * Deletes every row whose paymentPutUuid matches the argument, then notifies listeners of
   * transaction_1_.
   */
  public fun clearByPaymentPutUuid(paymentPutUuid: String?) {
    // The operator follows the argument: "= ?" with NULL bound matches no row in SQL, so a null
    // argument switches to "IS ?", which deletes the rows whose paymentPutUuid is NULL. Because
    // the SQL text varies, the statement is executed with a null identifier rather than a cached
    // one.
    driver.execute(null, """
    |DELETE FROM transaction_1_
    |WHERE paymentPutUuid ${ if (paymentPutUuid == null) "IS" else "=" } ?
    """.trimMargin(), 1) {
      // Index 0 is the only placeholder; the argument 1 passed to execute states that count.
      bindString(0, paymentPutUuid)
    }
    // Runs after the delete so listeners that re-query the table already see the rows gone.
    notifyQueries(200859480) { emit ->
      emit("transaction_1_")
    }
  }

  /**
   * Mirrors clearByPaymentPutUuid on registrationPutUuid: a null argument becomes "IS ?" and
   * removes rows with a NULL registrationPutUuid, a non-null one removes exact matches, and
   * transaction_1_ listeners are notified afterwards.
   */
  public fun clearByRegistrationPutUuid(registrationPutUuid: String?) {
    driver.execute(null, """
    |DELETE FROM transaction_1_
    |WHERE registrationPutUuid ${ if (registrationPutUuid == null) "IS" else "=" } ?
    """.trimMargin(), 1) {
      bindString(0, registrationPutUuid)
    }
    notifyQueries(1091619869) { emit ->
      emit("transaction_1_")
    }
  }

  /**
   * Deletes the rows whose qid equals any element of the collection; a duplicate element only
   * repeats a placeholder and removes nothing extra.
   */
  public fun clearQidIn(qid: Collection<String>) {
    // createArguments yields a parenthesized list with one placeholder per element, so three qids
    // give "IN (?, ?, ?)". The same qid.size is passed as the parameter count below, keeping
    // placeholders and bindings aligned, and the varying text is why the identifier is null.
    val qidIndexes = createArguments(count = qid.size)
    driver.execute(null, """
    |DELETE FROM transaction_1_
    |WHERE qid IN $qidIndexes
    """.trimMargin(), qid.size) {
      // Values bind in the collection's iteration order, from index 0 upward, one per placeholder.
      qid.forEachIndexed { index, qid_ ->
          bindString(index, qid_)
      }
    }
    notifyQueries(1955503892) { emit ->
      emit("transaction_1_")
    }
  }

  /**
   * Removes all rows of the table, then notifies transaction_1_ listeners.
   */
  public fun clearAll() {
    // The SQL never varies, so unlike the other deletes it passes a fixed identifier that lets the
    // driver reuse its prepared statement; the same number goes to notifyQueries.
    driver.execute(931627492, """DELETE FROM transaction_1_""", 0)
    notifyQueries(931627492) { emit ->
      emit("transaction_1_")
    }
  }

  /**
   * Writes one row with REPLACE INTO, which removes any stored row that conflicts on a unique
   * constraint before inserting, so saving a colliding row overwrites it instead of failing. Each
   * argument is stored as given, nulls included, except paymentPutUuid and registrationPutUuid,
   * which can fall back to stored values. Listeners are notified once the write has run.
   */
  public fun save(
    createdWhen: Long?,
    currency: String?,
    effectiveWhen: Long?,
    entityQid: String?,
    isAsync: Boolean?,
    isReversed: Boolean?,
    note: String?,
    paymentPutUuid: String?,
    qid: String?,
    recorderStub: String?,
    registrationPutUuid: String?,
    remittanceCreditCommission: Double?,
    remittanceFiatAmount: Double?,
    runningBalanceCurrency: String?,
    runningBalanceAmount: Double?,
    source: String?,
    sourceDisplayName: String?,
    type: String?,
    userBalanceDelta: Double?,
    userStub: String?,
    accountStub: String?,
    accountStubRegistrationUuid: String?,
    originalCreatedWhen: Long?,
    originalEffectiveWhen: Long?,
    originalEntityQid: String?,
    originalIsAsync: Boolean?,
    originalNote: String?,
    originalProviderDisplayName: String?,
    originalProviderTransactionId: String?,
    originalRecorderStub: String?,
    originalRemittanceCreditCommission: Double?,
    originalRemittanceFiatAmount: Double?,
    originalSource: String?,
    originalSourceDisplayName: String?,
    providerDisplayName: String?,
    providerTransactionId: String?,
    reversalCreatedWhen: Long?,
    reversalEntityQid: String?,
    reversalNote: String?,
    reversalRecorderStub: String?,
  ) {
    // There are 42 placeholders for 40 columns because paymentPutUuid and registrationPutUuid each
    // sit in a COALESCE whose subquery needs qid again. When the passed value is null, COALESCE
    // takes the value on the stored row with the same qid, read before REPLACE deletes that row.
    // Example: a stored row with qid "A" and paymentPutUuid "P", saved again with qid "A" and
    // paymentPutUuid null, keeps "P". With a null qid, "IS ?" plus "qid IS NOT NULL" leaves the
    // subquery empty, so null is stored.
    driver.execute(null, """
        |REPLACE INTO transaction_1_(
        |    createdWhen,
        |    currency,
        |    effectiveWhen,
        |    entityQid,
        |    isAsync,
        |    isReversed,
        |    note,
        |    paymentPutUuid,
        |    qid,
        |    recorderStub,
        |    registrationPutUuid,
        |    remittanceCreditCommission,
        |    remittanceFiatAmount,
        |    runningBalanceCurrency,
        |    runningBalanceAmount,
        |    source,
        |    sourceDisplayName,
        |    type,
        |    userBalanceDelta,
        |    userStub,
        |    accountStub,
        |    accountStubRegistrationUuid,
        |    originalCreatedWhen,
        |    originalEffectiveWhen,
        |    originalEntityQid,
        |    originalIsAsync,
        |    originalNote,
        |    originalProviderDisplayName,
        |    originalProviderTransactionId,
        |    originalRecorderStub,
        |    originalRemittanceCreditCommission,
        |    originalRemittanceFiatAmount,
        |    originalSource,
        |    originalSourceDisplayName,
        |    providerDisplayName,
        |    providerTransactionId,
        |    reversalCreatedWhen,
        |    reversalEntityQid,
        |    reversalNote,
        |    reversalRecorderStub
        |)
        |VALUES (
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    COALESCE(?, (SELECT paymentPutUuid FROM transaction_1_ WHERE qid ${ if (qid == null) "IS" else "=" } ? AND qid IS NOT NULL)),
        |    ?,
        |    ?,
        |    COALESCE(?, (SELECT registrationPutUuid FROM transaction_1_ WHERE qid ${ if (qid == null) "IS" else "=" } ? AND qid IS NOT NULL)),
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
        """.trimMargin(), 42) {
      bindLong(0, createdWhen)
      bindString(1, currency)
      bindLong(2, effectiveWhen)
      bindString(3, entityQid)
      bindBoolean(4, isAsync)
      bindBoolean(5, isReversed)
      bindString(6, note)
      // Placeholder 7 is the first operand of the paymentPutUuid COALESCE.
      bindString(7, paymentPutUuid)
      // Placeholder 8 is the qid inside the paymentPutUuid subquery and 9 is the qid column
      // itself, so qid is bound twice in a row.
      bindString(8, qid)
      bindString(9, qid)
      bindString(10, recorderStub)
      // Placeholders 11 and 12 repeat that pattern for registrationPutUuid; from 13 on, each index
      // is its column's position in the column list plus two.
      bindString(11, registrationPutUuid)
      bindString(12, qid)
      bindDouble(13, remittanceCreditCommission)
      bindDouble(14, remittanceFiatAmount)
      bindString(15, runningBalanceCurrency)
      bindDouble(16, runningBalanceAmount)
      bindString(17, source)
      bindString(18, sourceDisplayName)
      bindString(19, type)
      bindDouble(20, userBalanceDelta)
      bindString(21, userStub)
      bindString(22, accountStub)
      bindString(23, accountStubRegistrationUuid)
      bindLong(24, originalCreatedWhen)
      bindLong(25, originalEffectiveWhen)
      bindString(26, originalEntityQid)
      bindBoolean(27, originalIsAsync)
      bindString(28, originalNote)
      bindString(29, originalProviderDisplayName)
      bindString(30, originalProviderTransactionId)
      bindString(31, originalRecorderStub)
      bindDouble(32, originalRemittanceCreditCommission)
      bindDouble(33, originalRemittanceFiatAmount)
      bindString(34, originalSource)
      bindString(35, originalSourceDisplayName)
      bindString(36, providerDisplayName)
      bindString(37, providerTransactionId)
      bindLong(38, reversalCreatedWhen)
      bindString(39, reversalEntityQid)
      bindString(40, reversalNote)
      bindString(41, reversalRecorderStub)
    }
    // Follows the write so that queries re-run by listeners read the saved row.
    notifyQueries(-1767497907) { emit ->
      emit("transaction_1_")
    }
  }

  /**
   * An inner class so it can reach the outer driver. It keeps the three search values and rebuilds
   * its SQL on every execution, while the mapper given to the constructor converts each cursor
   * row.
   */
  private inner class SelectByIdentifierQuery<out T : Any>(
    private val qid: String?,
    private val paymentPutUuid: String?,
    private val registrationPutUuid: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registering on the table name ties this query to every notifyQueries in this class that
     * emits "transaction_1_", so any save or delete signals its listeners to re-run it.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("transaction_1_", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("transaction_1_", listener = listener)
    }

    /**
     * The three conditions are joined by OR, and each uses "IS" for a null argument, so a null
     * matches rows where that column is NULL rather than nothing. Example: qid "A" with both other
     * arguments null returns row A together with every row whose paymentPutUuid or
     * registrationPutUuid is NULL. The null identifier keeps this varying SQL text out of the
     * statement cache.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null, """
    |SELECT transaction_1_.createdWhen, transaction_1_.currency, transaction_1_.effectiveWhen, transaction_1_.entityQid, transaction_1_.isAsync, transaction_1_.isReversed, transaction_1_.note, transaction_1_.paymentPutUuid, transaction_1_.qid, transaction_1_.recorderStub, transaction_1_.registrationPutUuid, transaction_1_.remittanceCreditCommission, transaction_1_.remittanceFiatAmount, transaction_1_.runningBalanceCurrency, transaction_1_.runningBalanceAmount, transaction_1_.source, transaction_1_.sourceDisplayName, transaction_1_.type, transaction_1_.userBalanceDelta, transaction_1_.userStub, transaction_1_.accountStub, transaction_1_.accountStubRegistrationUuid, transaction_1_.originalCreatedWhen, transaction_1_.originalEffectiveWhen, transaction_1_.originalEntityQid, transaction_1_.originalIsAsync, transaction_1_.originalNote, transaction_1_.originalProviderDisplayName, transaction_1_.originalProviderTransactionId, transaction_1_.originalRecorderStub, transaction_1_.originalRemittanceCreditCommission, transaction_1_.originalRemittanceFiatAmount, transaction_1_.originalSource, transaction_1_.originalSourceDisplayName, transaction_1_.providerDisplayName, transaction_1_.providerTransactionId, transaction_1_.reversalCreatedWhen, transaction_1_.reversalEntityQid, transaction_1_.reversalNote, transaction_1_.reversalRecorderStub
    |FROM transaction_1_
    |WHERE qid ${ if (qid == null) "IS" else "=" } ? OR paymentPutUuid ${ if (paymentPutUuid == null) "IS" else "=" } ? OR registrationPutUuid ${ if (registrationPutUuid == null) "IS" else "=" } ?
    """.trimMargin(), mapper, 3) {
      // Bindings follow the WHERE clause order: qid, then paymentPutUuid, then
      // registrationPutUuid.
      bindString(0, qid)
      bindString(1, paymentPutUuid)
      bindString(2, registrationPutUuid)
    }

    /**
     * Identifies the query by source file and query name whenever it is printed.
     */
    override fun toString(): String = "Transaction_1_.sq:selectByIdentifier"
  }
}
