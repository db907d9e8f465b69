/*
 * Reads and writes rows of the transaction_1_ table through a SqlDriver, handing each row either
 * to a caller's mapper or to the Transaction_1_ constructor. Reads return Query objects that
 * register in one of three copy-on-write listener lists while observed. Every write runs its SQL
 * first and then calls notifyQueries with all three lists joined, so any observed read re-runs
 * after any delete or save. Cursor positions 0 to 39 in the readers must stay in step with the
 * table's column order, the REPLACE column list in save and the Transaction_1_ constructor.
 */
package za.seldeRen

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList
import za.Transaction_1_
import za.Transaction_1_Queries

/**
 * Inherits notifyQueries and transaction support from TransacterImpl; the database reference is
 * used only to reach the listener lists of its transaction_1_Queries when notifying.
 */
internal class Transaction_1_QueriesImpl(
  private val database: DatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), Transaction_1_Queries {
  /**
   * Listener registry for queries built by selectByIdentifier; the copy-on-write list lets
   * listeners be added or removed while a notification iterates over it.
   */
  internal val selectByIdentifier: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener registry for selectAll queries, included in every write's notification set.
   */
  internal val selectAll: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener registry for selectAllQid queries, also notified on every write.
   */
  internal val selectAllQid: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Builds a query for rows whose qid, paymentPutUuid or registrationPutUuid matches, joined with
   * OR, so a row sharing any one identifier is returned. Integer columns 4, 5 and 25 become
   * Boolean by comparing with 1: 1 gives true, 0 or any other number false, NULL stays null. A
   * null argument is written as IS with a null bind, which matches rows where that column is NULL;
   * for example selectByIdentifier("q1", null, null) also returns rows that have no paymentPutUuid
   * or no registrationPutUuid.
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
    ) -> T,
  ): Query<T> = SelectByIdentifierQuery(qid, paymentPutUuid, registrationPutUuid) { cursor ->
    mapper(
      cursor.getLong(0),
      cursor.getString(1),
      cursor.getLong(2),
      cursor.getString(3),
      cursor.getLong(4)?.let { it == 1L },
      cursor.getLong(5)?.let { it == 1L },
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
      cursor.getLong(25)?.let { it == 1L },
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
      cursor.getString(39),
    )
  }

  /**
   * Passes the 40 cursor values straight into the Transaction_1_ constructor by name; parameter
   * _dN holds cursor column N minus 1, so _d1 is column 0 (createdWhen) and _d40 is column 39
   * (reversalRecorderStub).
   */
  public override fun selectByIdentifier(
    qid: String?,
    paymentPutUuid: String?,
    registrationPutUuid: String?,
  ): Query<Transaction_1_> = selectByIdentifier(qid, paymentPutUuid, registrationPutUuid) { _d1,
      _d2, _d3, _d4, _d5, _d6, _d7, _d8, _d9, _d10, _d11, _d12, _d13, _d14, _d15, _d16, _d17, _d18,
      _d19, _d20, _d21, _d22, _d23, _d24, _d25, _d26, _d27, _d28, _d29, _d30, _d31, _d32, _d33,
      _d34, _d35, _d36, _d37, _d38, _d39, _d40, ->
    Transaction_1_(
      createdWhen = _d1,
      currency = _d2,
      effectiveWhen = _d3,
      entityQid = _d4,
      isAsync = _d5,
      isReversed = _d6,
      note = _d7,
      paymentPutUuid = _d8,
      qid = _d9,
      recorderStub = _d10,
      registrationPutUuid = _d11,
      remittanceCreditCommission = _d12,
      remittanceFiatAmount = _d13,
      runningBalanceCurrency = _d14,
      runningBalanceAmount = _d15,
      source = _d16,
      sourceDisplayName = _d17,
      type = _d18,
      userBalanceDelta = _d19,
      userStub = _d20,
      accountStub = _d21,
      accountStubRegistrationUuid = _d22,
      originalCreatedWhen = _d23,
      originalEffectiveWhen = _d24,
      originalEntityQid = _d25,
      originalIsAsync = _d26,
      originalNote = _d27,
      originalProviderDisplayName = _d28,
      originalProviderTransactionId = _d29,
      originalRecorderStub = _d30,
      originalRemittanceCreditCommission = _d31,
      originalRemittanceFiatAmount = _d32,
      originalSource = _d33,
      originalSourceDisplayName = _d34,
      providerDisplayName = _d35,
      providerTransactionId = _d36,
      reversalCreatedWhen = _d37,
      reversalEntityQid = _d38,
      reversalNote = _d39,
      reversalRecorderStub = _d40,
    )
  }

  /**
   * Builds a query over every row, newest createdWhen first, reading columns by the same positions
   * and the same 1-means-true Boolean rule as selectByIdentifier. The SQL text never changes, so a
   * fixed identifier is given to Query and the driver may reuse one prepared statement across
   * executions.
   */
  public fun <T : Any> selectAll(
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
  ): Query<T> = Query(-1628856523,
      selectAll, driver, "Transaction_1_.sq", "selectAll",
      """SELECT * FROM transaction_1_ ORDER BY createdWhen DESC""") { cursor ->
    mapper(
      cursor.getLong(0),
      cursor.getString(1),
      cursor.getLong(2),
      cursor.getString(3),
      cursor.getLong(4)?.let { it == 1L },
      cursor.getLong(5)?.let { it == 1L },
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
      cursor.getLong(25)?.let { it == 1L },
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
      cursor.getString(39),
    )
  }

  /**
   * Same positional-to-named mapping as the Transaction_1_ overload of selectByIdentifier, applied
   * to every row of selectAll.
   */
  public override fun selectAll(): Query<Transaction_1_> = selectAll { _d1, _d2, _d3, _d4, _d5, _d6,
      _d7, _d8, _d9, _d10, _d11, _d12, _d13, _d14, _d15, _d16, _d17, _d18, _d19, _d20, _d21, _d22,
      _d23, _d24, _d25, _d26, _d27, _d28, _d29, _d30, _d31, _d32, _d33, _d34, _d35, _d36, _d37,
      _d38, _d39, _d40, ->
    Transaction_1_(
      createdWhen = _d1,
      currency = _d2,
      effectiveWhen = _d3,
      entityQid = _d4,
      isAsync = _d5,
      isReversed = _d6,
      note = _d7,
      paymentPutUuid = _d8,
      qid = _d9,
      recorderStub = _d10,
      registrationPutUuid = _d11,
      remittanceCreditCommission = _d12,
      remittanceFiatAmount = _d13,
      runningBalanceCurrency = _d14,
      runningBalanceAmount = _d15,
      source = _d16,
      sourceDisplayName = _d17,
      type = _d18,
      userBalanceDelta = _d19,
      userStub = _d20,
      accountStub = _d21,
      accountStubRegistrationUuid = _d22,
      originalCreatedWhen = _d23,
      originalEffectiveWhen = _d24,
      originalEntityQid = _d25,
      originalIsAsync = _d26,
      originalNote = _d27,
      originalProviderDisplayName = _d28,
      originalProviderTransactionId = _d29,
      originalRecorderStub = _d30,
      originalRemittanceCreditCommission = _d31,
      originalRemittanceFiatAmount = _d32,
      originalSource = _d33,
      originalSourceDisplayName = _d34,
      providerDisplayName = _d35,
      providerTransactionId = _d36,
      reversalCreatedWhen = _d37,
      reversalEntityQid = _d38,
      reversalNote = _d39,
      reversalRecorderStub = _d40,
    )
  }

  /**
   * Lists the qid of every row that has one; the IS NOT NULL filter is what makes the non-null
   * assertion on column 0 hold.
   */
  public override fun selectAllQid(): Query<String> = Query(-724085289, selectAllQid, driver,
      "Transaction_1_.sq", "selectAllQid",
      """SELECT qid FROM transaction_1_ WHERE qid IS NOT NULL""") { cursor ->
    cursor.getString(0)!!
  }

  /**
   * Deletes every row whose paymentPutUuid equals the argument or, for a null argument, every row
   * whose paymentPutUuid is NULL.
   */
  public override fun clearByPaymentPutUuid(paymentPutUuid: String?): Unit {
    // No statement identifier is given because the SQL text changes with the argument's nullness,
    // so one cached statement could not serve both forms.
    driver.execute(null,
        """
    |DELETE FROM transaction_1_
    |WHERE paymentPutUuid ${ if (paymentPutUuid == null) "IS" else "=" } ?
    """.trimMargin(), 1) {
          // The single placeholder takes the value even when null; paired with IS, a null bind
          // matches NULL columns.
          bindString(1, paymentPutUuid)
        }
    // Runs after the delete so re-run queries no longer see the removed rows; all three lists are
    // notified because a query in any of them may have returned a deleted row.
    notifyQueries(200859480) {
      val queries = database.transaction_1_Queries
      queries.selectAll + queries.selectAllQid + queries.selectByIdentifier
    }
  }

  /**
   * Same as clearByPaymentPutUuid but keyed on registrationPutUuid: a null argument deletes rows
   * whose registrationPutUuid is NULL.
   */
  public override fun clearByRegistrationPutUuid(registrationPutUuid: String?): Unit {
    // Identifier left null for the same reason as the payment variant: the operator is chosen per
    // call.
    driver.execute(null,
        """
    |DELETE FROM transaction_1_
    |WHERE registrationPutUuid ${ if (registrationPutUuid == null) "IS" else "=" } ?
    """.trimMargin(), 1) {
          bindString(1, registrationPutUuid)
        }
    // Notifies all three read lists after the delete, as the payment variant does.
    notifyQueries(1091619869) {
      val queries = database.transaction_1_Queries
      queries.selectAll + queries.selectAllQid + queries.selectByIdentifier
    }
  }

  /**
   * Deletes every row whose qid is among the given values; a value repeated in the collection only
   * adds a placeholder, since IN matches each row once.
   */
  public override fun clearQidIn(qid: Collection<String>): Unit {
    // Builds one placeholder per element, for instance (?, ?) for two qids, so the SQL length
    // depends on the collection size and no statement identifier is given.
    val qidIndexes = createArguments(count = qid.size)
    driver.execute(null, """
    |DELETE FROM transaction_1_
    |WHERE qid IN $qidIndexes
    """.trimMargin(), qid.size) {
      // Placeholders are numbered from 1, so element index 0 goes to parameter 1; for ["a", "b"],
      // "a" is bound to 1 and "b" to 2.
      qid.forEachIndexed { index, qid_ ->
          bindString(index + 1, qid_)
      }
    }
    // Notification follows the delete, as in the other clear methods.
    notifyQueries(1955503892) {
      val queries = database.transaction_1_Queries
      queries.selectAll + queries.selectAllQid + queries.selectByIdentifier
    }
  }

  public override fun clearAll(): Unit {
    // The SQL is constant, so the same number serves as the statement identifier here and as the
    // notification identifier below.
    driver.execute(931627492, """DELETE FROM transaction_1_""", 0)
    notifyQueries(931627492) {
      val queries = database.transaction_1_Queries
      queries.selectAll + queries.selectAllQid + queries.selectByIdentifier
    }
  }

  /**
   * Inserts a row of 40 columns, replacing any row it conflicts with on a unique or primary key,
   * then notifies all reads. When paymentPutUuid or registrationPutUuid is null, the value already
   * stored under the same qid is kept: with a stored row qid "q1" and paymentPutUuid "p1",
   * save(qid = "q1", paymentPutUuid = null, ...) writes "p1" again. With a null qid the lookup's
   * qid IS NOT NULL condition finds nothing, so the column stays null.
   */
  public override fun save(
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
  ): Unit {
    // 42 placeholders serve 40 columns because each COALESCE subquery carries its own qid
    // placeholder, shifting every later bind index by one or two.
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
    |    COALESCE(?, (SELECT registrationPutUuid FROM transaction_1_ WHERE qid ${ if (qid != null) "=" else "IS" } ? AND qid IS NOT NULL)),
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
      // Bind indexes follow placeholder order in the VALUES list; up to paymentPutUuid they equal
      // the column position.
      bindLong(1, createdWhen)
      bindString(2, currency)
      bindLong(3, effectiveWhen)
      bindString(4, entityQid)
      // Booleans are stored as 1 or 0 and null as NULL, the inverse of the it == 1L read in the
      // selectors.
      bindLong(5, isAsync?.let { if (it) 1L else 0L })
      bindLong(6, isReversed?.let { if (it) 1L else 0L })
      bindString(7, note)
      // Parameter 8 is the first argument of the paymentPutUuid COALESCE; the stored value is used
      // only when this is null.
      bindString(8, paymentPutUuid)
      // qid is bound once more for each COALESCE lookup of an existing row
      bindString(9, qid)
      // Parameter 10 is the qid column value itself, written between the two lookups.
      bindString(10, qid)
      bindString(11, recorderStub)
      // Parameter 12 is the first argument of the registrationPutUuid COALESCE.
      bindString(12, registrationPutUuid)
      // Parameter 13 feeds the registrationPutUuid lookup; from here each bind index is the column
      // position plus two, so remittanceCreditCommission, column 12, is parameter 14.
      bindString(13, qid)
      bindDouble(14, remittanceCreditCommission)
      bindDouble(15, remittanceFiatAmount)
      bindString(16, runningBalanceCurrency)
      bindDouble(17, runningBalanceAmount)
      bindString(18, source)
      bindString(19, sourceDisplayName)
      bindString(20, type)
      bindDouble(21, userBalanceDelta)
      bindString(22, userStub)
      bindString(23, accountStub)
      bindString(24, accountStubRegistrationUuid)
      bindLong(25, originalCreatedWhen)
      bindLong(26, originalEffectiveWhen)
      bindString(27, originalEntityQid)
      // originalIsAsync uses the same 1/0 encoding as isAsync and isReversed.
      bindLong(28, originalIsAsync?.let { if (it) 1L else 0L })
      bindString(29, originalNote)
      bindString(30, originalProviderDisplayName)
      bindString(31, originalProviderTransactionId)
      bindString(32, originalRecorderStub)
      bindDouble(33, originalRemittanceCreditCommission)
      bindDouble(34, originalRemittanceFiatAmount)
      bindString(35, originalSource)
      bindString(36, originalSourceDisplayName)
      bindString(37, providerDisplayName)
      bindString(38, providerTransactionId)
      bindLong(39, reversalCreatedWhen)
      bindString(40, reversalEntityQid)
      bindString(41, reversalNote)
      // The last parameter, 42, is reversalRecorderStub, the 40th column.
      bindString(42, reversalRecorderStub)
    }
    // Runs only after the REPLACE, so re-run queries see the new or replaced row.
    notifyQueries(-1767497907) {
      val queries = database.transaction_1_Queries
      queries.selectAll + queries.selectAllQid + queries.selectByIdentifier
    }
  }

  /**
   * Constructed with the selectByIdentifier list, so observing it registers there; it keeps the
   * three arguments so each execution rebuilds the matching statement.
   */
  private inner class SelectByIdentifierQuery<out T : Any>(
    public val qid: String?,
    public val paymentPutUuid: String?,
    public val registrationPutUuid: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectByIdentifier, mapper) {
    /**
     * The SQL is rebuilt on every execute because each operator, = or IS, depends on whether its
     * argument is null; no statement identifier is given for the same reason.
     */
    public override fun execute(): SqlCursor = driver.executeQuery(null, """
    |SELECT *
    |FROM transaction_1_
    |WHERE qid ${ if (qid == null) "IS" else "=" } ? OR paymentPutUuid ${ if (paymentPutUuid == null) "IS" else "=" } ? OR registrationPutUuid ${ if (registrationPutUuid != null) "=" else "IS" } ?
    """.trimMargin(), 3) {
      // Binds in the order the placeholders appear in the WHERE clause: qid, then paymentPutUuid,
      // then registrationPutUuid.
      bindString(1, qid)
      bindString(2, paymentPutUuid)
      bindString(3, registrationPutUuid)
    }

    /**
     * Names the query by its source file and label for logs and debugging.
     */
    public override fun toString(): String = "Transaction_1_.sq:selectByIdentifier"
  }
}
