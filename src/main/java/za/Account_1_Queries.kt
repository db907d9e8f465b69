/*
 * Wraps a SqlDriver with typed read and write statements over the account_1_ table, sometimes
 * joined with client_1_ and unit_1_. Reads return SQLDelight Query objects that run lazily. Each
 * one reads cursor columns by position into a caller mapper or into Account_1_, so the column
 * order in the SELECT text must match the index order in the mapper lambdas. Writes run directly
 * on the driver and then call notifyQueries for account_1_, which makes any listening Query
 * re-run. Statements whose SQL text changes with their arguments pass a null identifier, so the
 * driver does not cache them under one key.
 */
package za

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * Extends TransacterImpl, so callers can wrap several of these calls in one transaction. Every
 * statement runs on the single driver given here.
 */
class Account_1_Queries(driver: SqlDriver) : TransacterImpl(driver) {
  /**
   * Pairs each account's qid with the body of every client row it joins to, either by shared
   * registrationUuid or by clientQid. Because the WHERE clause requires account.registrationUuid
   * to be NULL, only the clientQid branch of the ON clause can match, since a comparison with NULL
   * is never true in SQL. Rows are kept only when registrationDate is above the fixed cutoff and
   * the client's uploadToS3BugFixed is not 1, with NULL counted as not fixed.
   */
  public fun <T : Any> getAllClientToFix(mapper: (accountQid: String, clientBody: String?) ->
      T): Query<T> = Query(-2_063_995_869, arrayOf("account_1_", "client_1_"), driver,
      "Account_1_.sq", "getAllClientToFix", """
  |SELECT
  |    account.qid AS accountQid,
  |    client.body AS clientBody
  |FROM account_1_ account
  |INNER JOIN client_1_ client
  |ON account.registrationUuid = client.registrationUuid OR account.clientQid = client.qid
  |WHERE account.registrationUuid IS NULL AND account.qid IS NOT NULL
  |-- Oct 8 is the date of 1.90.07 release (oldest public version with s3 upload bug)
  |AND account.registrationDate > 1602115200000
  |AND (client.uploadToS3BugFixed <> 1 OR client.uploadToS3BugFixed IS NULL)""".trimMargin()) {
      // Column 0 is forced non-null with !!, which holds because the WHERE clause keeps only
      // non-null account.qid. clientBody stays nullable.
      cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)
    )
  }

  /**
   * Convenience overload that maps each row into GetAllClientToFix, using the same column order as
   * the generic version.
   */
  public fun getAllClientToFix(): Query<GetAllClientToFix> = getAllClientToFix { accountQid,
      clientBody ->
    GetAllClientToFix(
      accountQid,
      clientBody
    )
  }

  /**
   * Lists every non-null qid. The WHERE clause is what makes the !! on column 0 hold, and the
   * query listens only to account_1_.
   */
  public fun selectAllQid(): Query<String> = Query(-623_982_680, arrayOf("account_1_"), driver,
      "Account_1_.sq", "selectAllQid", "SELECT qid FROM account_1_ WHERE qid IS NOT NULL") {
      cursor ->
    cursor.getString(0)!!
  }

  /**
   * Finds the account linked to a unit whose defaultAccountNumber equals the argument. The mapper
   * receives 35 columns in the order of the SELECT list, indexes 0 to 34. Any column read with !!
   * throws a NullPointerException if the stored value is null.
   */
  public fun <T : Any> selectByUnitNumber(defaultAccountNumber: String,
      mapper: (
    billingType: String,
    clientQid: String?,
    currency: String,
    disableWhen: Long?,
    forwardUpgradeQid: String?,
    groupName: String?,
    hasBeenUnlocked: Long,
    isBackpayRequired: Long,
    isPostpaid: Long,
    isTesting: Long,
    lastNumber: String?,
    lastUpdated: Long?,
    latestPaymentAmount: Double,
    latestPaymentWhen: Long,
    links: String,
    nominalTerm: Double?,
    number: Long?,
    paymentDueWhen: Long?,
    priceClockHour: Double?,
    priceUpfront: Double?,
    priceWattHour: Double?,
    qid: String?,
    referralsRemaining: Long?,
    registrationDate: Long?,
    registrationUuid: String?,
    state: String,
    totalPaid: Double,
    totalUnconsumedMoney: Double,
    uiInitialPeriod: Long?,
    uiPaymentPeriod: Long?,
    unlockPrice: Double?,
    upgradeQid: String?,
    valueDivisor: Double,
    valueMinimum: Double,
    paymentAmountPerPeriod: Double?
  ) -> T): Query<T> = SelectByUnitNumberQuery(defaultAccountNumber) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1),
      cursor.getString(2)!!,
      cursor.getLong(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10),
      cursor.getLong(11),
      cursor.getDouble(12)!!,
      cursor.getLong(13)!!,
      cursor.getString(14)!!,
      cursor.getDouble(15),
      cursor.getLong(16),
      cursor.getLong(17),
      cursor.getDouble(18),
      cursor.getDouble(19),
      cursor.getDouble(20),
      cursor.getString(21),
      cursor.getLong(22),
      cursor.getLong(23),
      cursor.getString(24),
      cursor.getString(25)!!,
      cursor.getDouble(26)!!,
      cursor.getDouble(27)!!,
      cursor.getLong(28),
      cursor.getLong(29),
      cursor.getDouble(30),
      cursor.getString(31),
      cursor.getDouble(32)!!,
      cursor.getDouble(33)!!,
      cursor.getDouble(34)
    )
  }

  /**
   * Maps rows straight into Account_1_ through its constructor reference, whose parameter order
   * must match the mapper's.
   */
  public fun selectByUnitNumber(defaultAccountNumber: String): Query<Account_1_> =
      selectByUnitNumber(defaultAccountNumber, ::Account_1_)

  /**
   * Looks up accounts that match either identifier, so several rows can come back when the OR
   * matches one account by qid and another by registrationUuid. A null argument turns its test
   * into IS NULL, so selectByIdentifier(null, "x") also returns every row whose qid is NULL.
   */
  public fun <T : Any> selectByIdentifier(qid: String?, registrationUuid: String?, mapper: (
    billingType: String,
    clientQid: String?,
    currency: String,
    disableWhen: Long?,
    forwardUpgradeQid: String?,
    groupName: String?,
    hasBeenUnlocked: Long,
    isBackpayRequired: Long,
    isPostpaid: Long,
    isTesting: Long,
    lastNumber: String?,
    lastUpdated: Long?,
    latestPaymentAmount: Double,
    latestPaymentWhen: Long,
    links: String,
    nominalTerm: Double?,
    number: Long?,
    paymentDueWhen: Long?,
    priceClockHour: Double?,
    priceUpfront: Double?,
    priceWattHour: Double?,
    qid: String?,
    referralsRemaining: Long?,
    registrationDate: Long?,
    registrationUuid: String?,
    state: String,
    totalPaid: Double,
    totalUnconsumedMoney: Double,
    uiInitialPeriod: Long?,
    uiPaymentPeriod: Long?,
    unlockPrice: Double?,
    upgradeQid: String?,
    valueDivisor: Double,
    valueMinimum: Double,
    paymentAmountPerPeriod: Double?
  ) -> T): Query<T> = SelectByIdentifierQuery(qid, registrationUuid) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1),
      cursor.getString(2)!!,
      cursor.getLong(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10),
      cursor.getLong(11),
      cursor.getDouble(12)!!,
      cursor.getLong(13)!!,
      cursor.getString(14)!!,
      cursor.getDouble(15),
      cursor.getLong(16),
      cursor.getLong(17),
      cursor.getDouble(18),
      cursor.getDouble(19),
      cursor.getDouble(20),
      cursor.getString(21),
      cursor.getLong(22),
      cursor.getLong(23),
      cursor.getString(24),
      cursor.getString(25)!!,
      cursor.getDouble(26)!!,
      cursor.getDouble(27)!!,
      cursor.getLong(28),
      cursor.getLong(29),
      cursor.getDouble(30),
      cursor.getString(31),
      cursor.getDouble(32)!!,
      cursor.getDouble(33)!!,
      cursor.getDouble(34)
    )
  }

  /**
   * Same lookup, with each row mapped into Account_1_.
   */
  public fun selectByIdentifier(qid: String?, registrationUuid: String?): Query<Account_1_> =
      selectByIdentifier(qid, registrationUuid, ::Account_1_)

  /**
   * Deletes every row whose qid is in the collection. createArguments builds one placeholder per
   * element, so three qids give (?, ?, ?), and the loop below binds them at indexes 0, 1 and 2.
   * The identifier is null because the SQL text depends on the collection size.
   */
  public fun clearQidIn(qid: Collection<String>) {
    val qidIndexes = createArguments(count = qid.size)
    driver.execute(null, """
        |DELETE FROM account_1_
        |WHERE qid IN $qidIndexes
        """.trimMargin(), qid.size) {
          qid.forEachIndexed { index, qid_ ->
            bindString(index, qid_)
          }
        }
    // Tells listeners on account_1_ to re-run, so open queries such as selectAllQid see the
    // deletion.
    notifyQueries(-1_834_331_867, {emit ->
      emit("account_1_")
    })
  }

  /**
   * Same pattern as clearQidIn, but matches the number column and binds each element as a Long.
   */
  public fun clearNumberIn(number: Collection<Long>) {
    val numberIndexes = createArguments(count = number.size)
    driver.execute(null, """
        |DELETE FROM account_1_
        |WHERE number IN $numberIndexes
        """.trimMargin(), number.size) {
          number.forEachIndexed { index, number_ ->
            bindLong(index, number_)
          }
        }
    notifyQueries(-304_502_726, {emit ->
      emit("account_1_")
    })
  }

  public fun clearAll() {
    // The SQL text is fixed, so a real identifier is passed and the driver can reuse the prepared
    // statement. No parameters are bound.
    driver.execute(-1_101_364_171, """DELETE FROM account_1_""", 0)
    notifyQueries(-1_101_364_171, {emit ->
      emit("account_1_")
    })
  }

  /**
   * Inserts an account row, or overwrites one through REPLACE. In SQLite, REPLACE deletes any row
   * that conflicts on a unique or primary key before inserting. Every column is therefore
   * rewritten from these arguments, not merged with the old row.
   */
  public fun save(
    billingType: String,
    clientQid: String?,
    currency: String,
    disableWhen: Long?,
    forwardUpgradeQid: String?,
    groupName: String?,
    hasBeenUnlocked: Long,
    isBackpayRequired: Long,
    isPostpaid: Long,
    isTesting: Long,
    lastNumber: String?,
    lastUpdated: Long?,
    latestPaymentAmount: Double,
    latestPaymentWhen: Long,
    links: String,
    nominalTerm: Double?,
    number: Long?,
    paymentDueWhen: Long?,
    priceClockHour: Double?,
    priceUpfront: Double?,
    priceWattHour: Double?,
    qid: String?,
    referralsRemaining: Long?,
    registrationDate: Long?,
    registrationUuid: String?,
    state: String,
    totalPaid: Double,
    totalUnconsumedMoney: Double,
    uiInitialPeriod: Long?,
    uiPaymentPeriod: Long?,
    unlockPrice: Double?,
    upgradeQid: String?,
    valueDivisor: Double,
    valueMinimum: Double,
    paymentAmountPerPeriod: Double?
  ) {
    // There are 36 placeholders for 35 columns because registrationUuid's value is COALESCE(?,
    // subquery). When the given registrationUuid is null, the registrationUuid already stored for
    // a row with the same qid is used instead. When qid is null the subquery uses IS, but its own
    // qid IS NOT NULL test means it finds nothing and the column stays null.
    driver.execute(null, """
        |REPLACE INTO account_1_(
        |    billingType,
        |    clientQid,
        |    currency,
        |    disableWhen,
        |    forwardUpgradeQid,
        |    groupName,
        |    hasBeenUnlocked,
        |    isBackpayRequired,
        |    isPostpaid,
        |    isTesting,
        |    lastNumber,
        |    lastUpdated,
        |    latestPaymentAmount,
        |    latestPaymentWhen,
        |    links,
        |    nominalTerm,
        |    number,
        |    paymentDueWhen,
        |    priceClockHour,
        |    priceUpfront,
        |    priceWattHour,
        |    qid,
        |    referralsRemaining,
        |    registrationDate,
        |    registrationUuid,
        |    state,
        |    totalPaid,
        |    totalUnconsumedMoney,
        |    uiInitialPeriod,
        |    uiPaymentPeriod,
        |    unlockPrice,
        |    upgradeQid,
        |    valueDivisor,
        |    valueMinimum,
        |    paymentAmountPerPeriod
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
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    COALESCE(?, (SELECT registrationUuid FROM account_1_ WHERE qid ${if (qid == null) "IS" else "="} ? AND qid IS NOT NULL)),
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
        """.trimMargin(), 36) {
          // Bindings follow placeholder order, not column order. Index 24 is the first COALESCE
          // argument and 25 is the subquery's qid, so every later column shifts by one: state
          // binds at 26 and paymentAmountPerPeriod at 35.
          bindString(0, billingType)
          bindString(1, clientQid)
          bindString(2, currency)
          bindLong(3, disableWhen)
          bindString(4, forwardUpgradeQid)
          bindString(5, groupName)
          bindLong(6, hasBeenUnlocked)
          bindLong(7, isBackpayRequired)
          bindLong(8, isPostpaid)
          bindLong(9, isTesting)
          bindString(10, lastNumber)
          bindLong(11, lastUpdated)
          bindDouble(12, latestPaymentAmount)
          bindLong(13, latestPaymentWhen)
          bindString(14, links)
          bindDouble(15, nominalTerm)
          bindLong(16, number)
          bindLong(17, paymentDueWhen)
          bindDouble(18, priceClockHour)
          bindDouble(19, priceUpfront)
          bindDouble(20, priceWattHour)
          bindString(21, qid)
          bindLong(22, referralsRemaining)
          bindLong(23, registrationDate)
          bindString(24, registrationUuid)
          // Second binding of qid, feeding the subquery inside COALESCE. Removing it would shift
          // every later value into the wrong column.
          bindString(25, qid)
          bindString(26, state)
          bindDouble(27, totalPaid)
          bindDouble(28, totalUnconsumedMoney)
          bindLong(29, uiInitialPeriod)
          bindLong(30, uiPaymentPeriod)
          bindDouble(31, unlockPrice)
          bindString(32, upgradeQid)
          bindDouble(33, valueDivisor)
          bindDouble(34, valueMinimum)
          bindDouble(35, paymentAmountPerPeriod)
        }
    // Notifies account_1_ listeners after the write so open queries reload the saved row.
    notifyQueries(397_472_286, {emit ->
      emit("account_1_")
    })
  }

  /**
   * Deletes rows by registrationUuid. A null argument becomes IS NULL, so it removes every account
   * that has no registrationUuid. The identifier is null because the SQL text depends on whether
   * the argument is null.
   */
  public fun removeByRegistrationUuid(registrationUuid: String?) {
    driver.execute(null, """
        |DELETE FROM account_1_
        |WHERE registrationUuid ${if (registrationUuid == null) "IS" else "="} ?
        """.trimMargin(), 1) {
          bindString(0, registrationUuid)
        }
    notifyQueries(-337_723_312, {emit ->
      emit("account_1_")
    })
  }

  /**
   * Query subclass that keeps its arguments, so execute can build the SQL each time it runs. It
   * listens only to account_1_.
   */
  private inner class SelectByIdentifierQuery<out T : Any>(
    public val qid: String?,
    public val registrationUuid: String?,
    mapper: (SqlCursor) -> T
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("account_1_", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("account_1_", listener = listener)
    }

    /**
     * The identifier is null because IS or = is chosen from the current arguments for each of the
     * two tests, giving four possible SQL texts.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null, """
    |SELECT account_1_.billingType, account_1_.clientQid, account_1_.currency, account_1_.disableWhen, account_1_.forwardUpgradeQid, account_1_.groupName, account_1_.hasBeenUnlocked, account_1_.isBackpayRequired, account_1_.isPostpaid, account_1_.isTesting, account_1_.lastNumber, account_1_.lastUpdated, account_1_.latestPaymentAmount, account_1_.latestPaymentWhen, account_1_.links, account_1_.nominalTerm, account_1_.number, account_1_.paymentDueWhen, account_1_.priceClockHour, account_1_.priceUpfront, account_1_.priceWattHour, account_1_.qid, account_1_.referralsRemaining, account_1_.registrationDate, account_1_.registrationUuid, account_1_.state, account_1_.totalPaid, account_1_.totalUnconsumedMoney, account_1_.uiInitialPeriod, account_1_.uiPaymentPeriod, account_1_.unlockPrice, account_1_.upgradeQid, account_1_.valueDivisor, account_1_.valueMinimum, account_1_.paymentAmountPerPeriod FROM account_1_
    |WHERE qid ${if (qid == null) "IS" else "="} ? OR registrationUuid ${if (registrationUuid ==
        null) "IS" else "="} ?
    """.trimMargin(), mapper, 2) {
      // Both values bind even when null, which works with the IS form chosen above.
      bindString(0, qid)
      bindString(1, registrationUuid)
    }

    override fun toString(): String = "Account_1_.sq:selectByIdentifier"
  }

  /**
   * Query subclass for the unit join. It registers on both account_1_ and unit_1_, so a change to
   * either table re-runs the lookup.
   */
  private inner class SelectByUnitNumberQuery<out T : Any>(
    public val defaultAccountNumber: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("account_1_", "unit_1_", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("account_1_", "unit_1_", listener = listener)
    }

    /**
     * LIMIT 1 returns at most one account, even when several units share the number or the OR in
     * the join matches more than one account. With no ORDER BY, which row wins is not fixed. The
     * text never varies, so a fixed identifier is used.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(34_342_817, """SELECT account.billingType, account.clientQid, account.currency, account.disableWhen, account.forwardUpgradeQid, account.groupName, account.hasBeenUnlocked, account.isBackpayRequired, account.isPostpaid, account.isTesting, account.lastNumber, account.lastUpdated, account.latestPaymentAmount, account.latestPaymentWhen, account.links, account.nominalTerm, account.number, account.paymentDueWhen, account.priceClockHour, account.priceUpfront, account.priceWattHour, account.qid, account.referralsRemaining, account.registrationDate, account.registrationUuid, account.state, account.totalPaid, account.totalUnconsumedMoney, account.uiInitialPeriod, account.uiPaymentPeriod, account.unlockPrice, account.upgradeQid, account.valueDivisor, account.valueMinimum, account.paymentAmountPerPeriod FROM account_1_ account
    |JOIN unit_1_ unit ON (unit.accountRegistrationUuid = account.registrationUuid OR unit.accountQid = account.qid)
    |WHERE unit.defaultAccountNumber = ?
    |LIMIT 1""".trimMargin(), mapper, 1) {
      bindString(0, defaultAccountNumber)
    }

    /**
     * Label returned when the query object is printed.
     */
    override fun toString(): String = "Account_1_.sq:selectByUnitNumber"
  }
}
