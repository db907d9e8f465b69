/*
 * Reads and writes rows of the account_1_ table through a SqlDriver and returns read results as
 * observable Query objects. Each read query keeps a listener list here. Every write runs its SQL
 * and then calls notifyQueries with the same ten lists, gathered from this object and from the
 * queries objects that database exposes for persistence, upgrade_1_ and unit_1_. That makes every
 * live query over accounts re-run after any insert, replace or delete. The typed overloads build
 * Account_1_ or GetAllClientToFix values from the generic mapper overloads, which read cursor
 * columns by position.
 */
package za.seldeRen

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList
import za.Account_1_
import za.Account_1_Queries
import za.GetAllClientToFix

/**
 * Shares the driver with TransacterImpl, so these statements take part in the transactions it
 * opens. It holds database so its writes can reach listener lists owned by other queries objects.
 */
internal class Account_1_QueriesImpl(
  private val database: DatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), Account_1_Queries {
  /**
   * Each list holds the Query objects built by one read method that are currently observed;
   * copy-on-write lets notifyQueries iterate while listeners are added or removed.
   */
  internal val getAllClientToFix: MutableList<Query<*>> = copyOnWriteList()

  internal val selectAllQid: MutableList<Query<*>> = copyOnWriteList()

  internal val selectByUnitNumber: MutableList<Query<*>> = copyOnWriteList()

  internal val selectByIdentifier: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Yields one row per matching account and client pair, so an account whose clientQid and
   * registrationUuid link it to two client rows appears twice. Because the WHERE clause keeps only
   * accounts with a null registrationUuid, the registrationUuid half of the ON condition compares
   * against NULL and never matches, so rows join on clientQid alone. The explicit IS NULL test on
   * uploadToS3BugFixed is needed because NULL <> 1 is not true in SQL. The !! on clientBody throws
   * if a client body is NULL.
   */
  public override fun <T : Any> getAllClientToFix(mapper: (
    accountQid: String?,
    clientBody: String
  ) -> T): Query<T> = Query(-2063995869, getAllClientToFix, driver, "Account_1_.sq",
      "getAllClientToFix", """
  |SELECT
  |    account.qid AS accountQid,
  |    client.body AS clientBody
  |FROM account_1_ account
  |INNER JOIN client_1_ client
  |ON account.registrationUuid = client.registrationUuid OR account.clientQid = client.qid
  |WHERE account.registrationUuid IS NULL AND account.qid IS NOT NULL
  |-- Oct 8 is the date of 1.90.07 release (oldest public version with s3 upload bug)
  |AND account.registrationDate > 1602115200000
  |AND (client.uploadToS3BugFixed <> 1 OR client.uploadToS3BugFixed IS NULL)
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0),
      cursor.getString(1)!!
    )
  }

  /**
   * Wraps each row of the generic overload in a GetAllClientToFix, keeping the column order
   * accountQid then clientBody.
   */
  public override fun getAllClientToFix(): Query<GetAllClientToFix> =
      getAllClientToFix { accountQid, clientBody ->
    GetAllClientToFix(
      accountQid,
      clientBody
    )
  }

  /**
   * The !! cannot throw because the WHERE clause drops rows whose qid is NULL.
   */
  public override fun selectAllQid(): Query<String> = Query(-623982680, selectAllQid, driver,
      "Account_1_.sq", "selectAllQid", "SELECT qid FROM account_1_ WHERE qid IS NOT NULL") { cursor
      ->
    cursor.getString(0)!!
  }

  /**
   * The cursor indexes 0 to 33 must follow the column order of account_1_, because
   * SelectByUnitNumberQuery selects account.*. Reordering the table columns would feed values into
   * the wrong parameters. Each !! marks a column the mapper treats as non-null, and reading NULL
   * there throws a NullPointerException when the row is mapped.
   */
  public override fun <T : Any> selectByUnitNumber(defaultAccountNumber: String, mapper:
      (
    qid: String?,
    registrationUuid: String?,
    registrationDate: Long?,
    lastUpdated: Long?,
    lastNumber: String?,
    deviceToken: String?,
    state: String,
    groupName: String?,
    currency: String,
    number: Long?,
    hasBeenUnlocked: Long,
    clientQid: String?,
    priceWattHour: Double?,
    priceUpfront: Double?,
    priceClockHour: Double?,
    upgradeQid: String?,
    nominalTerm: Double?,
    totalPaid: Double,
    totalUnconsumedMoney: Double,
    latestPaymentWhen: Long,
    latestPaymentAmount: Double,
    links: String,
    isPostpaid: Long,
    isTesting: Long,
    isBackpayRequired: Long,
    forwardUpgradeQid: String?,
    uiInitialPeriod: Long?,
    uiPaymentPeriod: Long?,
    unlockPrice: Double?,
    valueDivisor: Double,
    valueMinimum: Double,
    paymentDueWhen: Long?,
    referralsRemaining: Long?,
    billingType: String
  ) -> T): Query<T> = SelectByUnitNumberQuery(defaultAccountNumber) { cursor ->
    mapper(
      cursor.getString(0),
      cursor.getString(1),
      cursor.getLong(2),
      cursor.getLong(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6)!!,
      cursor.getString(7),
      cursor.getString(8)!!,
      cursor.getLong(9),
      cursor.getLong(10)!!,
      cursor.getString(11),
      cursor.getDouble(12),
      cursor.getDouble(13),
      cursor.getDouble(14),
      cursor.getString(15),
      cursor.getDouble(16),
      cursor.getDouble(17)!!,
      cursor.getDouble(18)!!,
      cursor.getLong(19)!!,
      cursor.getDouble(20)!!,
      cursor.getString(21)!!,
      cursor.getLong(22)!!,
      cursor.getLong(23)!!,
      cursor.getLong(24)!!,
      cursor.getString(25),
      cursor.getLong(26),
      cursor.getLong(27),
      cursor.getDouble(28),
      cursor.getDouble(29)!!,
      cursor.getDouble(30)!!,
      cursor.getLong(31),
      cursor.getLong(32),
      cursor.getString(33)!!
    )
  }

  /**
   * Passes the 34 mapped values to Account_1_ positionally, so both lists must stay in the same
   * order as the mapper parameters.
   */
  public override fun selectByUnitNumber(defaultAccountNumber: String): Query<Account_1_> =
      selectByUnitNumber(defaultAccountNumber) { qid, registrationUuid, registrationDate, lastUpdated,
      lastNumber, deviceToken, state, groupName, currency, number, hasBeenUnlocked, clientQid,
      priceWattHour, priceUpfront, priceClockHour, upgradeQid, nominalTerm, totalPaid,
      totalUnconsumedMoney, latestPaymentWhen, latestPaymentAmount, links, isPostpaid, isTesting,
      isBackpayRequired, forwardUpgradeQid, uiInitialPeriod, uiPaymentPeriod, unlockPrice,
      valueDivisor, valueMinimum, paymentDueWhen, referralsRemaining, billingType ->
    Account_1_(
      qid,
      registrationUuid,
      registrationDate,
      lastUpdated,
      lastNumber,
      deviceToken,
      state,
      groupName,
      currency,
      number,
      hasBeenUnlocked,
      clientQid,
      priceWattHour,
      priceUpfront,
      priceClockHour,
      upgradeQid,
      nominalTerm,
      totalPaid,
      totalUnconsumedMoney,
      latestPaymentWhen,
      latestPaymentAmount,
      links,
      isPostpaid,
      isTesting,
      isBackpayRequired,
      forwardUpgradeQid,
      uiInitialPeriod,
      uiPaymentPeriod,
      unlockPrice,
      valueDivisor,
      valueMinimum,
      paymentDueWhen,
      referralsRemaining,
      billingType
    )
  }

  /**
   * Uses the same column-by-index mapping as selectByUnitNumber, since both queries return whole
   * account_1_ rows.
   */
  public override fun <T : Any> selectByIdentifier(qid: String?, registrationUuid: String?,
      mapper: (
    qid: String?,
    registrationUuid: String?,
    registrationDate: Long?,
    lastUpdated: Long?,
    lastNumber: String?,
    deviceToken: String?,
    state: String,
    groupName: String?,
    currency: String,
    number: Long?,
    hasBeenUnlocked: Long,
    clientQid: String?,
    priceWattHour: Double?,
    priceUpfront: Double?,
    priceClockHour: Double?,
    upgradeQid: String?,
    nominalTerm: Double?,
    totalPaid: Double,
    totalUnconsumedMoney: Double,
    latestPaymentWhen: Long,
    latestPaymentAmount: Double,
    links: String,
    isPostpaid: Long,
    isTesting: Long,
    isBackpayRequired: Long,
    forwardUpgradeQid: String?,
    uiInitialPeriod: Long?,
    uiPaymentPeriod: Long?,
    unlockPrice: Double?,
    valueDivisor: Double,
    valueMinimum: Double,
    paymentDueWhen: Long?,
    referralsRemaining: Long?,
    billingType: String
  ) -> T): Query<T> = SelectByIdentifierQuery(qid, registrationUuid) { cursor ->
    mapper(
      cursor.getString(0),
      cursor.getString(1),
      cursor.getLong(2),
      cursor.getLong(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6)!!,
      cursor.getString(7),
      cursor.getString(8)!!,
      cursor.getLong(9),
      cursor.getLong(10)!!,
      cursor.getString(11),
      cursor.getDouble(12),
      cursor.getDouble(13),
      cursor.getDouble(14),
      cursor.getString(15),
      cursor.getDouble(16),
      cursor.getDouble(17)!!,
      cursor.getDouble(18)!!,
      cursor.getLong(19)!!,
      cursor.getDouble(20)!!,
      cursor.getString(21)!!,
      cursor.getLong(22)!!,
      cursor.getLong(23)!!,
      cursor.getLong(24)!!,
      cursor.getString(25),
      cursor.getLong(26),
      cursor.getLong(27),
      cursor.getDouble(28),
      cursor.getDouble(29)!!,
      cursor.getDouble(30)!!,
      cursor.getLong(31),
      cursor.getLong(32),
      cursor.getString(33)!!
    )
  }

  /**
   * The row values are named qid_ and registrationUuid_ so they do not shadow the method arguments
   * of the same names.
   */
  public override fun selectByIdentifier(qid: String?, registrationUuid: String?): Query<Account_1_>
      = selectByIdentifier(qid, registrationUuid) { qid_, registrationUuid_, registrationDate,
      lastUpdated, lastNumber, deviceToken, state, groupName, currency, number, hasBeenUnlocked,
      clientQid, priceWattHour, priceUpfront, priceClockHour, upgradeQid, nominalTerm, totalPaid,
      totalUnconsumedMoney, latestPaymentWhen, latestPaymentAmount, links, isPostpaid, isTesting,
      isBackpayRequired, forwardUpgradeQid, uiInitialPeriod, uiPaymentPeriod, unlockPrice,
      valueDivisor, valueMinimum, paymentDueWhen, referralsRemaining, billingType ->
    Account_1_(
      qid_,
      registrationUuid_,
      registrationDate,
      lastUpdated,
      lastNumber,
      deviceToken,
      state,
      groupName,
      currency,
      number,
      hasBeenUnlocked,
      clientQid,
      priceWattHour,
      priceUpfront,
      priceClockHour,
      upgradeQid,
      nominalTerm,
      totalPaid,
      totalUnconsumedMoney,
      latestPaymentWhen,
      latestPaymentAmount,
      links,
      isPostpaid,
      isTesting,
      isBackpayRequired,
      forwardUpgradeQid,
      uiInitialPeriod,
      uiPaymentPeriod,
      unlockPrice,
      valueDivisor,
      valueMinimum,
      paymentDueWhen,
      referralsRemaining,
      billingType
    )
  }

  /**
   * Deletes every account whose qid is in the collection, then notifies all account-dependent
   * queries.
   */
  public override fun clearQidIn(qid: Collection<String>) {
    // Builds one placeholder per element, e.g. three qids give "(?, ?, ?)". Because the SQL text
    // depends on the size, execute gets null instead of a fixed identifier.
    val qidIndexes = createArguments(count = qid.size)
    driver.execute(null, """
    |DELETE FROM account_1_
    |WHERE qid IN $qidIndexes
    """.trimMargin(), qid.size) {
      // SQL parameters start at 1, so element index 0 binds to parameter 1.
      qid.forEachIndexed { index, qid_ ->
          bindString(index + 1, qid_)
        }
    }
    // Notifies the same ten listener lists as every other write here; a new query that reads
    // account_1_ must be added to all five lists.
    notifyQueries(-1834331867) {
      database.account_1_Queries.getAllClientToFix +
          database.persistenceQueries.accountElement +
          database.upgrade_1_Queries.getIrrelevantQids +
          database.account_1_Queries.selectAllQid +
          database.account_1_Queries.selectByUnitNumber +
          database.persistenceQueries.salesElement +
          database.account_1_Queries.selectByIdentifier +
          database.persistenceQueries.portfolioClient +
          database.unit_1_Queries.getIrrelevantQids +
          database.persistenceQueries.accountForClientDetails
    }
  }

  /**
   * Null elements are bound as NULL, and number IN (NULL) is never true, so they delete nothing.
   */
  public override fun clearNumberIn(number: Collection<Long?>) {
    val numberIndexes = createArguments(count = number.size)
    driver.execute(null, """
    |DELETE FROM account_1_
    |WHERE number IN $numberIndexes
    """.trimMargin(), number.size) {
      // Element at index i binds to parameter i + 1, matching the placeholders from
      // createArguments.
      number.forEachIndexed { index, number_ ->
          bindLong(index + 1, number_)
        }
    }
    // Notifies the same account-dependent listeners as clearQidIn.
    notifyQueries(-304502726) {
      database.account_1_Queries.getAllClientToFix +
          database.persistenceQueries.accountElement +
          database.upgrade_1_Queries.getIrrelevantQids +
          database.account_1_Queries.selectAllQid +
          database.account_1_Queries.selectByUnitNumber +
          database.persistenceQueries.salesElement +
          database.account_1_Queries.selectByIdentifier +
          database.persistenceQueries.portfolioClient +
          database.unit_1_Queries.getIrrelevantQids +
          database.persistenceQueries.accountForClientDetails
    }
  }

  /**
   * The SQL text is constant, so it runs under a fixed identifier, unlike the IN-list deletes.
   */
  public override fun clearAll() {
    driver.execute(-1101364171, """DELETE FROM account_1_""", 0)
    notifyQueries(-1101364171) {
      database.account_1_Queries.getAllClientToFix +
          database.persistenceQueries.accountElement +
          database.upgrade_1_Queries.getIrrelevantQids +
          database.account_1_Queries.selectAllQid +
          database.account_1_Queries.selectByUnitNumber +
          database.persistenceQueries.salesElement +
          database.account_1_Queries.selectByIdentifier +
          database.persistenceQueries.portfolioClient +
          database.unit_1_Queries.getIrrelevantQids +
          database.persistenceQueries.accountForClientDetails
    }
  }

  /**
   * Parameters are listed alphabetically to match the column list of the REPLACE statement, not
   * the table order used by the select mappers.
   */
  public override fun save(
    billingType: String,
    clientQid: String?,
    currency: String,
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
    valueMinimum: Double
  ) {
    // REPLACE INTO removes any row that conflicts on a unique key and inserts this one. Only the
    // registrationUuid slot is not a plain placeholder. COALESCE keeps the passed value, or else
    // copies registrationUuid from the stored row with the same qid. For example, save(qid = "A",
    // registrationUuid = null) keeps A's existing registrationUuid. When qid is null, the
    // subquery's "qid IS NULL AND qid IS NOT NULL" matches nothing and the column becomes NULL.
    // The IS/= choice changes the text, hence the null identifier, and the 33 columns need 34
    // parameters.
    driver.execute(null, """
    |REPLACE INTO account_1_(
    |    billingType,
    |    clientQid,
    |    currency,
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
    |    valueMinimum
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
    |    COALESCE(?, (SELECT registrationUuid FROM account_1_ WHERE qid ${if (qid == null) "IS" else
        "="} ? AND qid IS NOT NULL)),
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
    """.trimMargin(), 34) {
      // Bind indexes follow the placeholder order above; adding a column means shifting every
      // later index and the count 34.
      bindString(1, billingType)
      bindString(2, clientQid)
      bindString(3, currency)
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
      // Parameter 24 is the explicit registrationUuid, the first argument of COALESCE.
      bindString(24, registrationUuid)
      // Parameter 25 binds qid again for the fallback subquery inside COALESCE.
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
    }
    // Runs after the statement, so listeners re-query data that already holds the replaced row.
    notifyQueries(397472286) {
      database.account_1_Queries.getAllClientToFix +
          database.persistenceQueries.accountElement +
          database.upgrade_1_Queries.getIrrelevantQids +
          database.account_1_Queries.selectAllQid +
          database.account_1_Queries.selectByUnitNumber +
          database.persistenceQueries.salesElement +
          database.account_1_Queries.selectByIdentifier +
          database.persistenceQueries.portfolioClient +
          database.unit_1_Queries.getIrrelevantQids +
          database.persistenceQueries.accountForClientDetails
    }
  }

  /**
   * A null argument switches the test to IS NULL, which deletes every account with a null
   * registrationUuid, not none.
   */
  public override fun removeByRegistrationUuid(registrationUuid: String?) {
    driver.execute(null, """
    |DELETE FROM account_1_
    |WHERE registrationUuid ${if (registrationUuid == null) "IS" else "="} ?
    """.trimMargin(), 1) {
          bindString(1, registrationUuid)
        }
    notifyQueries(-337723312) {
      database.account_1_Queries.getAllClientToFix +
          database.persistenceQueries.accountElement +
          database.upgrade_1_Queries.getIrrelevantQids +
          database.account_1_Queries.selectAllQid +
          database.account_1_Queries.selectByUnitNumber +
          database.persistenceQueries.salesElement +
          database.account_1_Queries.selectByIdentifier +
          database.persistenceQueries.portfolioClient +
          database.unit_1_Queries.getIrrelevantQids +
          database.persistenceQueries.accountForClientDetails
    }
  }

  /**
   * Registering with selectByUnitNumber makes writes here re-run this query; execute binds the
   * stored defaultAccountNumber again on every run.
   */
  private inner class SelectByUnitNumberQuery<out T : Any>(
    public val defaultAccountNumber: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(selectByUnitNumber, mapper) {
    /**
     * A unit links to an account by registrationUuid or by qid. LIMIT 1 returns at most one
     * account even when several units share the number, and with no ORDER BY the row chosen is not
     * specified.
     */
    public override fun execute(): SqlCursor = driver.executeQuery(34342817, """
    |SELECT account.* FROM account_1_ account
    |JOIN unit_1_ unit ON (unit.accountRegistrationUuid = account.registrationUuid OR unit.accountQid = account.qid)
    |WHERE unit.defaultAccountNumber = ?
    |LIMIT 1
    """.trimMargin(), 1) {
          bindString(1, defaultAccountNumber)
        }

    public override fun toString(): String = "Account_1_.sq:selectByUnitNumber"
  }

  /**
   * Stores both identifiers so each re-execution after a notification rebuilds the same SQL and
   * bindings.
   */
  private inner class SelectByIdentifierQuery<out T : Any>(
    public val qid: String?,
    public val registrationUuid: String?,
    mapper: (SqlCursor) -> T
  ) : Query<T>(selectByIdentifier, mapper) {
    /**
     * Rows match on either identifier. A null argument turns into IS NULL, so
     * selectByIdentifier(null, "u1") returns u1's rows plus every account whose qid is NULL. The
     * SQL text varies with the nulls, so no fixed identifier is used.
     */
    public override fun execute(): SqlCursor = driver.executeQuery(null, """
    |SELECT * FROM account_1_
    |WHERE qid ${if (qid == null) "IS" else "="} ? OR registrationUuid ${if (registrationUuid !=
        null) "=" else "IS"} ?
    """.trimMargin(), 2) {
          // Both parameters are bound even when NULL, because "IS ?" with a NULL value is how the
          // null case matches.
          bindString(1, qid)
          bindString(2, registrationUuid)
        }

    public override fun toString(): String = "Account_1_.sq:selectByIdentifier"
  }
}
