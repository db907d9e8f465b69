/*
 * Runs the read-only queries of Persistence.sq against an SQLDelight SqlDriver and turns each
 * result row into a caller-supplied value or one of the za row classes. Each query has two
 * overloads. The generic one builds a Query whose lambda reads cursor columns by position and
 * passes them to a mapper, and the typed one passes the matching row class constructor as that
 * mapper. Every query except portfolioClient is a private inner Query subclass whose execute()
 * writes the SQL and binds the arguments each time the result is read. Each Query is tied to one
 * of the copy-on-write listener lists, and notifying a list makes its live queries run again.
 */
package za.seldeRen

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList
import kotlin.jvm.functions.FunctionN
import za.AccountElement
import za.AccountForClientDetails
import za.ConditionByGroup
import za.GroupChoice
import za.Group_1_
import za.Keycode_reservation_1_
import za.PersistenceQueries
import za.PortfolioClient
import za.ProductByGroup
import za.ProductForAccount
import za.SalesElement
import za.UnitProduct

/**
 * Gets transaction handling from TransacterImpl and issues only SELECT statements. Every inner
 * query class calls the shared driver directly from its execute().
 */
private class PersistenceQueriesImpl(
  private val database: DatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver),
    PersistenceQueries {
  /**
   * A groupChoice Query adds itself here when it gains its first listener and removes itself after
   * the last one goes. Notifying this list re-runs those queries. Copy-on-write lets notification
   * iterate over the list while queries join or leave.
   */
  internal val groupChoice: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Holds the groupByQid queries that currently have listeners; each GroupByQidQuery is built with
   * this list.
   */
  internal val groupByQid: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for productByGroup queries, handed to ProductByGroupQuery.
   */
  internal val productByGroup: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for conditionByGroup queries.
   */
  internal val conditionByGroup: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for unitProduct queries, whatever number list they were built with.
   */
  internal val unitProduct: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for accountElement queries.
   */
  internal val accountElement: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list passed straight to the library Query built in portfolioClient.
   */
  internal val portfolioClient: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for salesElement queries.
   */
  internal val salesElement: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for nextReservation queries.
   */
  internal val nextReservation: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for productForAccount queries.
   */
  internal val productForAccount: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for reservationByUnit queries.
   */
  internal val reservationByUnit: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for accountForClientDetails queries.
   */
  internal val accountForClientDetails: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Cursor columns follow the SELECT list in GroupChoiceQuery. Billing type, price per watt hour
   * and qualifying action may be NULL. Every other column is read with !!, so a NULL there throws
   * NullPointerException during mapping. Column 8 carries p.name from the SQL and reaches the
   * mapper in its pct slot.
   */
  override fun <T : Any> groupChoice(
    isApprovalIncluded: Long,
    groupQid: String?,
    conditionQid: String?,
    productQid: String?,
    mapper: (
      groupBillingType: String?,
      groupIsApproval: Long,
      groupIsTest: Long,
      groupName: String,
      groupPriceWattHour: Double?,
      groupQid: String,
      groupQualifyingAction: String?,
      groupUrl: String,
      pct: String,
      meteredVariantCount: Long
    ) -> T
  ): Query<T> = GroupChoiceQuery(isApprovalIncluded, groupQid, conditionQid, productQid) { cursor ->
    mapper(
      cursor.getString(0),
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getString(3)!!,
      cursor.getDouble(4),
      cursor.getString(5)!!,
      cursor.getString(6),
      cursor.getString(7)!!,
      cursor.getString(8)!!,
      cursor.getLong(9)!!
    )
  }

  /**
   * The trailing underscore on groupQid_ keeps the lambda parameter apart from the method's own
   * groupQid, which it would otherwise shadow.
   */
  override fun groupChoice(
    isApprovalIncluded: Long,
    groupQid: String?,
    conditionQid: String?,
    productQid: String?
  ): Query<GroupChoice> = groupChoice(isApprovalIncluded, groupQid, conditionQid, productQid, { groupBillingType, groupIsApproval, groupIsTest, groupName, groupPriceWattHour, groupQid_, groupQualifyingAction, groupUrl, pct, meteredVariantCount ->
    GroupChoice(
      groupBillingType,
      groupIsApproval,
      groupIsTest,
      groupName,
      groupPriceWattHour,
      groupQid_,
      groupQualifyingAction,
      groupUrl,
      pct,
      meteredVariantCount
    )
  })

  /**
   * The SQL is SELECT * over group_1_, so these 14 positional reads follow the table's column
   * order. The values reach the mapper as one vararg call of a FunctionN.
   */
  override fun <T : Any> groupByQid(groupQid: String, mapper: FunctionN<T>): Query<T> = GroupByQidQuery(groupQid) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getString(4)!!,
      cursor.getDouble(5),
      cursor.getLong(6),
      cursor.getString(7)!!,
      cursor.getString(8),
      cursor.getLong(9)!!,
      cursor.getString(10),
      cursor.getLong(11)!!,
      cursor.getLong(12),
      cursor.getLong(13)!!
    )
  }

  /**
   * Adapts that vararg call to the Group_1_ constructor.
   */
  override fun groupByQid(groupQid: String): Query<Group_1_> = groupByQid(groupQid, object : FunctionN<Group_1_> {
    // Must match the 14 values read from the cursor above.
    override val arity: Int = 14

    // Casts each positional value back to its column type; a value of another type throws
    // ClassCastException.
    override fun invoke(vararg args: Any?): Group_1_ = Group_1_(
      args[0] as String,
      args[1] as String,
      args[2] as Long,
      args[3] as Long,
      args[4] as String,
      args[5] as Double?,
      args[6] as Long?,
      args[7] as String,
      args[8] as String?,
      args[9] as Long,
      args[10] as String?,
      args[11] as Long,
      args[12] as Long?,
      args[13] as Long
    )
  })

  /**
   * One row per variant of every product associated with the group, so a product with three
   * variants gives three rows that repeat the product fields. All nine columns are required.
   * Column 1 is the product's imageUrl and arrives as productImage.
   */
  override fun <T : Any> productByGroup(groupQid: String, mapper: (
    qid: String,
    productImage: String,
    productName: String,
    isUpgrade: Long,
    variantSyncProtocolList: String,
    isMeteredSmartPhone: Long,
    variantName: String,
    variantQid: String,
    variantType: String
  ) -> T): Query<T> = ProductByGroupQuery(groupQid) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getString(4)!!,
      cursor.getLong(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7)!!,
      cursor.getString(8)!!
    )
  }

  /**
   * Typed overload building ProductByGroup in the same positional order.
   */
  override fun productByGroup(groupQid: String): Query<ProductByGroup> = productByGroup(groupQid) { qid, productImage, productName, isUpgrade, variantSyncProtocolList, isMeteredSmartPhone, variantName, variantQid, variantType ->
    ProductByGroup(
      qid,
      productImage,
      productName,
      isUpgrade,
      variantSyncProtocolList,
      isMeteredSmartPhone,
      variantName,
      variantQid,
      variantType
    )
  }

  /**
   * The SQL is SELECT * over unit_condition_option_1_ joined to sales_restriction_1_. These eight
   * positional reads therefore depend on the column order of both tables, with the option columns
   * first, and all eight are treated as non-null.
   */
  override fun <T : Any> conditionByGroup(groupQid: String, mapper: (
    qid: String,
    pos: Long,
    displayName: String,
    title: String,
    subtitle: String,
    imageUrl: String,
    restrictionQid: String,
    unitConditionQid: String
  ) -> T): Query<T> = ConditionByGroupQuery(groupQid) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7)!!
    )
  }

  /**
   * Typed overload producing ConditionByGroup.
   */
  override fun conditionByGroup(groupQid: String): Query<ConditionByGroup> = conditionByGroup(groupQid) { qid, pos, displayName, title, subtitle, imageUrl, restrictionQid, unitConditionQid ->
    ConditionByGroup(qid, pos, displayName, title, subtitle, imageUrl, restrictionQid, unitConditionQid)
  }

  /**
   * Matches units by any one of five keys. numbers is a set of default account numbers expanded
   * into an IN list. accountQid, accountRegistrationUuid, conditionOptionQid, conditionValue,
   * defaultAccountNumber, disabledWhen, lastMessageId and latestKeycode may be NULL. Every other
   * column uses !! and throws if NULL.
   */
  override fun <T : Any> unitProduct(
    accountQid: String?,
    accountRegUuid: String?,
    numbers: Collection<String>,
    qid: String,
    signature: String,
    mapper: (
      accountQid: String?,
      accountRegistrationUuid: String?,
      conditionDisplayName: String,
      conditionOptionQid: String?,
      conditionValue: Double?,
      defaultAccountNumber: String?,
      disabledWhen: Long?,
      isUnlocked: Long,
      lastMessageId: Long?,
      latestKeycode: String?,
      maxMessageId: Long,
      protocol: String,
      qid: String,
      secretKey: String,
      serialNumber: String,
      signature: String,
      imageUrl: String,
      name: String,
      productQid: String,
      isMeteredSmartPhone: Long,
      productVariantName: String,
      productVariantQid: String,
      syncProtocolList: String,
      type: String
    ) -> T
  ): Query<T> = UnitProductQuery(accountQid, accountRegUuid, numbers, qid, signature) { cursor ->
    mapper(
      cursor.getString(0),
      cursor.getString(1),
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getDouble(4),
      cursor.getString(5),
      cursor.getLong(6),
      cursor.getLong(7)!!,
      cursor.getLong(8),
      cursor.getString(9),
      cursor.getLong(10)!!,
      cursor.getString(11)!!,
      cursor.getString(12)!!,
      cursor.getString(13)!!,
      cursor.getString(14)!!,
      cursor.getString(15)!!,
      cursor.getString(16)!!,
      cursor.getString(17)!!,
      cursor.getString(18)!!,
      cursor.getLong(19)!!,
      cursor.getString(20)!!,
      cursor.getString(21)!!,
      cursor.getString(22)!!,
      cursor.getString(23)!!
    )
  }

  /**
   * accountQid_, qid_ and signature_ keep the lambda parameters apart from the method parameters
   * of the same names.
   */
  override fun unitProduct(
    accountQid: String?,
    accountRegUuid: String?,
    numbers: Collection<String>,
    qid: String,
    signature: String
  ): Query<UnitProduct> = unitProduct(accountQid, accountRegUuid, numbers, qid, signature, { accountQid_, accountRegistrationUuid, conditionDisplayName, conditionOptionQid, conditionValue, defaultAccountNumber, disabledWhen, isUnlocked, lastMessageId, latestKeycode, maxMessageId, protocol, qid_, secretKey, serialNumber, signature_, imageUrl, name, productQid, isMeteredSmartPhone, productVariantName, productVariantQid, syncProtocolList, type ->
    UnitProduct(
      accountQid_,
      accountRegistrationUuid,
      conditionDisplayName,
      conditionOptionQid,
      conditionValue,
      defaultAccountNumber,
      disabledWhen,
      isUnlocked,
      lastMessageId,
      latestKeycode,
      maxMessageId,
      protocol,
      qid_,
      secretKey,
      serialNumber,
      signature_,
      imageUrl,
      name,
      productQid,
      isMeteredSmartPhone,
      productVariantName,
      productVariantQid,
      syncProtocolList,
      type
    )
  })

  /**
   * The last column is the SQL boolean COUNT(...) > 0, which SQLite returns as 0 or 1, so > 0L
   * turns it into isAsyncJobPresent. Total paid is required, while unlock price and payment due
   * time may be NULL.
   */
  override fun <T : Any> accountElement(userQid: String?, mapper: (
    accountBillingType: String?,
    accountCurrency: String,
    accountNumber: Long,
    accountPaymentDueWhen: Long?,
    accountQid: String,
    accountRegistrationDate: Long,
    accountRegistrationUuid: String?,
    accountState: String,
    accountTotalPaid: Double,
    accountUnlockPrice: Double?,
    clientName: String,
    clientPrimaryPhone: String,
    productName: String,
    unitNumber: String,
    serialNumber: String,
    isAsyncJobPresent: Boolean
  ) -> T): Query<T> = AccountElementQuery(userQid) { cursor ->
    mapper(
      cursor.getString(0),
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3),
      cursor.getString(4)!!,
      cursor.getLong(5)!!,
      cursor.getString(6),
      cursor.getString(7)!!,
      cursor.getDouble(8)!!,
      cursor.getDouble(9),
      cursor.getString(10)!!,
      cursor.getString(11)!!,
      cursor.getString(12)!!,
      cursor.getString(13)!!,
      cursor.getString(14)!!,
      cursor.getLong(15)!! > 0L
    )
  }

  /**
   * Typed overload building AccountElement from the sixteen mapped values.
   */
  override fun accountElement(userQid: String?): Query<AccountElement> = accountElement(userQid, { accountBillingType, accountCurrency, accountNumber, accountPaymentDueWhen, accountQid, accountRegistrationDate, accountRegistrationUuid, accountState, accountTotalPaid, accountUnlockPrice, clientName, clientPrimaryPhone, productName, unitNumber, serialNumber, isAsyncJobPresent ->
    AccountElement(
      accountBillingType,
      accountCurrency,
      accountNumber,
      accountPaymentDueWhen,
      accountQid,
      accountRegistrationDate,
      accountRegistrationUuid,
      accountState,
      accountTotalPaid,
      accountUnlockPrice,
      clientName,
      clientPrimaryPhone,
      productName,
      unitNumber,
      serialNumber,
      isAsyncJobPresent
    )
  })

  /**
   * Having no arguments, this query uses the library's Query constructor with fixed SQL and a
   * fixed identifier, which lets the driver reuse the prepared statement. The file and label name
   * the query when it is printed. The LEFT JOIN keeps accounts that have no unit, leaving
   * unitNumber NULL, so column 10 is read without !!. Rows sort by client name and qid, then
   * account ids, with the newest registration first.
   */
  override fun <T : Any> portfolioClient(mapper: (
    accountHasBeenUnlocked: Long,
    accountLastNumber: String?,
    accountNumber: Long,
    accountPaymentDueWhen: Long?,
    accountQid: String,
    accountRegistrationUuid: String?,
    accountState: String,
    clientName: String,
    clientPrimaryPhone: String,
    clientQid: String,
    unitNumber: String?
  ) -> T): Query<T> = Query(839_749_785, portfolioClient, driver, "Persistence.sq", "portfolioClient", """
  |SELECT
  |    account.hasBeenUnlocked AS accountHasBeenUnlocked,
  |    account.lastNumber AS accountLastNumber,
  |    account.number AS accountNumber,
  |    account.paymentDueWhen AS accountPaymentDueWhen,
  |    account.qid AS accountQid,
  |    account.registrationUuid AS accountRegistrationUuid,
  |    account.state AS accountState,
  |    client.name AS clientName,
  |    client.primaryPhone AS clientPrimaryPhone,
  |    client.qid AS clientQid,
  |    unit.defaultAccountNumber AS unitNumber
  |FROM account_1_ account
  |INNER JOIN client_1_ client
  |ON account.registrationUuid = client.registrationUuid OR account.clientQid = client.qid
  |LEFT JOIN unit_1_ unit
  |ON unit.accountRegistrationUuid = account.registrationUuid OR unit.accountQid = account.qid
  |ORDER BY client.name ASC, client.qid ASC, account.registrationUuid ASC, account.qid ASC, account.registrationDate DESC""".trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1),
      cursor.getLong(2)!!,
      cursor.getLong(3),
      cursor.getString(4)!!,
      cursor.getString(5),
      cursor.getString(6)!!,
      cursor.getString(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9)!!,
      cursor.getString(10)
    )
  }

  /**
   * Typed overload building PortfolioClient.
   */
  override fun portfolioClient(): Query<PortfolioClient> = portfolioClient { accountHasBeenUnlocked, accountLastNumber, accountNumber, accountPaymentDueWhen, accountQid, accountRegistrationUuid, accountState, clientName, clientPrimaryPhone, clientQid, unitNumber ->
    PortfolioClient(
      accountHasBeenUnlocked,
      accountLastNumber,
      accountNumber,
      accountPaymentDueWhen,
      accountQid,
      accountRegistrationUuid,
      accountState,
      clientName,
      clientPrimaryPhone,
      clientQid,
      unitNumber
    )
  }

  /**
   * Product and account fields for units whose account has a number and whose primary user
   * association matches userQid. paymentDueWhen, registrationUuid and the unit's default account
   * number may be NULL.
   */
  override fun <T : Any> salesElement(userQid: String?, mapper: (
    accountPaymentDueWhen: Long?,
    accountQid: String,
    accountRegistrationDate: Long,
    accountRegistrationUuid: String?,
    accountState: String,
    productImage: String,
    productName: String,
    unitNumber: String?
  ) -> T): Query<T> = SalesElementQuery(userQid) { cursor ->
    mapper(
      cursor.getLong(0),
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getString(3),
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7)
    )
  }

  /**
   * Typed overload building SalesElement.
   */
  override fun salesElement(userQid: String?): Query<SalesElement> = salesElement(userQid, { accountPaymentDueWhen, accountQid, accountRegistrationDate, accountRegistrationUuid, accountState, productImage, productName, unitNumber ->
    SalesElement(
      accountPaymentDueWhen,
      accountQid,
      accountRegistrationDate,
      accountRegistrationUuid,
      accountState,
      productImage,
      productName,
      unitNumber
    )
  })

  /**
   * Returns at most one row because of LIMIT 1. isUsed maps to true only when the column equals
   * exactly 1. The SQL keeps only isUsed = 0, so rows from this query always map to false.
   */
  override fun <T : Any> nextReservation(
    userQid: String?,
    unitQid: String,
    mapper: (
      isUsed: Boolean,
      messageId: Long,
      serialNumber: String,
      unitQid: String,
      userQid: String?
    ) -> T
  ): Query<T> = NextReservationQuery(userQid, unitQid) { cursor ->
    mapper(
      cursor.getLong(0)!! == 1L,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)
    )
  }

  /**
   * Builds Keycode_reservation_1_ from keycode_reservation_1_ columns, read in table order because
   * the SQL is SELECT *.
   */
  override fun nextReservation(userQid: String?, unitQid: String): Query<Keycode_reservation_1_> = nextReservation(userQid, unitQid) { isUsed, messageId, serialNumber, unitQid_, userQid_ ->
    Keycode_reservation_1_(
      isUsed,
      messageId,
      serialNumber,
      unitQid_,
      userQid_
    )
  }

  /**
   * Reads four account_product_association_1_ columns and then four product_1_ columns by
   * position, as SELECT * returns them. position comes from the association and also decides the
   * row order.
   */
  override fun <T : Any> productForAccount(
    accountQid: String?,
    accountRegistrationUuid: String?,
    mapper: (
      accountQid: String?,
      accountRegistrationUuid: String?,
      position: Long,
      productQid: String,
      id: String,
      name: String,
      imageUrl: String,
      body: String
    ) -> T
  ): Query<T> = ProductForAccountQuery(accountQid, accountRegistrationUuid) { cursor ->
    mapper(
      cursor.getString(0),
      cursor.getString(1),
      cursor.getLong(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7)!!
    )
  }

  /**
   * Typed overload building ProductForAccount.
   */
  override fun productForAccount(accountQid: String?, accountRegistrationUuid: String?):
      Query<ProductForAccount> = productForAccount(accountQid, accountRegistrationUuid, { accountQid_, accountRegistrationUuid_, position, productQid, id, name, imageUrl, body ->
    ProductForAccount(
      accountQid_,
      accountRegistrationUuid_,
      position,
      productQid,
      id,
      name,
      imageUrl,
      body
    )
  })

  /**
   * Same column mapping as nextReservation, but over every reservation of the given units, used or
   * not, with no limit and no ordering.
   */
  override fun <T : Any> reservationByUnit(
    userQid: String?,
    unitQid: Collection<String>,
    mapper: (
      isUsed: Boolean,
      messageId: Long,
      serialNumber: String,
      unitQid: String,
      userQid: String?
    ) -> T
  ): Query<T> = ReservationByUnitQuery(userQid, unitQid) { cursor ->
    mapper(
      cursor.getLong(0)!! == 1L,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)
    )
  }

  /**
   * Typed overload producing one Keycode_reservation_1_ per matching reservation.
   */
  override fun reservationByUnit(userQid: String?, unitQid: Collection<String>): Query<Keycode_reservation_1_> = reservationByUnit(userQid, unitQid) { isUsed, messageId, serialNumber, unitQid_, userQid_ ->
    Keycode_reservation_1_(
      isUsed,
      messageId,
      serialNumber,
      unitQid_,
      userQid_
    )
  }

  /**
   * imageUrl comes from the product at association position 0. clientUploadToS3BugFixed is passed
   * on as a raw Long.
   */
  override fun <T : Any> accountForClientDetails(
    registrationUuid: String?,
    qid: String?,
    mapper: (
      imageUrl: String,
      accountHasBeenUnlocked: Long,
      accountLastNumber: String?,
      accountLastUpdated: Long,
      accountNumber: Long,
      accountPaymentDueWhen: Long?,
      accountQid: String,
      accountRegistrationDate: Long,
      accountRegistrationUuid: String?,
      accountState: String,
      clientBody: String,
      clientName: String,
      clientPrimaryPhone: String,
      clientQid: String,
      clientUploadToS3BugFixed: Long
    ) -> T
  ): Query<T> = AccountForClientDetailsQuery(registrationUuid, qid) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2),
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      cursor.getLong(5),
      cursor.getString(6)!!,
      cursor.getLong(7)!!,
      cursor.getString(8),
      cursor.getString(9)!!,
      cursor.getString(10)!!,
      cursor.getString(11)!!,
      cursor.getString(12)!!,
      cursor.getString(13)!!,
      cursor.getLong(14)!!
    )
  }

  /**
   * Typed overload building AccountForClientDetails.
   */
  override fun accountForClientDetails(registrationUuid: String?, qid: String?):
      Query<AccountForClientDetails> = accountForClientDetails(registrationUuid, qid, { imageUrl, accountHasBeenUnlocked, accountLastNumber, accountLastUpdated, accountNumber, accountPaymentDueWhen, accountQid, accountRegistrationDate, accountRegistrationUuid, accountState, clientBody, clientName, clientPrimaryPhone, clientQid, clientUploadToS3BugFixed ->
    AccountForClientDetails(
      imageUrl,
      accountHasBeenUnlocked,
      accountLastNumber,
      accountLastUpdated,
      accountNumber,
      accountPaymentDueWhen,
      accountQid,
      accountRegistrationDate,
      accountRegistrationUuid,
      accountState,
      clientBody,
      clientName,
      clientPrimaryPhone,
      clientQid,
      clientUploadToS3BugFixed
    )
  })

  /**
   * One row per non-upgrade product of each matching group, ordered by group name and then
   * association position. meteredVariantCount counts that product's variants whose type is not
   * 'nop'; a variant with a NULL type is not counted, since <> with NULL is not true. The SQL text
   * changes with which filters are null, so a null identifier is passed and the statement is not
   * cached.
   */
  private inner class GroupChoiceQuery<out T : Any>(
    public val isApprovalIncluded: Long,
    public val groupQid: String?,
    public val conditionQid: String?,
    public val productQid: String?,
    mapper: (SqlCursor) -> T
  ) : Query<T>(groupChoice, mapper) {
    // "= NULL" never matches in SQL, so nullable arguments are compared with IS when null.
    override fun execute(): SqlCursor = driver.executeQuery(null, """
    |SELECT
    |    g.billingType AS groupBillingType,
    |    g.isApprovalRequired AS groupIsApproval,
    |    g.isTesting AS groupIsTest,
    |    g.name AS groupName,
    |    g.priceWattHour AS groupPriceWattHour,
    |    gpa.groupQid AS groupQid,
    |    g.qualifyingAction AS groupQualifyingAction,
    |    g.url AS groupUrl,
    |    p.name AS productName,
    |    (
    |        SELECT COUNT(pv.qid) FROM product_variant_1_ pv
    |        WHERE pv.productQid = p.qid AND pv.type <> 'nop'
    |    ) meteredVariantCount
    |FROM product_1_ p
    |INNER JOIN group_product_association_1_ gpa ON gpa.productQid = p.qid
    |INNER JOIN group_1_ g ON gpa.groupQid = g.qid
    |WHERE gpa.groupQid IN (
    |    SELECT DISTINCT g1.qid
    |    FROM group_1_ g1
    |    INNER JOIN group_product_association_1_ gpa1 ON gpa1.groupQid = g1.qid
    |    LEFT JOIN sales_restriction_1_ sr1 ON sr1.groupQid = g1.qid
    |    WHERE g1.isApprovalRequired <= ?
    |    AND gpa1.isUpgrade = 0
    |    AND (? IS NULL OR g1.qid ${if (groupQid == null) "IS" else "="} ?)
    |    AND (? IS NULL OR sr1.unitConditionQid ${if (conditionQid == null) "IS" else "="} ? OR g1.isAllRegistrationCondition = 1)
    |    AND (? IS NULL OR gpa1.productQid ${if (productQid == null) "IS" else "="} ?)
    |)
    |AND gpa.isUpgrade = 0
    |ORDER BY g.name, gpa.position
    """.trimMargin(), 7) {
      // Upper bound on g1.isApprovalRequired. Passing 0 keeps groups at 0 or below, and passing 1
      // also admits groups at 1.
      bindLong(0, isApprovalIncluded)
      // Each nullable filter is bound twice. This first copy feeds '? IS NULL', which switches the
      // whole filter off when groupQid is null.
      bindString(1, groupQid)
      // The second copy feeds the comparison. For groupQid "g7", both slots hold "g7", so '? IS
      // NULL' is false and only g1.qid = 'g7' passes.
      bindString(2, groupQid)
      // When conditionQid is set, a group passes if any of its sales restrictions names that
      // condition or if it has isAllRegistrationCondition = 1. Groups with no restriction rows
      // still reach this test through the LEFT JOIN.
      bindString(3, conditionQid)
      bindString(4, conditionQid)
      // The product filter only selects groups that have a non-upgrade association with that
      // product. The outer query still lists every non-upgrade product of each selected group.
      bindString(5, productQid)
      bindString(6, productQid)
    }

    // Names the query by file and label when it is printed.
    override fun toString(): String = "Persistence.sq:groupChoice"
  }

  /**
   * Fixed SQL with one required argument, so a fixed identifier is passed and the driver may reuse
   * the prepared statement.
   */
  private inner class GroupByQidQuery<out T : Any>(
    public val groupQid: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(groupByQid, mapper) {
    /**
     * SELECT * returns the group_1_ columns in table order, which is the order the groupByQid
     * mapper reads them in.
     */
    override fun execute(): SqlCursor = driver.executeQuery(-1_872_427_760, """SELECT * FROM group_1_ WHERE qid = ?""", 1) {
      bindString(0, groupQid)
    }

    override fun toString(): String = "Persistence.sq:groupByQid"
  }

  /**
   * Joins each product to all its variants and its group associations. Rows are ordered by
   * association position only, so variants of one product have no set order among themselves.
   */
  private inner class ProductByGroupQuery<out T : Any>(
    public val groupQid: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(productByGroup, mapper) {
    /**
     * The qid column is the product's qid; the variant's own qid arrives separately as variantQid.
     */
    override fun execute(): SqlCursor = driver.executeQuery(102_810_195, """
    |SELECT
    |    p.qid AS qid,
    |    p.imageUrl AS imageUrl,
    |    p.name AS productName,
    |    gpa.isUpgrade AS isUpgrade,
    |    pv.syncProtocolList AS syncProtocolList,
    |    pv.isMeteredSmartPhone AS isMeteredSmartPhone,
    |    pv.name AS variantName,
    |    pv.qid AS variantQid,
    |    pv.type AS variantType
    |FROM product_1_ p
    |INNER JOIN product_variant_1_ pv ON pv.productQid = p.qid
    |INNER JOIN group_product_association_1_ gpa ON gpa.productQid = p.qid
    |WHERE gpa.groupQid = ?
    |ORDER BY gpa.position
    """.trimMargin(), 1) {
      bindString(0, groupQid)
    }

    override fun toString(): String = "Persistence.sq:productByGroup"
  }

  /**
   * Returns the condition options named by the group's sales restrictions, one row per
   * restriction. There is no ORDER BY, so row order is not defined.
   */
  private inner class ConditionByGroupQuery<out T : Any>(
    public val groupQid: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(conditionByGroup, mapper) {
    /**
     * Fixed text and one argument, so this statement also gets a fixed identifier.
     */
    override fun execute(): SqlCursor = driver.executeQuery(1_064_159_783,
        """
    |SELECT * FROM unit_condition_option_1_ uco
    |INNER JOIN sales_restriction_1_ sr ON sr.unitConditionQid = uco.qid
    |WHERE sr.groupQid = ?
    """.trimMargin(), 1) {
      bindString(0, groupQid)
    }

    override fun toString(): String = "Persistence.sq:conditionByGroup"
  }

  /**
   * numbers may hold any count of account numbers. The SQL text and argument count are built per
   * call, which is why execute() passes a null identifier.
   */
  private inner class UnitProductQuery<out T : Any>(
    public val accountQid: String?,
    public val accountRegUuid: String?,
    public val numbers: Collection<String>,
    public val qid: String,
    public val signature: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(unitProduct, mapper) {
    override fun execute(): SqlCursor {
      // createArguments builds a parenthesised list with one placeholder per number, which is
      // spliced into the IN clause.
      val numbersIndexes = createArguments(count = numbers.size)
      // A unit matches when any of the five tests holds, and DISTINCT folds duplicate rows from
      // the joins. A null accountQid or accountRegUuid switches its test to IS, which matches
      // units where that column is NULL.
      return driver.executeQuery(null, """
      |SELECT DISTINCT
      |    u.accountQid,
      |    u.accountRegistrationUuid,
      |    u.conditionDisplayName,
      |    u.conditionOptionQid,
      |    u.conditionValue,
      |    u.defaultAccountNumber,
      |    u.disabledWhen,
      |    u.isUnlocked,
      |    u.lastMessageId,
      |    u.latestKeycode,
      |    u.maxMessageId,
      |    u.protocol,
      |    u.qid,
      |    u.secretKey,
      |    u.serialNumber,
      |    u.signature,
      |    p.imageUrl,
      |    p.name,
      |    p.qid AS productQid,
      |    pv.isMeteredSmartPhone,
      |    pv.name AS productVariantName,
      |    pv.qid AS productVariantQid,
      |    pv.syncProtocolList,
      |    pv.type
      |FROM unit_1_ u
      |INNER JOIN product_variant_1_ pv ON pv.qid = u.productVariantQid
      |INNER JOIN product_1_ p ON p.qid = pv.productQid
      |WHERE u.accountQid ${if (accountQid == null) "IS" else "="} ? OR u.accountRegistrationUuid ${if (accountRegUuid !=
          null) "=" else "IS"} ?
      |OR u.defaultAccountNumber IN $numbersIndexes OR u.qid = ? OR u.signature = ?
      """.trimMargin(), numbers.size + 4) {
        // Binding order must follow placeholder order: account qid, registration uuid, one slot
        // per number, then unit qid and signature.
        bindString(0, accountQid)
        bindString(1, accountRegUuid)
        // Numbers fill slots 2 through numbers.size + 1. With two numbers they take slots 2 and 3,
        // qid goes to 4, signature to 5, and six arguments (numbers.size + 4) are declared.
        numbers.forEachIndexed { index, number ->
          bindString(2 + index, number)
        }
        bindString(2 + numbers.size, qid)
        bindString(3 + numbers.size, signature)
      }
    }

    override fun toString(): String = "Persistence.sq:unitProduct"
  }

  /**
   * Lists accounts that have a number and are linked to userQid, with client, product and unit
   * fields. The job join matches the account's registrationUuid, falling back to qid when that is
   * NULL. COUNT skips NULL job rows, so isAsyncJobPresent is 0 for accounts without jobs. GROUP BY
   * folds the one-row-per-job result back into one row per account, client, product and unit
   * combination.
   */
  private inner class AccountElementQuery<out T : Any>(
    public val userQid: String?,
    mapper: (SqlCursor) -> T
  ) : Query<T>(accountElement, mapper) {
    /**
     * UNLOCKED accounts sort by latestPaymentWhen, newest first, while every other account scores
     * 0 on that key. The next key is the distance in seconds between now and paymentDueWhen, with
     * paymentDueWhen divided by 1000 to match seconds. For example, a due date one day ahead
     * (86400) comes before one three days past (259200). A NULL due date gives a NULL distance,
     * which SQLite sorts first. qid and registrationUuid break ties.
     */
    override fun execute(): SqlCursor = driver.executeQuery(null, """
    |SELECT
    |    account.billingType AS accountBillingType,
    |    account.currency AS accountCurrency,
    |    account.number AS accountNumber,
    |    account.paymentDueWhen AS accountPaymentDueWhen,
    |    account.qid AS accountQid,
    |    account.registrationDate AS accountRegistrationDate,
    |    account.registrationUuid AS accountRegistrationUuid,
    |    account.state AS accountState,
    |    account.totalPaid AS accountTotalPaid,
    |    account.unlockPrice AS accountUnlockPrice,
    |    client.name AS clientName,
    |    client.primaryPhone AS clientPrimaryPhone,
    |    product.name AS productName,
    |    unit.defaultAccountNumber AS unitNumber,
    |    unit.serialNumber AS serialNumber,
    |    COUNT(job.groupRequest) > 0 AS isAsyncJobPresent
    |FROM unit_1_ unit
    |INNER JOIN product_1_ product
    |ON product.qid = unit.productQid
    |INNER JOIN account_1_ account
    |ON unit.accountRegistrationUuid = account.registrationUuid OR unit.accountQid = account.qid
    |INNER JOIN client_1_ client
    |ON account.registrationUuid = client.registrationUuid OR account.clientQid = client.qid
    |INNER JOIN user_account_association_1_ user_account_association
    |ON account.registrationUuid = user_account_association.accountRegistrationUuid OR account.qid = user_account_association.accountQid
    |LEFT JOIN job_4_ job ON IFNULL(account.registrationUuid, account.qid) = job.groupRequest
    |WHERE account.number IS NOT NULL AND user_account_association.userQid ${if (userQid == null) "IS" else
        "="} ?
    |GROUP BY
    |    account.billingType,
    |    account.currency,
    |    account.number,
    |    account.paymentDueWhen,
    |    account.qid,
    |    account.registrationDate,
    |    account.registrationUuid,
    |    account.state,
    |    account.totalPaid,
    |    account.unlockPrice,
    |    client.name,
    |    client.primaryPhone,
    |    product.name,
    |    unit.defaultAccountNumber,
    |    unit.serialNumber
    |ORDER BY
    |    CASE WHEN account.state = 'UNLOCKED' THEN account.latestPaymentWhen ELSE 0 END DESC,
    |    abs(strftime('%s','now') - account.paymentDueWhen / 1000),
    |    account.qid,
    |    account.registrationUuid
    """.trimMargin(), 1) {
      // A null userQid is compared with IS and matches associations whose userQid is NULL.
      bindString(0, userQid)
    }

    override fun toString(): String = "Persistence.sq:accountElement"
  }

  /**
   * Same unit, product and account joins as accountElement, but only through primary associations
   * and without client, job or grouping. There is no ORDER BY, so row order is not defined.
   */
  private inner class SalesElementQuery<out T : Any>(
    public val userQid: String?,
    mapper: (SqlCursor) -> T
  ) : Query<T>(salesElement, mapper) {
    /**
     * The userQid comparison switches between IS and =, so no identifier is given.
     */
    override fun execute(): SqlCursor = driver.executeQuery(null, """
    |SELECT
    |    account.paymentDueWhen AS accountPaymentDueWhen,
    |    account.qid AS accountQid,
    |    account.registrationDate AS accountRegistrationDate,
    |    account.registrationUuid AS accountRegistrationUuid,
    |    account.state AS accountState,
    |    product.imageUrl AS productImage,
    |    product.name AS productName,
    |    unit.defaultAccountNumber AS unitNumber
    |FROM unit_1_ unit
    |INNER JOIN product_1_ product
    |ON product.qid = unit.productQid
    |INNER JOIN account_1_ account
    |ON unit.accountRegistrationUuid = account.registrationUuid OR unit.accountQid = account.qid
    |INNER JOIN user_account_association_1_ user_account_association
    |ON (user_account_association.accountRegistrationUuid = account.registrationUuid OR user_account_association.accountQid = account.qid)
    |AND user_account_association.isPrimary = 1
    |WHERE account.number IS NOT NULL AND user_account_association.userQid ${if (userQid == null) "IS" else "="} ?
    """.trimMargin(), 1) {
      bindString(0, userQid)
    }

    override fun toString(): String = "Persistence.sq:salesElement"
  }

  /**
   * Picks the unused reservation with the smallest messageId for one user and unit. For example,
   * with message 5 used and messages 7 and 9 unused, it returns 7.
   */
  private inner class NextReservationQuery<out T : Any>(
    public val userQid: String?,
    public val unitQid: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(nextReservation, mapper) {
    /**
     * The text changes between IS and = with userQid, so the statement is prepared without an
     * identifier.
     */
    override fun execute(): SqlCursor = driver.executeQuery(null, """
    |SELECT *
    |FROM keycode_reservation_1_
    |WHERE userQid ${if (userQid == null) "IS" else "="} ? AND unitQid = ? AND isUsed = 0
    |ORDER BY messageId
    |LIMIT 1
    """.trimMargin(), 2) {
      // userQid may be null and then matches reservations stored with a NULL userQid; unitQid is
      // always compared with =.
      bindString(0, userQid)
      bindString(1, unitQid)
    }

    override fun toString(): String = "Persistence.sq:nextReservation"
  }

  /**
   * Products linked to an account matched by either its qid or its registration uuid, ordered by
   * association position.
   */
  private inner class ProductForAccountQuery<out T : Any>(
    public val accountQid: String?,
    public val accountRegistrationUuid: String?,
    mapper: (SqlCursor) -> T
  ) : Query<T>(productForAccount, mapper) {
    /**
     * SELECT * returns the association columns before the product columns, the order
     * productForAccount's mapper reads them in.
     */
    override fun execute(): SqlCursor = driver.executeQuery(null, """
    |SELECT * FROM account_product_association_1_ apa
    |INNER JOIN product_1_ p ON apa.productQid = p.qid
    |WHERE apa.accountQid ${if (accountQid == null) "IS" else "="} ? OR apa.accountRegistrationUuid ${if
        (accountRegistrationUuid != null) "=" else "IS"} ?
    |ORDER BY apa.position
    """.trimMargin(), 2) {
      // Either argument may be null, and that test then becomes IS against the association column.
      bindString(0, accountQid)
      bindString(1, accountRegistrationUuid)
    }

    override fun toString(): String = "Persistence.sq:productForAccount"
  }

  /**
   * Every reservation, used or not, for this user whose unitQid is in the given collection.
   */
  private inner class ReservationByUnitQuery<out T : Any>(
    public val userQid: String?,
    public val unitQid: Collection<String>,
    mapper: (SqlCursor) -> T
  ) : Query<T>(reservationByUnit, mapper) {
    override fun execute(): SqlCursor {
      // One placeholder per unit qid, so the collection size decides both the SQL text and the
      // argument count of unitQid.size + 1.
      val unitQidIndexes = createArguments(count = unitQid.size)
      return driver.executeQuery(null, """
      |SELECT *
      |FROM keycode_reservation_1_
      |WHERE userQid ${if (userQid == null) "IS" else "="} ? AND unitQid IN $unitQidIndexes
      """.trimMargin(), unitQid.size + 1) {
        bindString(0, userQid)
        // Unit qids take slots 1 to unitQid.size, after userQid at slot 0. With three units they
        // use slots 1, 2 and 3, and four arguments are declared. The lambda parameter shadows the
        // property of the same name.
        unitQid.forEachIndexed { index, unitQid ->
          bindString(1 + index, unitQid)
        }
      }
    }

    override fun toString(): String = "Persistence.sq:reservationByUnit"
  }

  /**
   * Accounts of one client, matched by the client's registrationUuid or qid, with the image of the
   * product at association position 0. The inner join leaves out any account without such an
   * association.
   */
  private inner class AccountForClientDetailsQuery<out T : Any>(
    public val registrationUuid: String?,
    public val qid: String?,
    mapper: (SqlCursor) -> T
  ) : Query<T>(accountForClientDetails, mapper) {
    /**
     * Ordered by the account's registrationUuid, then its qid. SQLite sorts NULL registrationUuids
     * before all others.
     */
    override fun execute(): SqlCursor = driver.executeQuery(null, """
    |SELECT
    |    product.imageUrl AS imageUrl,
    |    account.hasBeenUnlocked AS accountHasBeenUnlocked,
    |    account.lastNumber AS accountLastNumber,
    |    account.lastUpdated AS accountLastUpdated,
    |    account.number AS accountNumber,
    |    account.paymentDueWhen AS accountPaymentDueWhen,
    |    account.qid AS accountQid,
    |    account.registrationDate AS accountRegistrationDate,
    |    account.registrationUuid AS accountRegistrationUuid,
    |    account.state AS accountState,
    |    client.body AS clientBody,
    |    client.name AS clientName,
    |    client.primaryPhone AS clientPrimaryPhone,
    |    client.qid AS clientQid,
    |    client.uploadToS3BugFixed AS clientUploadToS3BugFixed
    |FROM account_1_ account
    |INNER JOIN client_1_ client
    |ON account.registrationUuid = client.registrationUuid OR account.clientQid = client.qid
    |INNER JOIN account_product_association_1_ apa
    |ON account.registrationUuid = apa.accountRegistrationUuid OR account.qid = apa.accountQid
    |INNER JOIN product_1_ product ON apa.productQid = product.qid
    |WHERE (client.registrationUuid ${if (registrationUuid == null) "IS" else "="} ? OR client.qid ${if (qid !=
          null) "=" else "IS"} ?) AND apa.position = 0
    |ORDER BY account.registrationUuid, account.qid
    """.trimMargin(), 2) {
      // Bound in placeholder order. A null value is matched with IS against the client column.
      bindString(0, registrationUuid)
      bindString(1, qid)
    }

    /**
     * Names the query by file and label when it is printed.
     */
    override fun toString(): String = "Persistence.sq:accountForClientDetails"
  }
}
