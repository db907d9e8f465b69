/*
 * Runs read-only SQLite queries over group, product, unit, account, client and keycode-reservation
 * tables and returns them as SQLDelight Query objects that callers can execute once or observe.
 * Each query comes as a pair of public methods. The generic one takes a mapper that receives the
 * row's columns as typed values. The overload passes a row class constructor as that mapper. The
 * generic method hands a cursor lambda to a private inner Query subclass. That subclass builds the
 * SQL, binds the arguments in placeholder order, and registers driver listeners on the tables the
 * SQL reads, so observers re-run after those tables change. Nullable arguments switch the SQL
 * between "=" and "IS", and collection arguments expand into placeholder lists, so those
 * statements are rebuilt on every execution; portfolioClient has no arguments and uses the
 * library's Query factory directly.
 */
package za

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * Extends TransacterImpl, so the same driver serves these queries and any transaction run through
 * this object; the inner query classes reach that driver through the enclosing instance.
 */
public class PersistenceQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Reads the 11 columns strictly by position, so the mapper's parameter order must match the
   * SELECT list in GroupChoiceQuery. Columns read with !! (approval flag, testing flag, name, qid,
   * url and metered count) throw NullPointerException on a NULL value when a row is mapped, not
   * when the Query is created. isApprovalIncluded is an upper bound on a group's
   * isApprovalRequired. A null groupQid, conditionQid or productQid turns that filter off.
   */
  public fun <T : Any> groupChoice(
    isApprovalIncluded: Long,
    groupQid: String?,
    conditionQid: String?,
    productQid: String?,
    mapper: (
      groupBillingType: String?,
      isApprovalRequired: Long,
      isTesting: Long,
      groupName: String,
      priceWattHour: Double?,
      groupQid: String,
      qualifyingAction: String?,
      groupUrl: String,
      productNames: String?,
      meteredProductCount: Long,
      type: String?,
    ) -> T,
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
      cursor.getString(8),
      cursor.getLong(9)!!,
      cursor.getString(10)
    )
  }

  /**
   * Passes the lambda arguments straight to the GroupChoice constructor in column order; groupQid_
   * carries an underscore only so it does not shadow the method parameter of the same name.
   */
  public fun groupChoice(
    isApprovalIncluded: Long,
    groupQid: String?,
    conditionQid: String?,
    productQid: String?,
  ): Query<GroupChoice> = groupChoice(isApprovalIncluded, groupQid, conditionQid, productQid) { groupBillingType, isApprovalRequired, isTesting, groupName, priceWattHour, groupQid_, qualifyingAction, groupUrl, productNames, meteredProductCount, type ->
    GroupChoice(
      groupBillingType,
      isApprovalRequired,
      isTesting,
      groupName,
      priceWattHour,
      groupQid_,
      qualifyingAction,
      groupUrl,
      productNames,
      meteredProductCount,
      type
    )
  }

  /**
   * The mapper receives all 28 columns of a group row, indexed 0 to 27 in the order of the SELECT
   * list in GroupByQidQuery, so adding or reordering a column means changing both the index list
   * and this signature. Only name, qid, url, userQid and six Long flags (indexes 3 to 7 and 27)
   * are forced non-null; a NULL in any of them fails the row mapping.
   */
  public fun <T : Any> groupByQid(groupQid: String, mapper: (
    billingType: String?,
    currency: String?,
    initialValue: Double?,
    isAllRegistrationCondition: Long,
    isAllReplacementCondition: Long,
    isApprovalRequired: Long,
    isBackpayRequired: Long,
    isTesting: Long,
    name: String,
    nominalTerm: Double?,
    paymentFrequency: Double?,
    downPaymentDays: Double?,
    numberOfInstallments: Long?,
    priceClockHour: Double?,
    priceUnlock: Double?,
    priceUpfront: Double?,
    priceWattHour: Double?,
    type: String?,
    qid: String,
    qualifyingAction: String?,
    uiInitialPeriod: Long?,
    uiPaymentPeriod: Long?,
    url: String,
    userQid: String,
    valueDivisor: Double?,
    valueMinimum: Double?,
    upgradeType: String?,
    isDirectSale: Long,
  ) -> T): Query<T> = GroupByQidQuery(groupQid) { cursor ->
    mapper(
      cursor.getString(0),
      cursor.getString(1),
      cursor.getDouble(2),
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getString(8)!!,
      cursor.getDouble(9),
      cursor.getDouble(10),
      cursor.getDouble(11),
      cursor.getLong(12),
      cursor.getDouble(13),
      cursor.getDouble(14),
      cursor.getDouble(15),
      cursor.getDouble(16),
      cursor.getString(17),
      cursor.getString(18)!!,
      cursor.getString(19),
      cursor.getLong(20),
      cursor.getLong(21),
      cursor.getString(22)!!,
      cursor.getString(23)!!,
      cursor.getDouble(24),
      cursor.getDouble(25),
      cursor.getString(26),
      cursor.getLong(27)!!
    )
  }

  /**
   * Builds Group_1_ positionally from the 28 columns; the underlying SQL filters on qid alone.
   */
  public fun groupByQid(groupQid: String): Query<Group_1_> = groupByQid(groupQid) { billingType, currency, initialValue, isAllRegistrationCondition, isAllReplacementCondition, isApprovalRequired, isBackpayRequired, isTesting, name, nominalTerm, paymentFrequency, downPaymentDays, numberOfInstallments, priceClockHour, priceUnlock, priceUpfront, priceWattHour, type, qid, qualifyingAction, uiInitialPeriod, uiPaymentPeriod, url, userQid, valueDivisor, valueMinimum, upgradeType, isDirectSale ->
    Group_1_(
      billingType,
      currency,
      initialValue,
      isAllRegistrationCondition,
      isAllReplacementCondition,
      isApprovalRequired,
      isBackpayRequired,
      isTesting,
      name,
      nominalTerm,
      paymentFrequency,
      downPaymentDays,
      numberOfInstallments,
      priceClockHour,
      priceUnlock,
      priceUpfront,
      priceWattHour,
      type,
      qid,
      qualifyingAction,
      uiInitialPeriod,
      uiPaymentPeriod,
      url,
      userQid,
      valueDivisor,
      valueMinimum,
      upgradeType,
      isDirectSale
    )
  }

  /**
   * Yields one row for each pair of product variant and fixed group association, so a product with
   * two variants appears twice. qid, isUpgrade, quantity, isMeteredSmartPhone and variantQid are
   * read with !!.
   */
  public fun <T : Any> productByGroup(groupQid: String, mapper: (
    qid: String,
    imageUrl: String?,
    productName: String?,
    isUpgrade: Long,
    quantity: Long,
    syncProtocolList: String?,
    isMeteredSmartPhone: Long,
    variantName: String?,
    variantQid: String,
    variantType: String?,
  ) -> T): Query<T> = ProductByGroupQuery(groupQid) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      cursor.getString(5),
      cursor.getLong(6)!!,
      cursor.getString(7),
      cursor.getString(8)!!,
      cursor.getString(9)
    )
  }

  /**
   * Builds ProductByGroup from the ten columns in SELECT order.
   */
  public fun productByGroup(groupQid: String): Query<ProductByGroup> = productByGroup(groupQid) { qid, imageUrl, productName, isUpgrade, quantity, syncProtocolList, isMeteredSmartPhone, variantName, variantQid, variantType ->
    ProductByGroup(
      qid,
      imageUrl,
      productName,
      isUpgrade,
      quantity,
      syncProtocolList,
      isMeteredSmartPhone,
      variantName,
      variantQid,
      variantType
    )
  }

  /**
   * Same shape as productByGroup, but over the flexible association. Instead of a quantity, it
   * carries downPaymentAmount, price, count, minimum and maximum. count is the only association
   * column the mapper accepts as null.
   */
  public fun <T : Any> flexibleProductByGroup(groupQid: String, mapper: (
    productQid: String,
    imageUrl: String?,
    productName: String?,
    downPaymentAmount: Double,
    price: Double,
    count: Long?,
    minimum: Long,
    maximum: Long,
    syncProtocolList: String?,
    isMeteredSmartPhone: Long,
    variantName: String?,
    variantQid: String,
    variantType: String?,
  ) -> T): Query<T> = FlexibleProductByGroupQuery(groupQid) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getDouble(3)!!,
      cursor.getDouble(4)!!,
      cursor.getLong(5),
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getString(8),
      cursor.getLong(9)!!,
      cursor.getString(10),
      cursor.getString(11)!!,
      cursor.getString(12)
    )
  }

  /**
   * Builds FlexibleProductByGroup from the thirteen columns in SELECT order.
   */
  public fun flexibleProductByGroup(groupQid: String): Query<FlexibleProductByGroup> =
      flexibleProductByGroup(groupQid) { productQid, imageUrl, productName, downPaymentAmount, price, count, minimum, maximum, syncProtocolList, isMeteredSmartPhone, variantName, variantQid, variantType ->
    FlexibleProductByGroup(
      productQid,
      imageUrl,
      productName,
      downPaymentAmount,
      price,
      count,
      minimum,
      maximum,
      syncProtocolList,
      isMeteredSmartPhone,
      variantName,
      variantQid,
      variantType
    )
  }

  /**
   * Returns the unit condition options that a sales restriction ties to the group, one row per
   * restriction and option pair. isDefault, the option qid and the three restriction columns are
   * forced non-null, while the option's display name, organization and value may be null.
   */
  public fun <T : Any> conditionByGroup(groupQid: String, mapper: (
    displayName: String?,
    isDefault: Long,
    organizationQid: String?,
    qid: String,
    value: String?,
    groupQid: String,
    type: String,
    unitConditionQid: String,
  ) -> T): Query<T> = ConditionByGroupQuery(groupQid) { cursor ->
    mapper(
      cursor.getString(0),
      cursor.getLong(1)!!,
      cursor.getString(2),
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7)!!
    )
  }

  /**
   * Builds ConditionByGroup positionally; groupQid_ avoids shadowing the method parameter.
   */
  public fun conditionByGroup(groupQid: String): Query<ConditionByGroup> = conditionByGroup(groupQid) { displayName, isDefault, organizationQid, qid, value, groupQid_, type, unitConditionQid ->
    ConditionByGroup(
      displayName,
      isDefault,
      organizationQid,
      qid,
      value,
      groupQid_,
      type,
      unitConditionQid
    )
  }

  /**
   * A unit matches if any one of five keys matches: its accountQid, its accountRegistrationUuid,
   * its defaultAccountNumber in numbers, its qid or its signature. Null keys are compared with IS.
   * So passing accountQid = null also matches every unit whose accountQid is NULL, and the same
   * holds for accountRegUuid. Rows are DISTINCT, and each joins the unit to its product variant
   * and product.
   */
  public fun <T : Any> unitProduct(
    accountQid: String?,
    accountRegUuid: String?,
    numbers: Collection<String>,
    qid: String,
    signature: String,
    mapper: (
      accountQid: String?,
      accountRegistrationUuid: String?,
      conditionDisplayName: String?,
      conditionOptionQid: String?,
      conditionValue: String?,
      defaultAccountNumber: String,
      disabledWhen: Long?,
      isUnlocked: Long,
      lastMessageId: Long?,
      latestKeycode: String?,
      maxMessageId: Long?,
      protocol: String?,
      qid: String,
      secretKey: String?,
      serialNumber: String?,
      signature: String,
      imageUrl: String?,
      name: String?,
      productQid: String,
      isMeteredSmartPhone: Long,
      productVariantName: String?,
      productVariantQid: String,
      syncProtocolList: String?,
      type: String?,
    ) -> T,
  ): Query<T> = UnitProductQuery(accountQid, accountRegUuid, numbers, qid, signature) { cursor ->
    mapper(
      cursor.getString(0),
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5)!!,
      cursor.getLong(6),
      cursor.getLong(7)!!,
      cursor.getLong(8),
      cursor.getString(9),
      cursor.getLong(10),
      cursor.getString(11),
      cursor.getString(12)!!,
      cursor.getString(13),
      cursor.getString(14),
      cursor.getString(15)!!,
      cursor.getString(16),
      cursor.getString(17),
      cursor.getString(18)!!,
      cursor.getLong(19)!!,
      cursor.getString(20),
      cursor.getString(21)!!,
      cursor.getString(22),
      cursor.getString(23)
    )
  }

  /**
   * Builds UnitProduct from the 24 columns; the trailing underscores keep the lambda names apart
   * from the method parameters accountQid, qid and signature.
   */
  public fun unitProduct(
    accountQid: String?,
    accountRegUuid: String?,
    numbers: Collection<String>,
    qid: String,
    signature: String,
  ): Query<UnitProduct> = unitProduct(accountQid, accountRegUuid, numbers, qid, signature) { accountQid_, accountRegistrationUuid, conditionDisplayName, conditionOptionQid, conditionValue, defaultAccountNumber, disabledWhen, isUnlocked, lastMessageId, latestKeycode, maxMessageId, protocol, qid_, secretKey, serialNumber, signature_, imageUrl, name, productQid, isMeteredSmartPhone, productVariantName, productVariantQid, syncProtocolList, type ->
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
  }

  /**
   * Lists the accounts that have a unit and are associated with userQid, together with client,
   * product and unit fields. isAsyncJobPresent comes from getBoolean on the COUNT(...) > 0
   * expression, so it is true once at least one job row shares the account's key.
   */
  public fun <T : Any> accountElement(userQid: String?, mapper: (
    accountBillingType: String,
    accountCurrency: String,
    accountDisableWhen: Long?,
    accountNumber: Long,
    accountPaymentDueWhen: Long?,
    accountQid: String?,
    accountRegistrationDate: Long?,
    accountRegistrationUuid: String?,
    accountState: String,
    accountTotalPaid: Double,
    accountUnlockPrice: Double?,
    clientName: String?,
    clientPrimaryPhone: String?,
    productName: String?,
    unitNumber: String,
    serialNumber: String?,
    isAsyncJobPresent: Boolean,
  ) -> T): Query<T> = AccountElementQuery(userQid) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2),
      cursor.getLong(3)!!,
      cursor.getLong(4),
      cursor.getString(5),
      cursor.getLong(6),
      cursor.getString(7),
      cursor.getString(8)!!,
      cursor.getDouble(9)!!,
      cursor.getDouble(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getString(14)!!,
      cursor.getString(15),
      cursor.getBoolean(16)!!
    )
  }

  /**
   * Builds AccountElement from the 17 columns in SELECT order.
   */
  public fun accountElement(userQid: String?): Query<AccountElement> = accountElement(userQid) { accountBillingType, accountCurrency, accountDisableWhen, accountNumber, accountPaymentDueWhen, accountQid, accountRegistrationDate, accountRegistrationUuid, accountState, accountTotalPaid, accountUnlockPrice, clientName, clientPrimaryPhone, productName, unitNumber, serialNumber, isAsyncJobPresent ->
    AccountElement(
      accountBillingType,
      accountCurrency,
      accountDisableWhen,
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
  }

  /**
   * With no arguments the SQL is fixed, so the library Query factory gets a stable identifier, the
   * three table names to watch, and the source and label names. Every account is joined to its
   * client, plus the unit default account number when there is one. The LEFT JOIN keeps accounts
   * without a unit, giving a null unitNumber. An account matched by several units yields one row
   * per unit. Only accountHasBeenUnlocked and accountState are forced non-null.
   */
  public fun <T : Any> portfolioClient(mapper: (
    accountHasBeenUnlocked: Long,
    accountLastNumber: String?,
    accountNumber: Long?,
    accountPaymentDueWhen: Long?,
    accountQid: String?,
    accountRegistrationUuid: String?,
    accountState: String,
    clientName: String?,
    clientPrimaryPhone: String?,
    clientQid: String?,
    unitNumber: String?,
  ) -> T): Query<T> = Query(839749785, arrayOf("account_1_",
      "client_1_", "unit_1_"), driver, "Persistence.sq", "portfolioClient", """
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
  |ORDER BY client.name ASC, client.qid ASC, account.registrationUuid ASC, account.qid ASC, account.registrationDate DESC
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1),
      cursor.getLong(2),
      cursor.getLong(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6)!!,
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9),
      cursor.getString(10)
    )
  }

  /**
   * Builds PortfolioClient from the eleven columns in SELECT order.
   */
  public fun portfolioClient(): Query<PortfolioClient> = portfolioClient { accountHasBeenUnlocked,
      accountLastNumber, accountNumber, accountPaymentDueWhen, accountQid, accountRegistrationUuid,
      accountState, clientName, clientPrimaryPhone, clientQid, unitNumber ->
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
   * Keeps only accounts whose number is set, reached through association rows marked primary;
   * accountState and unitNumber are read with !!.
   */
  public fun <T : Any> salesElement(userQid: String?, mapper: (
    accountPaymentDueWhen: Long?,
    accountQid: String?,
    accountRegistrationDate: Long?,
    accountRegistrationUuid: String?,
    accountState: String,
    productImage: String?,
    productName: String?,
    unitNumber: String,
  ) -> T): Query<T> = SalesElementQuery(userQid) { cursor ->
    mapper(
      cursor.getLong(0),
      cursor.getString(1),
      cursor.getLong(2),
      cursor.getString(3),
      cursor.getString(4)!!,
      cursor.getString(5),
      cursor.getString(6),
      cursor.getString(7)!!
    )
  }

  /**
   * Builds SalesElement from the eight columns in SELECT order.
   */
  public fun salesElement(userQid: String?): Query<SalesElement> = salesElement(userQid) { accountPaymentDueWhen, accountQid, accountRegistrationDate, accountRegistrationUuid, accountState, productImage, productName, unitNumber ->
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
  }

  /**
   * Yields at most one row: the unused reservation with the lowest messageId for this user and
   * unit. There is no row when every matching reservation is used or none exists.
   */
  public fun <T : Any> nextReservation(
    userQid: String?,
    unitQid: String,
    mapper: (
      isUsed: Boolean,
      messageId: Long,
      qid: String,
      unitQid: String,
      userQid: String?,
    ) -> T,
  ): Query<T> = NextReservationQuery(userQid, unitQid) { cursor ->
    mapper(
      cursor.getBoolean(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)
    )
  }

  /**
   * Builds Keycode_reservation_1_ from the five columns; the underscored names avoid shadowing
   * unitQid and userQid.
   */
  public fun nextReservation(userQid: String?, unitQid: String):
      Query<Keycode_reservation_1_> = nextReservation(userQid, unitQid) { isUsed, messageId, qid,
      unitQid_, userQid_ ->
    Keycode_reservation_1_(
      isUsed,
      messageId,
      qid,
      unitQid_,
      userQid_
    )
  }

  /**
   * Lists products associated with an account matched by either key, in association position
   * order; position, productQid, source and the product qid are read with !!.
   */
  public fun <T : Any> productForAccount(
    accountQid: String?,
    accountRegistrationUuid: String?,
    mapper: (
      accountQid: String?,
      accountRegistrationUuid: String?,
      position: Long,
      productQid: String,
      source: String,
      imageUrl: String?,
      name: String?,
      qid: String,
    ) -> T,
  ): Query<T> = ProductForAccountQuery(accountQid, accountRegistrationUuid) { cursor ->
    mapper(
      cursor.getString(0),
      cursor.getString(1),
      cursor.getLong(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5),
      cursor.getString(6),
      cursor.getString(7)!!
    )
  }

  /**
   * Builds ProductForAccount positionally; the underscored names keep the lambda apart from the
   * two method parameters.
   */
  public fun productForAccount(accountQid: String?, accountRegistrationUuid: String?):
      Query<ProductForAccount> = productForAccount(accountQid, accountRegistrationUuid) {
      accountQid_, accountRegistrationUuid_, position, productQid, source, imageUrl, name, qid ->
    ProductForAccount(
      accountQid_,
      accountRegistrationUuid_,
      position,
      productQid,
      source,
      imageUrl,
      name,
      qid
    )
  }

  /**
   * Returns every reservation, used or not, for the user across the given units. Unlike
   * nextReservation, it has no isUsed filter, no ORDER BY and no limit.
   */
  public fun <T : Any> reservationByUnit(
    userQid: String?,
    unitQid: Collection<String>,
    mapper: (
      isUsed: Boolean,
      messageId: Long,
      qid: String,
      unitQid: String,
      userQid: String?,
    ) -> T,
  ): Query<T> = ReservationByUnitQuery(userQid, unitQid) { cursor ->
    mapper(
      cursor.getBoolean(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)
    )
  }

  /**
   * Builds Keycode_reservation_1_ from the five columns, as nextReservation does.
   */
  public fun reservationByUnit(userQid: String?, unitQid: Collection<String>):
      Query<Keycode_reservation_1_> = reservationByUnit(userQid, unitQid) { isUsed, messageId, qid,
      unitQid_, userQid_ ->
    Keycode_reservation_1_(
      isUsed,
      messageId,
      qid,
      unitQid_,
      userQid_
    )
  }

  /**
   * Returns the accounts of one client, found by either client key, each paired with the image of
   * its product at association position 0. accountHasBeenUnlocked and accountState are the only
   * columns read with !!.
   */
  public fun <T : Any> accountForClientDetails(
    registrationUuid: String?,
    qid: String?,
    mapper: (
      imageUrl: String?,
      accountHasBeenUnlocked: Long,
      accountLastNumber: String?,
      accountLastUpdated: Long?,
      accountNumber: Long?,
      accountPaymentDueWhen: Long?,
      accountQid: String?,
      accountRegistrationDate: Long?,
      accountRegistrationUuid: String?,
      accountState: String,
      clientBody: String?,
      clientName: String?,
      clientPrimaryPhone: String?,
      clientQid: String?,
      clientUploadToS3BugFixed: Long?,
    ) -> T,
  ): Query<T> = AccountForClientDetailsQuery(registrationUuid, qid) { cursor ->
    mapper(
      cursor.getString(0),
      cursor.getLong(1)!!,
      cursor.getString(2),
      cursor.getLong(3),
      cursor.getLong(4),
      cursor.getLong(5),
      cursor.getString(6),
      cursor.getLong(7),
      cursor.getString(8),
      cursor.getString(9)!!,
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getLong(14)
    )
  }

  /**
   * Builds AccountForClientDetails from the fifteen columns in SELECT order.
   */
  public fun accountForClientDetails(registrationUuid: String?, qid: String?):
      Query<AccountForClientDetails> = accountForClientDetails(registrationUuid, qid) { imageUrl,
      accountHasBeenUnlocked, accountLastNumber, accountLastUpdated, accountNumber,
      accountPaymentDueWhen, accountQid, accountRegistrationDate, accountRegistrationUuid,
      accountState, clientBody, clientName, clientPrimaryPhone, clientQid, clientUploadToS3BugFixed
      ->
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
  }

  /**
   * Holds the four filter arguments so execute can rebuild the SQL and rebind them each time the
   * query runs or re-runs after a table change.
   */
  private inner class GroupChoiceQuery<out T : Any>(
    private val isApprovalIncluded: Long,
    private val groupQid: String?,
    private val conditionQid: String?,
    private val productQid: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registers on all six tables the SQL reads, including those used only in subqueries, so a
     * change to associations, variants or sales restrictions also refreshes observers.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("group_1_", "product_1_", "product_variant_1_",
          "group_product_association_1_", "group_flexible_product_association_1_",
          "sales_restriction_1_", listener = listener)
    }

    /**
     * Must name the same tables as addListener, or a listener would stay registered on a table
     * after removal.
     */
    override fun removeListener(listener: Listener) {
      driver.removeListener("group_1_", "product_1_", "product_variant_1_",
          "group_product_association_1_", "group_flexible_product_association_1_",
          "sales_restriction_1_", listener = listener)
    }

    /**
     * Outer rows are groups whose qid appears in the UNION of two filtered subqueries, one over
     * fixed and one over flexible product associations, ordered by name. productNames joins
     * name#quantity for non-upgrade products of both kinds, with flexible ones counted as 1. So 2
     * lamps plus a flexible radio give something like "Lamp#2,Radio#1". meteredProductCount counts
     * distinct fixed-association products that meet a variant row. The identifier is null because
     * the text differs with each null or non-null combination of the three filters, so no cached
     * statement is reused.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(
      identifier = null,
      sql = """
          |SELECT
          |       g.billingType AS groupBillingType,
          |        g.isApprovalRequired AS groupIsApproval,
          |        g.isTesting AS groupIsTest,
          |        g.name AS groupName,
          |        g.priceWattHour AS groupPriceWattHour,
          |        g.qid AS groupQid,
          |        g.qualifyingAction AS groupQualifyingAction,
          |        g.url AS groupUrl,
          |       (
          |            SELECT GROUP_CONCAT(p1.name || "#" || merged.quantity)
          |            FROM (
          |                SELECT gpa.position AS position, g1.name AS groupName, gpa.productQid AS productQid, g1.qid AS groupQid, gpa.isUpgrade AS isUpgrade, IFNULL(gpa.quantity, 1) AS quantity
          |                FROM group_1_ g1
          |                LEFT JOIN group_product_association_1_ gpa ON g1.qid = gpa.groupQid
          |                UNION
          |                SELECT gpa.position AS position, g1.name AS groupName, gpa.productQid AS productQid, g1.qid AS groupQid, gpa.isUpgrade AS isUpgrade, "1"
          |                FROM group_1_ g1
          |                LEFT JOIN group_flexible_product_association_1_ gpa ON g1.qid = gpa.groupQid
          |            ) AS merged
          |            LEFT JOIN product_1_ p1 ON productQid = p1.qid
          |            WHERE groupQid = g.qid AND isUpgrade = 0
          |            ORDER BY position
          |       ) productNames,
          |       (
          |           SELECT COUNT(DISTINCT p1.qid)
          |           FROM group_1_ g2
          |           LEFT JOIN group_product_association_1_ gpa ON g.qid = gpa.groupQid
          |           LEFT JOIN group_flexible_product_association_1_ gfpa ON g.qid = gfpa.groupQid
          |           LEFT JOIN product_1_ p1 ON gpa.productQid = p1.qid
          |           LEFT JOIN product_1_ p2 ON gfpa.productQid = p2.qid
          |           INNER JOIN product_variant_1_ pv ON p1.qid = pv.productQid OR p2.qid = pv.productQid
          |           WHERE g2.qid = g.qid
          |       ) meteredProductCount,
          |       g.type AS type
          |    FROM group_1_ g
          |    WHERE g.qid IN (
          |        SELECT DISTINCT g3.qid
          |        FROM group_1_ g3
          |        LEFT JOIN group_product_association_1_ gpa2 ON gpa2.groupQid = g3.qid
          |        LEFT JOIN sales_restriction_1_ sr ON sr.groupQid = g3.qid
          |        WHERE g3.isApprovalRequired <= ?
          |        AND (gpa2.isUpgrade = 0 OR gpa2.isUpgrade IS NULL)
          |        AND (? IS NULL OR g3.qid ${ if (groupQid == null) "IS" else "=" } ?)
          |        AND (? IS NULL OR sr.unitConditionQid ${ if (conditionQid == null) "IS" else "=" } ? OR g3.isAllRegistrationCondition = 1)
          |        AND (? IS NULL OR gpa2.productQid ${ if (productQid == null) "IS" else "=" } ?)
          |        UNION
          |        SELECT DISTINCT g3.qid
          |        FROM group_1_ g3
          |        LEFT JOIN group_flexible_product_association_1_ gfpa2 ON gfpa2.groupQid = g3.qid
          |        LEFT JOIN sales_restriction_1_ sr ON sr.groupQid = g3.qid
          |        WHERE g3.isApprovalRequired <= ?
          |        AND (gfpa2.isUpgrade = 0 OR gfpa2.isUpgrade IS NULL)
          |        AND (? IS NULL OR g3.qid ${ if (groupQid == null) "IS" else "=" } ?)
          |        AND (? IS NULL OR sr.unitConditionQid ${ if (conditionQid == null) "IS" else "=" } ? OR g3.isAllRegistrationCondition = 1)
          |        AND (? IS NULL OR gfpa2.productQid ${ if (productQid == null) "IS" else "=" } ?)
          |    )
          |
          |ORDER BY groupName
          """.trimMargin(),
      mapper = mapper,
      parameters = 14
    ) {
      // Placeholders 0 to 6 belong to the first UNION branch and 7 to 13 to the second, in the
      // same order, hence 14 parameters. isApprovalIncluded caps g3.isApprovalRequired: with 0,
      // only groups with flag 0 pass; with 1, groups with flag 0 or 1 pass.
      bindLong(0, isApprovalIncluded)
      // Each nullable filter is bound twice, first for the "? IS NULL" switch and then for the
      // comparison. With groupQid null the switch is true and every group passes. With groupQid
      // "g7" the switch is false and only g3.qid = "g7" passes.
      bindString(1, groupQid)
      // This second binding feeds the = or IS comparison that was chosen when the SQL text was
      // built.
      bindString(2, groupQid)
      // The condition test also passes groups with isAllRegistrationCondition = 1, so such a group
      // stays even when conditionQid names a condition it has no restriction for.
      bindString(3, conditionQid)
      bindString(4, conditionQid)
      // In this branch the product filter compares against the fixed association (gpa2); the
      // second branch compares against the flexible one (gfpa2).
      bindString(5, productQid)
      bindString(6, productQid)
      // Start of the second branch: the same seven values again, in the same order, for the
      // flexible-association subquery.
      bindLong(7, isApprovalIncluded)
      bindString(8, groupQid)
      bindString(9, groupQid)
      bindString(10, conditionQid)
      bindString(11, conditionQid)
      bindString(12, productQid)
      bindString(13, productQid)
    }

    /**
     * Label made of the source name and the query name, the same pair portfolioClient hands to the
     * Query factory.
     */
    override fun toString(): String = "Persistence.sq:groupChoice"
  }

  /**
   * Watches only group_1_, the one table its SQL reads.
   */
  private inner class GroupByQidQuery<out T : Any>(
    private val groupQid: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("group_1_", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("group_1_", listener = listener)
    }

    /**
     * The SQL text never varies, so a constant identifier lets the driver keep one prepared
     * statement for every run.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(
      identifier = -1872427760,
      sql = """
          |SELECT group_1_.billingType, group_1_.currency, group_1_.initialValue, group_1_.isAllRegistrationCondition, group_1_.isAllReplacementCondition, group_1_.isApprovalRequired, group_1_.isBackpayRequired, group_1_.isTesting, group_1_.name, group_1_.nominalTerm, group_1_.paymentFrequency, group_1_.downPaymentDays, group_1_.numberOfInstallments, group_1_.priceClockHour, group_1_.priceUnlock, group_1_.priceUpfront, group_1_.priceWattHour, group_1_.type, group_1_.qid, group_1_.qualifyingAction, group_1_.uiInitialPeriod, group_1_.uiPaymentPeriod, group_1_.url, group_1_.userQid, group_1_.valueDivisor, group_1_.valueMinimum, group_1_.upgradeType, group_1_.isDirectSale FROM group_1_ WHERE qid = ?
          """.trimMargin(),
      mapper = mapper,
      parameters = 1
    ) {
      // groupQid is non-null, so the SQL uses plain = with no IS switch.
      bindString(0, groupQid)
    }

    override fun toString(): String = "Persistence.sq:groupByQid"
  }

  /**
   * Listens on the three tables it joins; group_1_ itself is not read, so a change to a group row
   * does not refresh this query.
   */
  private inner class ProductByGroupQuery<out T : Any>(
    private val groupQid: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("product_1_", "product_variant_1_", "group_product_association_1_",
          listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("product_1_", "product_variant_1_", "group_product_association_1_",
          listener = listener)
    }

    /**
     * Both joins are INNER, so a product without a variant or without an association to the group
     * yields no row; ORDER BY gpa.position keeps association order, and the fixed text allows a
     * constant identifier.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(
      identifier = 102810195,
      sql = """
          |SELECT
          |    p.qid AS qid,
          |    p.imageUrl AS imageUrl,
          |    p.name AS productName,
          |    gpa.isUpgrade AS isUpgrade,
          |    gpa.quantity AS quantity,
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
          """.trimMargin(),
      mapper = mapper,
      parameters = 1
    ) {
      // Single placeholder, bound to the non-null group key.
      bindString(0, groupQid)
    }

    override fun toString(): String = "Persistence.sq:productByGroup"
  }

  /**
   * Mirrors ProductByGroupQuery but watches the flexible association table instead of the fixed
   * one.
   */
  private inner class FlexibleProductByGroupQuery<out T : Any>(
    private val groupQid: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("product_1_", "product_variant_1_", "group_flexible_product_association_1_",
          listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("product_1_", "product_variant_1_", "group_flexible_product_association_1_",
          listener = listener)
    }

    /**
     * down_payment_amount is aliased to downPaymentAmount, but the mapper reads it by index 3, so
     * the alias does not affect mapping; moving the column would.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(
      identifier = 1755556094,
      sql = """
          |SELECT
          |    p.qid AS productQid,
          |    p.imageUrl AS imageUrl,
          |    p.name AS productName,
          |    gpa.down_payment_amount AS downPaymentAmount,
          |    gpa.price AS price,
          |    gpa.count AS count,
          |    gpa.minimum AS minimum,
          |    gpa.maximum AS maximum,
          |    pv.syncProtocolList AS syncProtocolList,
          |    pv.isMeteredSmartPhone AS isMeteredSmartPhone,
          |    pv.name AS variantName,
          |    pv.qid AS variantQid,
          |    pv.type AS variantType
          |FROM product_1_ p
          |INNER JOIN product_variant_1_ pv ON pv.productQid = p.qid
          |INNER JOIN group_flexible_product_association_1_ gpa ON gpa.productQid = p.qid
          |WHERE gpa.groupQid = ?
          |ORDER BY gpa.position
          """.trimMargin(),
      mapper = mapper,
      parameters = 1
    ) {
      bindString(0, groupQid)
    }

    override fun toString(): String = "Persistence.sq:flexibleProductByGroup"
  }

  /**
   * Watches the two tables it joins; a change to the group row alone does not refresh it.
   */
  private inner class ConditionByGroupQuery<out T : Any>(
    private val groupQid: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("unit_condition_option_1_", "sales_restriction_1_", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("unit_condition_option_1_", "sales_restriction_1_", listener = listener)
    }

    /**
     * There is no ORDER BY, so row order follows SQLite's plan, and an option referenced by two
     * restrictions of the same group appears twice.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(
      identifier = 1064159783,
      sql = """
          |SELECT
          |uco.displayName,
          |uco.isDefault,
          |uco.organizationQid, uco.qid,
          |uco.value,
          |sr.groupQid,
          |sr.type,
          |sr.unitConditionQid
          |FROM unit_condition_option_1_ uco
          |INNER JOIN sales_restriction_1_ sr ON sr.unitConditionQid = uco.qid
          |WHERE sr.groupQid = ?
          """.trimMargin(),
      mapper = mapper,
      parameters = 1
    ) {
      bindString(0, groupQid)
    }

    override fun toString(): String = "Persistence.sq:conditionByGroup"
  }

  /**
   * Keeps numbers as given; its size decides both the placeholder list and the parameter count on
   * each execution.
   */
  private inner class UnitProductQuery<out T : Any>(
    private val accountQid: String?,
    private val accountRegUuid: String?,
    private val numbers: Collection<String>,
    private val qid: String,
    private val signature: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Watches unit, product variant and product, the three tables joined.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("unit_1_", "product_variant_1_", "product_1_", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("unit_1_", "product_variant_1_", "product_1_", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> {
      // Builds one placeholder per element for the IN list, so three numbers give a parenthesised
      // list of three placeholders. Because the text depends on that size and on the two null
      // checks, the identifier is null and the SQL is rebuilt every run.
      val numbersIndexes = createArguments(count = numbers.size)
      // The fixed placeholders are accountQid, accountRegUuid, qid and signature, hence 4 plus the
      // number of numbers.
      return driver.executeQuery(
      identifier = null,
      sql = """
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
          |WHERE u.accountQid ${ if (accountQid == null) "IS" else "=" } ? OR u.accountRegistrationUuid ${ if (accountRegUuid == null) "IS" else "=" } ?
          |OR u.defaultAccountNumber IN $numbersIndexes OR u.qid = ? OR u.signature = ?
          """.trimMargin(),
      mapper = mapper,
      parameters = 4 + numbers.size
    ) {
      // Binding order must follow placeholder order in the text: the two account keys, then the
      // numbers, then qid and signature.
      bindString(0, accountQid)
      bindString(1, accountRegUuid)
      // The offset starts after the two account keys. With two numbers, they go to 2 and 3, qid to
      // 4 and signature to 5: six in total, matching 4 + 2.
      var parameterOffset__ = 2
      numbers.forEach {
        bindString(parameterOffset__++, it)
      }
      bindString(parameterOffset__++, qid)
      // The offset is not incremented here because no placeholder follows signature.
      bindString(parameterOffset__, signature)
    }
    }

    override fun toString(): String = "Persistence.sq:unitProduct"
  }

  /**
   * Watches six tables, including job_4_, so adding or removing a job changes isAsyncJobPresent
   * for observers.
   */
  private inner class AccountElementQuery<out T : Any>(
    private val userQid: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("unit_1_", "product_1_", "account_1_", "client_1_",
          "user_account_association_1_", "job_4_", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("unit_1_", "product_1_", "account_1_", "client_1_",
          "user_account_association_1_", "job_4_", listener = listener)
    }

    /**
     * The OR joins can match the same rows more than once, and the LEFT JOIN adds one row per
     * matching job. GROUP BY folds these back into one row per account, client, product and unit
     * combination, while COUNT counts the jobs. The job key is registrationUuid when set,
     * otherwise qid. UNLOCKED accounts sort first by latestPaymentWhen descending; the rest score
     * 0. Ties sort by distance from now, with paymentDueWhen divided by 1000 to compare with
     * seconds: at 1000000 s, a due value of 1003600000 gives 3600.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(
      identifier = null,
      sql = """
          |SELECT
          |    account.billingType AS accountBillingType,
          |    account.currency AS accountCurrency,
          |    account.disableWhen AS accountDisableWhen,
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
          |WHERE account.number IS NOT NULL AND user_account_association.userQid ${ if (userQid == null) "IS" else "=" } ?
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
          """.trimMargin(),
      mapper = mapper,
      parameters = 1
    ) {
      // A null userQid binds into "IS ?" and matches associations whose userQid is NULL; the
      // account.number IS NOT NULL test in the same WHERE matches the !! read of column 3.
      bindString(0, userQid)
    }

    override fun toString(): String = "Persistence.sq:accountElement"
  }

  /**
   * Watches the four tables it joins; unlike AccountElementQuery it reads no client or job table.
   */
  private inner class SalesElementQuery<out T : Any>(
    private val userQid: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("unit_1_", "product_1_", "account_1_", "user_account_association_1_",
          listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("unit_1_", "product_1_", "account_1_", "user_account_association_1_",
          listener = listener)
    }

    /**
     * The two key matches in the second join condition are grouped, so isPrimary = 1 applies to
     * both the accountQid branch and the registrationUuid branch. There is no ORDER BY, so row
     * order is not fixed.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(
      identifier = null,
      sql = """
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
          |WHERE account.number IS NOT NULL AND user_account_association.userQid ${ if (userQid == null) "IS" else "=" } ?
          """.trimMargin(),
      mapper = mapper,
      parameters = 1
    ) {
      // A null userQid selects primary associations whose userQid is NULL.
      bindString(0, userQid)
    }

    override fun toString(): String = "Persistence.sq:salesElement"
  }

  /**
   * Keeps both keys for rebinding; only userQid can be null, so only its comparison switches
   * between = and IS.
   */
  private inner class NextReservationQuery<out T : Any>(
    private val userQid: String?,
    private val unitQid: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("keycode_reservation_1_", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("keycode_reservation_1_", listener = listener)
    }

    /**
     * The identifier is null because the userQid comparison changes the text. isUsed = 0 drops
     * consumed reservations, and ORDER BY messageId with LIMIT 1 picks the lowest. Reservations 5,
     * 3 and 9, with 3 already used, yield 5.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(
      identifier = null,
      sql = """
          |SELECT keycode_reservation_1_.isUsed, keycode_reservation_1_.messageId, keycode_reservation_1_.qid, keycode_reservation_1_.unitQid, keycode_reservation_1_.userQid
          |FROM keycode_reservation_1_
          |WHERE userQid ${ if (userQid == null) "IS" else "=" } ? AND unitQid = ? AND isUsed = 0
          |ORDER BY messageId
          |LIMIT 1
          """.trimMargin(),
      mapper = mapper,
      parameters = 2
    ) {
      // Bound in placeholder order: the user key first, then the unit key.
      bindString(0, userQid)
      bindString(1, unitQid)
    }

    override fun toString(): String = "Persistence.sq:nextReservation"
  }

  /**
   * Holds two nullable keys, each of which switches its own comparison between = and IS.
   */
  private inner class ProductForAccountQuery<out T : Any>(
    private val accountQid: String?,
    private val accountRegistrationUuid: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("account_product_association_1_", "product_1_", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("account_product_association_1_", "product_1_", listener = listener)
    }

    /**
     * With accountQid null and accountRegistrationUuid "r1", the WHERE becomes apa.accountQid IS
     * NULL OR apa.accountRegistrationUuid = "r1". So associations that lack an accountQid also
     * match.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(
      identifier = null,
      sql = """
          |SELECT
          |apa.accountQid,
          |apa.accountRegistrationUuid,
          |apa.position, apa.productQid,
          |apa.source,
          |p.imageUrl,
          |p.name,
          |p.qid
          |FROM account_product_association_1_ apa
          |INNER JOIN product_1_ p ON apa.productQid = p.qid
          |WHERE apa.accountQid ${ if (accountQid == null) "IS" else "=" } ? OR apa.accountRegistrationUuid ${ if (accountRegistrationUuid == null) "IS" else "=" } ?
          |ORDER BY apa.position
          """.trimMargin(),
      mapper = mapper,
      parameters = 2
    ) {
      // The first binding fills the accountQid comparison, the second the registration key
      // comparison, following their order in the WHERE.
      bindString(0, accountQid)
      bindString(1, accountRegistrationUuid)
    }

    override fun toString(): String = "Persistence.sq:productForAccount"
  }

  /**
   * Here unitQid is a collection; its size sets the IN list and the parameter count.
   */
  private inner class ReservationByUnitQuery<out T : Any>(
    private val userQid: String?,
    private val unitQid: Collection<String>,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("keycode_reservation_1_", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("keycode_reservation_1_", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> {
      // One placeholder per unit qid; an empty collection binds no unit values and leaves the
      // parameter count at 1.
      val unitQidIndexes = createArguments(count = unitQid.size)
      return driver.executeQuery(
      identifier = null,
      sql = """
          |SELECT keycode_reservation_1_.isUsed, keycode_reservation_1_.messageId, keycode_reservation_1_.qid, keycode_reservation_1_.unitQid, keycode_reservation_1_.userQid
          |FROM keycode_reservation_1_
          |WHERE userQid ${ if (userQid == null) "IS" else "=" } ? AND unitQid IN $unitQidIndexes
          """.trimMargin(),
      mapper = mapper,
      parameters = 1 + unitQid.size
    ) {
      // The offset starts at 0 with userQid, so unit qids occupy 1 to n: three units give indexes
      // 1, 2 and 3, four parameters in total.
      var parameterOffset__ = 0
      bindString(parameterOffset__++, userQid)
      unitQid.forEach {
        bindString(parameterOffset__++, it)
      }
    }
    }

    override fun toString(): String = "Persistence.sq:reservationByUnit"
  }

  /**
   * Watches the four tables it joins, so a change to the position-0 product's image also refreshes
   * observers.
   */
  private inner class AccountForClientDetailsQuery<out T : Any>(
    private val registrationUuid: String?,
    private val qid: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("account_1_", "client_1_", "account_product_association_1_", "product_1_",
          listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("account_1_", "client_1_", "account_product_association_1_", "product_1_",
          listener = listener)
    }

    /**
     * Only associations at position 0 are kept, so each account carries the image of its
     * position-0 product. Rows are ordered by registrationUuid, then qid. The identifier is null
     * because both client-key comparisons can switch to IS.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(
      identifier = null,
      sql = """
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
          |WHERE (client.registrationUuid ${ if (registrationUuid == null) "IS" else "=" } ? OR client.qid ${ if (qid == null) "IS" else "=" } ?) AND apa.position = 0
          |ORDER BY account.registrationUuid, account.qid
          """.trimMargin(),
      mapper = mapper,
      parameters = 2
    ) {
      // With both arguments null, the WHERE tests IS NULL on each client key and matches clients
      // that lack either key.
      bindString(0, registrationUuid)
      bindString(1, qid)
    }

    /**
     * Label naming the source and this query, as the other query classes do.
     */
    override fun toString(): String = "Persistence.sq:accountForClientDetails"
  }
}
