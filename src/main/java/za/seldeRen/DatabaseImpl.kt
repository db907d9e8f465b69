/*
 * Builds and upgrades a local SQLite store and hands out one queries object per table group, all
 * bound to a single SqlDriver. Each queries object gets that driver plus this instance as its
 * transacter, so statements and transactions from any of them reach the same database. The nested
 * Schema does the structural work: create lays down every table in its current shape on an empty
 * database, and migrate takes a stored version and a target version and replays only the steps
 * between them, in ascending order. Most steps rebuild a table by dropping and recreating it,
 * which clears its rows; ALTER TABLE steps keep rows, and two steps copy rows.
 */
package za.seldeRen

import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import za.Database

/**
 * The driver is passed to TransacterImpl and to every queries object, so work issued through any
 * of them goes to one database. Properties are initialized in declaration order while the
 * constructor runs. Each queries object therefore receives this instance before the properties
 * declared after it have been assigned.
 */
internal class DatabaseImpl(
  driver: SqlDriver
) : TransacterImpl(driver), Database {
  /**
   * Every property follows the same eager pattern: one queries object is built when the database
   * is constructed and is reused for the life of this instance. Each is given this instance and
   * the constructor's driver, and nothing else. Adding a table group means adding one more
   * property of this form. It also means updating Schema, because the queries objects expect the
   * tables that create or migrate produce.
   */
  public override val accountProductAssociation_1_Queries: AccountProductAssociation_1_QueriesImpl =
      AccountProductAssociation_1_QueriesImpl(this, driver)

  public override val account_1_Queries: Account_1_QueriesImpl = Account_1_QueriesImpl(this, driver)

  public override val agent_1_Queries: Agent_1_QueriesImpl = Agent_1_QueriesImpl(this, driver)

  public override val balance_1_Queries: Balance_1_QueriesImpl = Balance_1_QueriesImpl(this, driver)

  public override val cachedFile_1_Queries: CachedFile_1_QueriesImpl =
      CachedFile_1_QueriesImpl(this, driver)

  public override val client_1_Queries: Client_1_QueriesImpl = Client_1_QueriesImpl(this, driver)

  public override val groupProductAssociation_1_Queries:
      GroupProductAssociation_1_QueriesImpl = GroupProductAssociation_1_QueriesImpl(this, driver)

  public override val group_1_Queries: Group_1_QueriesImpl = Group_1_QueriesImpl(this, driver)

  public override val job_4_Queries: Job_4_QueriesImpl = Job_4_QueriesImpl(this, driver)

  public override val keycodeReservation_1_Queries: KeycodeReservation_1_QueriesImpl =
      KeycodeReservation_1_QueriesImpl(this, driver)

  public override val note_1_Queries: Note_1_QueriesImpl = Note_1_QueriesImpl(this, driver)

  public override val organization_2_Queries: Organization_2_QueriesImpl =
      Organization_2_QueriesImpl(this, driver)

  public override val persistenceQueries: PersistenceQueriesImpl =
      PersistenceQueriesImpl(this, driver)

  public override val productVariant_1_Queries: ProductVariant_1_QueriesImpl =
      ProductVariant_1_QueriesImpl(this, driver)

  public override val product_1_Queries: Product_1_QueriesImpl = Product_1_QueriesImpl(this, driver)

  public override val prospect_1_Queries: Prospect_1_QueriesImpl =
      Prospect_1_QueriesImpl(this, driver)

  public override val recentAgent_1_Queries: RecentAgent_1_QueriesImpl =
      RecentAgent_1_QueriesImpl(this, driver)

  public override val registrationInputGroupAssociation_1_Queries:
      RegistrationInputGroupAssociation_1_QueriesImpl =
      RegistrationInputGroupAssociation_1_QueriesImpl(this, driver)

  public override val registrationInput_1_Queries: RegistrationInput_1_QueriesImpl =
      RegistrationInput_1_QueriesImpl(this, driver)

  public override val salesRestriction_1_Queries: SalesRestriction_1_QueriesImpl =
      SalesRestriction_1_QueriesImpl(this, driver)

  public override val stockUnitStatus_1_Queries: StockUnitStatus_1_QueriesImpl =
      StockUnitStatus_1_QueriesImpl(this, driver)

  public override val taskUpdate_1_Queries: TaskUpdate_1_QueriesImpl =
      TaskUpdate_1_QueriesImpl(this, driver)

  public override val task_1_Queries: Task_1_QueriesImpl = Task_1_QueriesImpl(this, driver)

  public override val timeCache_1_Queries: TimeCache_1_QueriesImpl =
      TimeCache_1_QueriesImpl(this, driver)

  public override val transaction_1_Queries: Transaction_1_QueriesImpl =
      Transaction_1_QueriesImpl(this, driver)

  public override val unitConditionOption_1_Queries: UnitConditionOption_1_QueriesImpl =
      UnitConditionOption_1_QueriesImpl(this, driver)

  public override val unit_1_Queries: Unit_1_QueriesImpl = Unit_1_QueriesImpl(this, driver)

  public override val upgrade_1_Queries: Upgrade_1_QueriesImpl = Upgrade_1_QueriesImpl(this, driver)

  public override val userAccountAssociation_1_Queries: UserAccountAssociation_1_QueriesImpl =
      UserAccountAssociation_1_QueriesImpl(this, driver)

  public override val user_4_Queries: User_4_QueriesImpl = User_4_QueriesImpl(this, driver)

  /**
   * Stateless singleton given to the driver. version names the target layout, create builds that
   * layout from nothing, and migrate steps an existing database toward it. Because the object
   * holds no fields, one instance can serve any number of drivers.
   */
  public object Schema : SqlDriver.Schema {
    // Target schema version. The last migrate step is guarded by 84, so a database stored at 84
    // runs only that step and ends with the same organization_2_ columns that create produces. If
    // this number is raised, a new step guarded by the old value is needed. Without one, upgraded
    // databases keep the old layout while fresh ones get the new one.
    public override val version: Int
      get() = 85

    // Runs 29 CREATE TABLE statements in a fixed order, with no IF NOT EXISTS, so it throws at the
    // first table that already exists. Tables created before that point are left in place unless
    // the caller wraps the call in a transaction. Several tables name a REFERENCES target that is
    // created later, such as registration_input_group_association_1_ before registration_input_1_
    // and unit_1_ before product_variant_1_. SQLite accepts this because it does not check a
    // foreign-key target when a table is created, only when rows are written with foreign keys
    // switched on.
    public override fun create(driver: SqlDriver): Unit {
      // The null first argument gives the statement no identifier, so the driver has no key under
      // which to cache the prepared statement, and 0 means no parameters are bound. trimMargin
      // removes each line's leading blanks and bar, so the SQL carries no Kotlin indentation. qid
      // is a non-INTEGER primary key, which SQLite lets hold NULL. The CHECK then requires uuid in
      // that case. Example: uuid set with qid NULL is accepted, both NULL is rejected, and two
      // rows with NULL qid and different uuids coexist because uuid is only required to be unique.
      driver.execute(null, """
          |CREATE TABLE task_1_ (
          |    accountNumber TEXT,
          |    accountQid TEXT,
          |    accountState TEXT,
          |    assignee TEXT,
          |    attributeValues TEXT,
          |    closedWhen INTEGER,
          |    dueWhen INTEGER,
          |    instruction TEXT,
          |    number TEXT,
          |    priority TEXT,
          |    qid TEXT,
          |    resolution TEXT,
          |    status TEXT,
          |    type TEXT,
          |    uuid TEXT UNIQUE,
          |    lastUpdated INTEGER,
          |    PRIMARY KEY (qid),
          |    CHECK(uuid IS NOT NULL OR qid IS NOT NULL)
          |)
          """.trimMargin(), 0)
      // Join table between a group URL and a registration input. The UNIQUE pair lets one input
      // belong to many groups and one group hold many inputs, but rejects the same pairing twice.
      // There is no declared key, so SQLite's hidden rowid identifies rows. registrationInputQid
      // must match a registration_input_1_ row only when foreign keys are enforced on the
      // connection.
      driver.execute(null, """
          |CREATE TABLE registration_input_group_association_1_ (
          |    groupUrl TEXT NOT NULL,
          |    registrationInputQid TEXT NOT NULL REFERENCES registration_input_1_(qid),
          |    UNIQUE (groupUrl, registrationInputQid)
          |)
          """.trimMargin(), 0)
      // One row per qid, with context and effectiveWhen both optional. Step 58 recreates this
      // table with the same three columns, so fresh and upgraded databases agree. An upgrade
      // through step 58 starts it empty.
      driver.execute(null, """
          |CREATE TABLE recent_agent_1_ (
          |    context TEXT,
          |    effectiveWhen INTEGER,
          |    qid TEXT NOT NULL PRIMARY KEY
          |)
          """.trimMargin(), 0)
      // AUTOINCREMENT makes ids strictly increasing and never reused, even after the highest row
      // is deleted, because SQLite records the largest id it has issued in sqlite_sequence.
      // userStub comes last because step 63 appends it with ALTER TABLE. Listing it last here
      // gives a fresh database the same column order as an upgraded one.
      driver.execute(null, """
          |CREATE TABLE job_4_(
          |    errorCount INTEGER NOT NULL,
          |    errorElapsedTime INTEGER NOT NULL,
          |    groupRequest TEXT,
          |    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
          |    isMutation INTEGER NOT NULL,
          |    json TEXT NOT NULL,
          |    type TEXT NOT NULL,
          |    userStub TEXT
          |)
          """.trimMargin(), 0)
      // The key spans accountQid, position and productQid, so one account may list the same
      // product at several positions. accountQid is nullable, and SQLite treats NULLs in a key as
      // distinct from each other. Rows that name the account only through accountRegistrationUuid
      // are therefore not deduplicated by the key. The CHECK still insists on at least one of the
      // two account identifiers. Example: inserting accountQid NULL, uuid 'u', position 0, product
      // 'p' twice leaves two rows.
      driver.execute(null, """
          |CREATE TABLE account_product_association_1_(
          |    accountQid TEXT,
          |    accountRegistrationUuid TEXT,
          |    position INTEGER NOT NULL,
          |    productQid TEXT NOT NULL REFERENCES product_1_(qid),
          |    source TEXT NOT NULL,
          |    PRIMARY KEY (accountQid, position, productQid),
          |    CHECK(accountRegistrationUuid IS NOT NULL OR accountQid IS NOT NULL)
          |)
          """.trimMargin(), 0)
      // ownerUpdatedWhen, productDisplayName, productImageUrl, qid, rank and state must be
      // supplied on insert. The owner, receiver and account number fields may all be NULL.
      // lastUpdated is nullable, which matches step 60, where ADD COLUMN leaves every existing row
      // holding NULL.
      driver.execute(null, """
          |CREATE TABLE stock_unit_status_1_ (
          |    accountNumber TEXT,
          |    lastSentWhen INTEGER,
          |    ownerFirstName TEXT,
          |    ownerLastName TEXT,
          |    ownerQid TEXT,
          |    ownerUpdatedWhen INTEGER NOT NULL,
          |    productDisplayName TEXT NOT NULL,
          |    productImageUrl TEXT NOT NULL,
          |    qid TEXT NOT NULL PRIMARY KEY,
          |    rank INTEGER NOT NULL,
          |    receiverFirstName TEXT,
          |    receiverLastName TEXT,
          |    receiverUsername TEXT,
          |    receiverQid TEXT,
          |    state TEXT NOT NULL,
          |    --
          |    -- This is not alphabetized as the migration that introduced this appended it.
          |    --
          |    lastUpdated INTEGER
          |)
          """.trimMargin(), 0)
      // Identity follows the same rule as task_1_, with registrationUuid as the second identifier.
      // qid is the nullable key, registrationUuid is UNIQUE, and the CHECK needs at least one of
      // them. Payment and value figures (latestPaymentAmount, totalPaid, totalUnconsumedMoney,
      // valueDivisor, valueMinimum) are REAL NOT NULL, while the price fields and unlockPrice may
      // be NULL. The boolean-like INTEGER flags are all NOT NULL here. This layout equals the one
      // step 76 builds.
      driver.execute(null, """
          |CREATE TABLE account_1_(
          |    billingType TEXT NOT NULL,
          |    clientQid TEXT,
          |    currency TEXT NOT NULL,
          |    forwardUpgradeQid TEXT,
          |    groupName TEXT,
          |    hasBeenUnlocked INTEGER NOT NULL,
          |    isBackpayRequired INTEGER NOT NULL,
          |    isPostpaid INTEGER NOT NULL,
          |    isTesting INTEGER NOT NULL,
          |    lastNumber TEXT,
          |    lastUpdated INTEGER,
          |    latestPaymentAmount REAL NOT NULL,
          |    latestPaymentWhen INTEGER NOT NULL,
          |    links TEXT NOT NULL,
          |    nominalTerm REAL,
          |    number INTEGER,
          |    paymentDueWhen INTEGER,
          |    priceClockHour REAL,
          |    priceUpfront REAL,
          |    priceWattHour REAL,
          |    qid TEXT,
          |    referralsRemaining INTEGER,
          |    registrationDate INTEGER,
          |    registrationUuid TEXT UNIQUE,
          |    state TEXT NOT NULL,
          |    totalPaid REAL NOT NULL,
          |    totalUnconsumedMoney REAL NOT NULL,
          |    uiInitialPeriod INTEGER,
          |    uiPaymentPeriod INTEGER,
          |    unlockPrice REAL,
          |    upgradeQid TEXT,
          |    valueDivisor REAL NOT NULL,
          |    valueMinimum REAL NOT NULL,
          |    PRIMARY KEY (qid),
          |    CHECK(registrationUuid IS NOT NULL OR qid IS NOT NULL)
          |)
          """.trimMargin(), 0)
      // Every column except userQid is required. qid is the key, so a second reservation with the
      // same qid fails unless the insert uses a conflict clause. Since no migrate step creates or
      // alters this table, this is the only definition of it in the file.
      driver.execute(null, """
          |CREATE TABLE keycode_reservation_1_ (
          |    isUsed INTEGER NOT NULL,
          |    messageId INTEGER NOT NULL,
          |    qid TEXT NOT NULL PRIMARY KEY,
          |    unitQid TEXT NOT NULL,
          |    userQid TEXT
          |)
          """.trimMargin(), 0)
      // Two uniqueness rules cover the two ways an account is named: the key over accountQid,
      // userQid and isPrimary, and the UNIQUE over accountRegistrationUuid, userQid and isPrimary.
      // isPrimary is part of both, so a user can be linked to one account twice, once for each
      // isPrimary value. Every column is nullable, and a row whose key contains a NULL is never
      // blocked by either rule.
      driver.execute(null, """
          |CREATE TABLE user_account_association_1_(
          |    accountQid TEXT,
          |    accountRegistrationUuid TEXT,
          |    isPrimary INTEGER,
          |    position INTEGER,
          |    userQid TEXT,
          |    PRIMARY KEY (accountQid, userQid, isPrimary),
          |    CHECK(accountRegistrationUuid IS NOT NULL OR accountQid IS NOT NULL),
          |    UNIQUE(accountRegistrationUuid, userQid, isPrimary)
          |)
          """.trimMargin(), 0)
      // Uses the qid-or-registrationUuid identity rule, like account_1_. The last INTEGER column
      // was appended by step 67, so rows that existed before that step hold NULL in it, not 0.
      driver.execute(null, """
          |CREATE TABLE client_1_(
          |    body TEXT,
          |    name TEXT,
          |    primaryPhone TEXT,
          |    qid TEXT,
          |    registrationUuid TEXT UNIQUE,
          |    uploadToS3BugFixed INTEGER,
          |    PRIMARY KEY (qid),
          |    CHECK(registrationUuid IS NOT NULL OR qid IS NOT NULL)
          |)
          """.trimMargin(), 0)
      // Composite key on userQid and currency: at most one row per user per currency. Writing a
      // second amount for the same pair needs an update or a conflict clause. amount may be NULL,
      // so a row can record a currency without a figure.
      driver.execute(null, """
          |CREATE TABLE balance_1_ (
          |    userQid TEXT NOT NULL,
          |    currency TEXT NOT NULL,
          |    amount REAL,
          |    PRIMARY KEY (userQid, currency)
          |)
          """.trimMargin(), 0)
      // json and isInAllGroups are required, while position and registrationType may be NULL.
      // Inputs are linked to individual groups through registration_input_group_association_1_,
      // which references this table's qid.
      driver.execute(null, """
          |CREATE TABLE registration_input_1_ (
          |    isInAllGroups INTEGER NOT NULL,
          |    json TEXT NOT NULL,
          |    position INTEGER,
          |    qid TEXT NOT NULL PRIMARY KEY,
          |    registrationType TEXT
          |)
          """.trimMargin(), 0)
      // This is the reduced shape from step 81, with only imageUrl, name and qid.
      // account_product_association_1_, unit_1_, group_product_association_1_ and
      // product_variant_1_ all reference this qid. With foreign keys enforced, their rows must
      // point at an existing product.
      driver.execute(null, """
          |CREATE TABLE product_1_(
          |    imageUrl TEXT,
          |    name TEXT,
          |    qid TEXT NOT NULL,
          |    PRIMARY KEY (qid)
          |)
          """.trimMargin(), 0)
      // meteredMobileConfig, paybillNumbers and type are listed last, in the order steps 82, 83
      // and 84 append them. A fresh database therefore has the same column order as one upgraded
      // from 81 or earlier.
      driver.execute(null, """
          |CREATE TABLE organization_2_ (
          |    links TEXT,
          |    name TEXT NOT NULL,
          |    paymentCategories TEXT,
          |    qid TEXT NOT NULL PRIMARY KEY,
          |    meteredMobileConfig TEXT,
          |    paybillNumbers TEXT,
          |    type TEXT
          |)
          """.trimMargin(), 0)
      // Only qid is required; the name fields and username may be NULL. No migrate step touches
      // this table.
      driver.execute(null, """
          |CREATE TABLE agent_1_ (
          |    firstName TEXT,
          |    lastName TEXT,
          |    qid TEXT NOT NULL PRIMARY KEY,
          |    username TEXT
          |)
          """.trimMargin(), 0)
      // Matches step 75. action sits last, in the slot where step 74 had a column named type. Both
      // endpoints of an upgrade are stored as qid and number text columns, with no REFERENCES to
      // account_1_.
      driver.execute(null, """
          |CREATE TABLE upgrade_1_(
          |    createdWhen INTEGER,
          |    embedded TEXT,
          |    newAccountLastNumber TEXT,
          |    newAccountNumber TEXT,
          |    newAccountQid TEXT,
          |    oldAccountLastNumber TEXT,
          |    oldAccountNumber TEXT,
          |    oldAccountQid TEXT,
          |    qid TEXT NOT NULL PRIMARY KEY,
          |    recorderUserStub TEXT,
          |    action TEXT
          |)
          """.trimMargin(), 0)
      // productQid and productVariantQid are both NOT NULL and carry REFERENCES. SQLite enforces
      // these only when foreign keys are switched on for the connection; in that case each value
      // must match an existing product_1_ or product_variant_1_ row. signature,
      // defaultAccountNumber and isUnlocked are required. The message id columns, latestKeycode,
      // secretKey and serialNumber may be NULL. The layout equals the one step 81 builds.
      driver.execute(null, """
          |CREATE TABLE unit_1_(
          |    accountQid TEXT,
          |    accountRegistrationUuid TEXT,
          |    conditionDisplayName TEXT,
          |    conditionOptionQid TEXT,
          |    conditionValue TEXT,
          |    defaultAccountNumber TEXT NOT NULL,
          |    disabledWhen INTEGER,
          |    isUnlocked INTEGER NOT NULL,
          |    lastMessageId INTEGER,
          |    latestKeycode TEXT,
          |    maxMessageId INTEGER,
          |    productQid TEXT NOT NULL REFERENCES product_1_(qid),
          |    productVariantQid TEXT NOT NULL REFERENCES product_variant_1_(qid),
          |    protocol TEXT,
          |    qid TEXT NOT NULL PRIMARY KEY,
          |    secretKey TEXT,
          |    serialNumber TEXT,
          |    signature TEXT NOT NULL
          |)
          """.trimMargin(), 0)
      // The UNIQUE over productQid, groupQid and isUpgrade lets a product be attached to a group
      // once as an upgrade and once not, but never twice with the same flag. Example: ('p','g',1)
      // and ('p','g',0) both insert, and a second ('p','g',1) fails. position is required, but it
      // is not part of the uniqueness rule.
      driver.execute(null, """
          |CREATE TABLE group_product_association_1_(
          |    groupQid TEXT NOT NULL REFERENCES group_1_(qid),
          |    isUpgrade INTEGER NOT NULL,
          |    position INTEGER NOT NULL,
          |    productQid TEXT NOT NULL REFERENCES product_1_(qid),
          |    UNIQUE (productQid, groupQid, isUpgrade)
          |)
          """.trimMargin(), 0)
      // The CHECK accepts a row when exactly one of paymentPutUuid and registrationPutUuid is set,
      // or when qid is set, whatever the two uuids hold. Examples: payment set, registration NULL
      // and qid NULL passes; both uuids set with qid NULL fails; all three NULL fails; both uuids
      // set with qid set passes. Each uuid is UNIQUE on its own, and NULLs never clash. The
      // original and reversal column groups are all nullable. The layout equals the one step 49
      // builds.
      driver.execute(null, """
          |CREATE TABLE transaction_1_ (
          |    createdWhen INTEGER,
          |    currency TEXT,
          |    effectiveWhen INTEGER,
          |    entityQid TEXT,
          |    isAsync INTEGER,
          |    isReversed INTEGER,
          |    note TEXT,
          |    paymentPutUuid TEXT UNIQUE,
          |    qid TEXT,
          |    recorderStub TEXT,
          |    registrationPutUuid TEXT UNIQUE,
          |    remittanceCreditCommission REAL,
          |    remittanceFiatAmount REAL,
          |    runningBalanceCurrency TEXT,
          |    runningBalanceAmount REAL,
          |    source TEXT,
          |    sourceDisplayName TEXT,
          |    type TEXT,
          |    userBalanceDelta REAL,
          |    userStub TEXT,
          |    accountStub TEXT,
          |    accountStubRegistrationUuid TEXT,
          |    originalCreatedWhen INTEGER,
          |    originalEffectiveWhen INTEGER,
          |    originalEntityQid TEXT,
          |    originalIsAsync INTEGER,
          |    originalNote TEXT,
          |    originalProviderDisplayName TEXT,
          |    originalProviderTransactionId TEXT,
          |    originalRecorderStub TEXT,
          |    originalRemittanceCreditCommission REAL,
          |    originalRemittanceFiatAmount REAL,
          |    originalSource TEXT,
          |    originalSourceDisplayName TEXT,
          |    providerDisplayName TEXT,
          |    providerTransactionId TEXT,
          |    reversalCreatedWhen INTEGER,
          |    reversalEntityQid TEXT,
          |    reversalNote TEXT,
          |    reversalRecorderStub TEXT,
          |    PRIMARY KEY (qid),
          |    CHECK((paymentPutUuid IS NOT NULL AND registrationPutUuid IS NULL) OR (paymentPutUuid IS NULL AND registrationPutUuid IS NOT NULL) OR qid IS NOT NULL)
          |)
          """.trimMargin(), 0)
      // Each variant must name its product through productQid, and unit_1_ refers to variants
      // through productVariantQid. Unlike the tables that accept a local uuid, qid here is NOT
      // NULL, so every variant needs one.
      driver.execute(null, """
          |CREATE TABLE product_variant_1_(
          |    syncProtocolList TEXT,
          |    isMeteredSmartPhone INTEGER NOT NULL,
          |    name TEXT,
          |    productQid TEXT NOT NULL REFERENCES product_1_(qid),
          |    qid TEXT NOT NULL,
          |    type TEXT,
          |    PRIMARY KEY (qid)
          |)
          """.trimMargin(), 0)
      // Matches step 76. upgradeType is last because step 69 appended it, and the rebuilds at
      // steps 72 and 76 keep it in that place. The approval, backpay and testing flags and both
      // isAll condition flags are NOT NULL, so an insert must supply them.
      driver.execute(null, """
          |CREATE TABLE group_1_ (
          |    billingType TEXT NOT NULL,
          |    currency TEXT NOT NULL,
          |    initialValue REAL NOT NULL,
          |    isAllRegistrationCondition INTEGER NOT NULL,
          |    isAllReplacementCondition INTEGER NOT NULL,
          |    isApprovalRequired INTEGER NOT NULL,
          |    isBackpayRequired INTEGER NOT NULL,
          |    isTesting INTEGER NOT NULL,
          |    name TEXT NOT NULL,
          |    nominalTerm REAL,
          |    priceClockHour REAL,
          |    priceUnlock REAL,
          |    priceUpfront REAL NOT NULL,
          |    priceWattHour REAL,
          |    qid TEXT NOT NULL PRIMARY KEY,
          |    qualifyingAction TEXT,
          |    uiInitialPeriod INTEGER,
          |    uiPaymentPeriod INTEGER,
          |    url TEXT NOT NULL,
          |    userQid TEXT NOT NULL,
          |    valueDivisor REAL NOT NULL,
          |    valueMinimum REAL NOT NULL,
          |    upgradeType TEXT
          |)
          """.trimMargin(), 0)
      // Keyed by a text id, with every other column a nullable INTEGER. Most columns come in pairs
      // of a time and a matching Elapsed value. balanceCacheTime has no Elapsed partner, and
      // pendingReportCacheTimeElapsed has no time partner. transactionCacheTime pairs with
      // transactionsCacheTimeElapsed, whose name carries an extra s, so statements must use both
      // names exactly as declared. The layout equals the one step 58 builds.
      driver.execute(null, """
          |CREATE TABLE time_cache_1_ (
          |    id TEXT NOT NULL PRIMARY KEY,
          |    agentListCacheTime INTEGER,
          |    agentListCacheTimeElapsed INTEGER,
          |    appUpdateCheckTime INTEGER,
          |    appUpdateCheckTimeElapsed INTEGER,
          |    balanceCacheTime INTEGER,
          |    clientAttributeCacheTime INTEGER,
          |    clientAttributeCacheTimeElapsed INTEGER,
          |    clientListCacheTime INTEGER,
          |    clientListCacheTimeElapsed INTEGER,
          |    diskSpaceCheckTime INTEGER,
          |    diskSpaceCheckTimeElapsed INTEGER,
          |    groupListCacheTime INTEGER,
          |    groupListCacheTimeElapsed INTEGER,
          |    pendingReportCacheTimeElapsed INTEGER,
          |    prospectListCacheTime INTEGER,
          |    prospectListCacheTimeElapsed INTEGER,
          |    registrationInputListCacheTime INTEGER,
          |    registrationInputListCacheTimeElapsed INTEGER,
          |    sessionCacheTime INTEGER,
          |    sessionCacheTimeElapsed INTEGER,
          |    stockListCacheTime INTEGER,
          |    stockListCacheTimeElapsed INTEGER,
          |    stockRecipientListCacheTime INTEGER,
          |    stockRecipientListCacheTimeElapsed INTEGER,
          |    taskListCacheTime INTEGER,
          |    taskListCacheTimeElapsed INTEGER,
          |    transactionCacheTime INTEGER,
          |    transactionsCacheTimeElapsed INTEGER,
          |    unitConditionOptionsCacheTime INTEGER,
          |    unitConditionOptionsCacheTimeElapsed INTEGER
          |)
          """.trimMargin(), 0)
      // sales_restriction_1_ references this qid. isDefault is required, and organizationQid is
      // TEXT. The table name uses underscores, matching step 76, which replaces the camel-cased
      // table that steps 56 and 61 work on.
      driver.execute(null, """
          |CREATE TABLE unit_condition_option_1_(
          |    displayName TEXT,
          |    isDefault INTEGER NOT NULL,
          |    organizationQid TEXT,
          |    qid TEXT NOT NULL,
          |    value TEXT,
          |    PRIMARY KEY (qid)
          |)
          """.trimMargin(), 0)
      // Uses the qid-or-uuid identity rule, like task_1_. The two isRemoved flags are nullable
      // INTEGERs, and version is a plain nullable column with no constraint tying it to anything
      // else. The layout equals the one step 64 builds.
      driver.execute(null, """
          |CREATE TABLE task_update_1_ (
          |    assignee TEXT,
          |    channel TEXT,
          |    createdWhen INTEGER,
          |    dueWhen INTEGER,
          |    instruction TEXT,
          |    isDueWhenRemoved INTEGER,
          |    isInstructionRemoved INTEGER,
          |    note TEXT,
          |    priority TEXT,
          |    qid TEXT,
          |    recorderStub TEXT,
          |    resolution TEXT,
          |    status TEXT,
          |    taskQid TEXT,
          |    type TEXT,
          |    uuid TEXT UNIQUE,
          |    version INTEGER,
          |    PRIMARY KEY (qid),
          |    CHECK(uuid IS NOT NULL OR qid IS NOT NULL)
          |)
          """.trimMargin(), 0)
      // The note is identified by qid or uuid under the usual CHECK. The account it belongs to is
      // named by accountQid or accountRegistrationUuid, and neither is required here. body,
      // recordedWhen and recorderStub must be supplied.
      driver.execute(null, """
          |CREATE TABLE note_1_(
          |    accountQid TEXT,
          |    accountRegistrationUuid TEXT,
          |    body TEXT NOT NULL,
          |    recordedWhen INTEGER NOT NULL,
          |    lastNoteUpdate TEXT,
          |    qid TEXT,
          |    recorderStub TEXT NOT NULL,
          |    uuid TEXT UNIQUE,
          |    PRIMARY KEY (qid),
          |    CHECK(uuid IS NOT NULL OR qid IS NOT NULL)
          |)
          """.trimMargin(), 0)
      // qid, organizationQid, the names, loginToken, mobileSettings and userLinks are required.
      // The limit fields may be NULL. No migrate step creates or alters this table, so this is the
      // only layout for it in the file.
      driver.execute(null, """
          |CREATE TABLE user_4_ (
          |    qid TEXT NOT NULL PRIMARY KEY,
          |    organizationQid TEXT NOT NULL,
          |    firstName TEXT NOT NULL,
          |    keycodeReservationWindow INTEGER,
          |    lastName TEXT NOT NULL,
          |    loginToken TEXT NOT NULL,
          |    mobileSettings TEXT NOT NULL,
          |    userLinks TEXT NOT NULL,
          |    cashCollectionLimit REAL,
          |    cashInstallmentMinimumDays INTEGER,
          |    stockHoldingLimit INTEGER
          |)
          """.trimMargin(), 0)
      // Equals the layout step 80 builds. Identity is qid with uuid as the alternate, and the
      // CHECK requires one of them. Every other column is optional, including status and the
      // trade-in fields.
      driver.execute(null, """
          |CREATE TABLE prospect_1_(
          |    clientQid TEXT,
          |    confirmationCreatedWhen INTEGER,
          |    embedded TEXT,
          |    formCompletedWhen INTEGER,
          |    formStartedWhen INTEGER,
          |    isResubmitChild INTEGER,
          |    isResubmitParent INTEGER,
          |    lastChangedWhen INTEGER,
          |    lastUpdated INTEGER,
          |    links TEXT,
          |    prospectName TEXT,
          |    prospectPhone TEXT,
          |    productNameList TEXT,
          |    qid TEXT,
          |    qualifyingAction TEXT,
          |    status TEXT,
          |    submittedWhen INTEGER,
          |    tradeInAccountNumber TEXT,
          |    tradeInAccountPercentPaid REAL,
          |    tradeInAccountQid TEXT,
          |    tradeInProperties TEXT,
          |    userStubList TEXT,
          |    uuid TEXT UNIQUE,
          |    PRIMARY KEY (qid),
          |    CHECK(uuid IS NOT NULL OR qid IS NOT NULL)
          |)
          """.trimMargin(), 0)
      // Maps a text key to a file path, and both are required. Because key is the primary key,
      // each key has exactly one path, and a second insert for the same key conflicts unless it
      // replaces the first.
      driver.execute(null, """
          |CREATE TABLE cached_file_1_ (
          |    key TEXT NOT NULL PRIMARY KEY,
          |    filePath TEXT NOT NULL
          |)
          """.trimMargin(), 0)
      // The key over all three columns makes the table a set of restrictions, so a duplicate
      // triple is rejected. Only unitConditionQid carries REFERENCES, and it points at
      // unit_condition_option_1_.
      driver.execute(null, """
          |CREATE TABLE sales_restriction_1_ (
          |    groupQid TEXT NOT NULL,
          |    type TEXT NOT NULL,
          |    unitConditionQid TEXT NOT NULL REFERENCES unit_condition_option_1_(qid),
          |    PRIMARY KEY (groupQid, type, unitConditionQid)
          |)
          """.trimMargin(), 0)
    }

    // Each step is an if guarded by oldVersion <= N && newVersion > N, listed by ascending N, so
    // one call runs every step between the two versions in order. A later step can rely on tables
    // an earlier step in the same call built. Example: oldVersion 83 with newVersion 85 runs steps
    // 83 and 84, which add paybillNumbers and then type to organization_2_; oldVersion 85 runs
    // nothing. DROP plus CREATE clears a table's rows, and ADD COLUMN keeps rows with NULL in the
    // new column. Only steps 50 and 51 copy rows.
    public override fun migrate(
      driver: SqlDriver,
      oldVersion: Int,
      newVersion: Int
    ): Unit {
      // DROP followed by CREATE rebuilds time_cache_1_ and discards every cached time. IF EXISTS
      // lets the drop succeed when the table is absent, so this step also works on a database that
      // never had it. This layout ends with balanceCacheTime and has no pendingReport column.
      if (oldVersion <= 39 && newVersion > 39) {
        driver.execute(null, """DROP TABLE IF EXISTS time_cache_1_""", 0)
        driver.execute(null, """
            |CREATE TABLE time_cache_1_ (
            |    id TEXT NOT NULL PRIMARY KEY,
            |    agentListCacheTime INTEGER,
            |    agentListCacheTimeElapsed INTEGER,
            |    appUpdateCheckTime INTEGER,
            |    appUpdateCheckTimeElapsed INTEGER,
            |    clientAttributeCacheTime INTEGER,
            |    clientAttributeCacheTimeElapsed INTEGER,
            |    clientListCacheTime INTEGER,
            |    clientListCacheTimeElapsed INTEGER,
            |    diskSpaceCheckTime INTEGER,
            |    diskSpaceCheckTimeElapsed INTEGER,
            |    groupListCacheTime INTEGER,
            |    groupListCacheTimeElapsed INTEGER,
            |    prospectListCacheTime INTEGER,
            |    prospectListCacheTimeElapsed INTEGER,
            |    registrationInputListCacheTime INTEGER,
            |    registrationInputListCacheTimeElapsed INTEGER,
            |    sessionCacheTime INTEGER,
            |    sessionCacheTimeElapsed INTEGER,
            |    stockListCacheTime INTEGER,
            |    stockListCacheTimeElapsed INTEGER,
            |    stockRecipientListCacheTime INTEGER,
            |    stockRecipientListCacheTimeElapsed INTEGER,
            |    balanceCacheTime INTEGER
            |)
            """.trimMargin(), 0)
      }
      // Identical to step 39 apart from pendingReportCacheTimeElapsed. An upgrade from 39 or below
      // runs both steps, so the table is rebuilt twice and ends in this shape.
      if (oldVersion <= 41 && newVersion > 41) {
        driver.execute(null, """DROP TABLE IF EXISTS time_cache_1_""", 0)
        driver.execute(null, """
            |CREATE TABLE time_cache_1_ (
            |    id TEXT NOT NULL PRIMARY KEY,
            |    agentListCacheTime INTEGER,
            |    agentListCacheTimeElapsed INTEGER,
            |    appUpdateCheckTime INTEGER,
            |    appUpdateCheckTimeElapsed INTEGER,
            |    clientAttributeCacheTime INTEGER,
            |    clientAttributeCacheTimeElapsed INTEGER,
            |    clientListCacheTime INTEGER,
            |    clientListCacheTimeElapsed INTEGER,
            |    diskSpaceCheckTime INTEGER,
            |    diskSpaceCheckTimeElapsed INTEGER,
            |    groupListCacheTime INTEGER,
            |    groupListCacheTimeElapsed INTEGER,
            |    pendingReportCacheTimeElapsed INTEGER,
            |    prospectListCacheTime INTEGER,
            |    prospectListCacheTimeElapsed INTEGER,
            |    registrationInputListCacheTime INTEGER,
            |    registrationInputListCacheTimeElapsed INTEGER,
            |    sessionCacheTime INTEGER,
            |    sessionCacheTimeElapsed INTEGER,
            |    stockListCacheTime INTEGER,
            |    stockListCacheTimeElapsed INTEGER,
            |    stockRecipientListCacheTime INTEGER,
            |    stockRecipientListCacheTimeElapsed INTEGER,
            |    balanceCacheTime INTEGER
            |)
            """.trimMargin(), 0)
      }
      // account_1_ gets a composite key over qid and registrationUuid, both NOT NULL at this
      // stage, so every row needs both. Step 50 relaxes this to a nullable qid key with a UNIQUE
      // registrationUuid. Rows written under this layout are dropped by that step.
      if (oldVersion <= 42 && newVersion > 42) {
        driver.execute(null, """DROP TABLE IF EXISTS account_1_""", 0)
        driver.execute(null, """
            |CREATE TABLE account_1_ (
            |    billingType TEXT NOT NULL,
            |    collateralProductQid TEXT,
            |    clientQid TEXT,
            |    currency TEXT NOT NULL,
            |    groupName TEXT,
            |    hasBeenUnlocked INTEGER,
            |    isBackpayRequired INTEGER NOT NULL,
            |    isPostpaid INTEGER,
            |    isTesting INTEGER NOT NULL,
            |    lastNumber TEXT,
            |    lastUpdated INTEGER,
            |    latestPaymentAmount REAL NOT NULL,
            |    latestPaymentWhen INTEGER NOT NULL,
            |    links TEXT NOT NULL,
            |    nominalTerm REAL,
            |    number INTEGER,
            |    paymentDueWhen INTEGER,
            |    priceClockHour REAL,
            |    priceUpfront REAL,
            |    priceWattHour REAL,
            |    qid TEXT NOT NULL,
            |    referralsRemaining INTEGER,
            |    registrationDate INTEGER,
            |    registrationUuid TEXT NOT NULL,
            |    state TEXT NOT NULL,
            |    totalPaid REAL NOT NULL,
            |    totalUnconsumedMoney REAL NOT NULL,
            |    uiInitialPeriod INTEGER,
            |    uiPaymentPeriod INTEGER,
            |    unlockPrice REAL,
            |    valueDivisor REAL NOT NULL,
            |    valueMinimum REAL NOT NULL,
            |    PRIMARY KEY (qid, registrationUuid)
            |)
            """.trimMargin(), 0)
        // group_1_ is rebuilt with requiresApproval, isCollateralRequired and embedded, and all
        // existing groups are discarded. Later rebuilds at steps 65, 72 and 76 change these flags
        // again.
        driver.execute(null, """DROP TABLE IF EXISTS group_1_""", 0)
        driver.execute(null, """
            |CREATE TABLE group_1_ (
            |    billingType TEXT NOT NULL,
            |    currency TEXT NOT NULL,
            |    embedded TEXT,
            |    initialValue REAL NOT NULL,
            |    isBackpayRequired INTEGER NOT NULL,
            |    isCollateralRequired INTEGER ,
            |    isTesting INTEGER NOT NULL,
            |    name TEXT NOT NULL,
            |    nominalTerm REAL,
            |    priceClockHour REAL,
            |    priceUnlock REAL,
            |    priceUpfront REAL NOT NULL,
            |    priceWattHour REAL,
            |    qid TEXT NOT NULL PRIMARY KEY,
            |    requiresApproval INTEGER NOT NULL,
            |    uiInitialPeriod INTEGER,
            |    uiPaymentPeriod INTEGER,
            |    url TEXT NOT NULL,
            |    userQid TEXT NOT NULL,
            |    valueDivisor REAL NOT NULL,
            |    valueMinimum REAL NOT NULL
            |)
            """.trimMargin(), 0)
        // The plural transactions_1_ is created without a DROP before it, so this statement throws
        // if that table already exists. Step 46 later drops it and creates transaction_1_ in its
        // place.
        driver.execute(null, """
            |CREATE TABLE transactions_1_ (
            |    amount REAL,
            |    currency TEXT,
            |    createdWhen INTEGER,
            |    embedded TEXT,
            |    isReversed TEXT,
            |    note TEXT,
            |    phone TEXT,
            |    providerTransactionId TEXT,
            |    recorderQid TEXT,
            |    type TEXT,
            |    typeDisplayName TEXT
            |)
            """.trimMargin(), 0)
        // Third column set for time_cache_1_, adding transactionCacheTime after balanceCacheTime.
        // The table is emptied again.
        driver.execute(null, """DROP TABLE IF EXISTS time_cache_1_""", 0)
        driver.execute(null, """
            |CREATE TABLE time_cache_1_ (
            |    id TEXT NOT NULL PRIMARY KEY,
            |    agentListCacheTime INTEGER,
            |    agentListCacheTimeElapsed INTEGER,
            |    appUpdateCheckTime INTEGER,
            |    appUpdateCheckTimeElapsed INTEGER,
            |    clientAttributeCacheTime INTEGER,
            |    clientAttributeCacheTimeElapsed INTEGER,
            |    clientListCacheTime INTEGER,
            |    clientListCacheTimeElapsed INTEGER,
            |    diskSpaceCheckTime INTEGER,
            |    diskSpaceCheckTimeElapsed INTEGER,
            |    groupListCacheTime INTEGER,
            |    groupListCacheTimeElapsed INTEGER,
            |    pendingReportCacheTimeElapsed INTEGER,
            |    prospectListCacheTime INTEGER,
            |    prospectListCacheTimeElapsed INTEGER,
            |    registrationInputListCacheTime INTEGER,
            |    registrationInputListCacheTimeElapsed INTEGER,
            |    sessionCacheTime INTEGER,
            |    sessionCacheTimeElapsed INTEGER,
            |    stockListCacheTime INTEGER,
            |    stockListCacheTimeElapsed INTEGER,
            |    stockRecipientListCacheTime INTEGER,
            |    stockRecipientListCacheTimeElapsed INTEGER,
            |    balanceCacheTime INTEGER,
            |    transactionCacheTime INTEGER
            |)
            """.trimMargin(), 0)
      }
      // Adds transactionsCacheTimeElapsed by rebuilding the table rather than altering it, so
      // cached times reset once more. Steps 39, 41, 42 and 43 together rebuild time_cache_1_ four
      // times on an upgrade from 39.
      if (oldVersion <= 43 && newVersion > 43) {
        driver.execute(null, """DROP TABLE IF EXISTS time_cache_1_""", 0)
        driver.execute(null, """
            |CREATE TABLE time_cache_1_ (
            |    id TEXT NOT NULL PRIMARY KEY,
            |    agentListCacheTime INTEGER,
            |    agentListCacheTimeElapsed INTEGER,
            |    appUpdateCheckTime INTEGER,
            |    appUpdateCheckTimeElapsed INTEGER,
            |    clientAttributeCacheTime INTEGER,
            |    clientAttributeCacheTimeElapsed INTEGER,
            |    clientListCacheTime INTEGER,
            |    clientListCacheTimeElapsed INTEGER,
            |    diskSpaceCheckTime INTEGER,
            |    diskSpaceCheckTimeElapsed INTEGER,
            |    groupListCacheTime INTEGER,
            |    groupListCacheTimeElapsed INTEGER,
            |    pendingReportCacheTimeElapsed INTEGER,
            |    prospectListCacheTime INTEGER,
            |    prospectListCacheTimeElapsed INTEGER,
            |    registrationInputListCacheTime INTEGER,
            |    registrationInputListCacheTimeElapsed INTEGER,
            |    sessionCacheTime INTEGER,
            |    sessionCacheTimeElapsed INTEGER,
            |    stockListCacheTime INTEGER,
            |    stockListCacheTimeElapsed INTEGER,
            |    stockRecipientListCacheTime INTEGER,
            |    stockRecipientListCacheTimeElapsed INTEGER,
            |    balanceCacheTime INTEGER,
            |    transactionCacheTime INTEGER,
            |    transactionsCacheTimeElapsed INTEGER
            |)
            """.trimMargin(), 0)
      }
      // prospect_1_ gets a composite key over qid and uuid with both NOT NULL, so every prospect
      // stored under this layout must carry both identifiers.
      if (oldVersion <= 44 && newVersion > 44) {
        driver.execute(null, """DROP TABLE IF EXISTS prospect_1_""", 0)
        driver.execute(null, """
            |CREATE TABLE prospect_1_ (
            |    clientQid TEXT,
            |    confirmationUpdate TEXT,
            |    createdWhen INTEGER,
            |    embedded TEXT,
            |    lastChangedWhen INTEGER,
            |    lastUpdated INTEGER,
            |    qid TEXT NOT NULL,
            |    status TEXT,
            |    submittedWhen INTEGER,
            |    userStubList TEXT,
            |    uuid TEXT NOT NULL,
            |    PRIMARY KEY (qid, uuid)
            |)
            """.trimMargin(), 0)
      }
      // Same composite key as step 44, plus formCompletedWhen and formStartedWhen. The rebuild
      // discards any prospects written under step 44's layout.
      if (oldVersion <= 45 && newVersion > 45) {
        driver.execute(null, """DROP TABLE IF EXISTS prospect_1_""", 0)
        driver.execute(null, """
            |CREATE TABLE prospect_1_ (
            |    clientQid TEXT,
            |    confirmationUpdate TEXT,
            |    createdWhen INTEGER,
            |    formCompletedWhen INTEGER,
            |    formStartedWhen INTEGER,
            |    embedded TEXT,
            |    lastChangedWhen INTEGER,
            |    lastUpdated INTEGER,
            |    qid TEXT NOT NULL,
            |    status TEXT,
            |    submittedWhen INTEGER,
            |    userStubList TEXT,
            |    uuid TEXT NOT NULL,
            |    PRIMARY KEY (qid, uuid)
            |)
            """.trimMargin(), 0)
      }
      // Drops the plural table and creates transaction_1_ with the rule that qid, or exactly one
      // of the two put uuids, must be set. Rows from transactions_1_ are not carried over. The
      // CREATE has no IF NOT EXISTS, so transaction_1_ must not exist yet.
      if (oldVersion <= 46 && newVersion > 46) {
        driver.execute(null, """DROP TABLE IF EXISTS transactions_1_""", 0)
        driver.execute(null, """
            |CREATE TABLE transaction_1_ (
            |    createdWhen INTEGER,
            |    currency TEXT,
            |    isReversed INTEGER,
            |    note TEXT,
            |    paymentPutUuid TEXT UNIQUE,
            |    qid TEXT,
            |    recorderStub TEXT,
            |    registrationPutUuid TEXT UNIQUE,
            |    remittanceCreditCommission REAL,
            |    remittanceFiatAmount REAL,
            |    runningBalanceCurrency TEXT,
            |    runningBalanceAmount REAL,
            |    source TEXT,
            |    sourceDisplayName TEXT,
            |    type TEXT,
            |    userBalanceDelta REAL,
            |    userStub TEXT,
            |    accountStub TEXT,
            |    originalCreatedWhen INTEGER,
            |    originalNote TEXT,
            |    originalRecorderStub TEXT,
            |    originalRemittanceCreditCommission REAL,
            |    originalRemittanceFiatAmount REAL,
            |    originalSource TEXT,
            |    originalSourceDisplayName TEXT,
            |    providerDisplayName TEXT,
            |    providerTransactionId TEXT,
            |    reversalCreatedWhen INTEGER,
            |    reversalNote TEXT,
            |    reversalRecorderStub TEXT,
            |    PRIMARY KEY (qid),
            |    CHECK((paymentPutUuid IS NOT NULL AND registrationPutUuid IS NULL) OR (paymentPutUuid IS NULL AND registrationPutUuid IS NOT NULL) OR qid IS NOT NULL)
            |)
            """.trimMargin(), 0)
      }
      // Rebuilds transaction_1_ to add effectiveWhen, entityQid, isAsync, originalEntityQid and
      // reversalEntityQid. The key and CHECK are unchanged, and stored transactions are cleared.
      if (oldVersion <= 47 && newVersion > 47) {
        driver.execute(null, """DROP TABLE IF EXISTS transaction_1_""", 0)
        driver.execute(null, """
            |CREATE TABLE transaction_1_ (
            |    createdWhen INTEGER,
            |    currency TEXT,
            |    effectiveWhen INTEGER,
            |    entityQid TEXT,
            |    isAsync INTEGER,
            |    isReversed INTEGER,
            |    note TEXT,
            |    paymentPutUuid TEXT UNIQUE,
            |    qid TEXT,
            |    recorderStub TEXT,
            |    registrationPutUuid TEXT UNIQUE,
            |    remittanceCreditCommission REAL,
            |    remittanceFiatAmount REAL,
            |    runningBalanceCurrency TEXT,
            |    runningBalanceAmount REAL,
            |    source TEXT,
            |    sourceDisplayName TEXT,
            |    type TEXT,
            |    userBalanceDelta REAL,
            |    userStub TEXT,
            |    accountStub TEXT,
            |    originalCreatedWhen INTEGER,
            |    originalEntityQid TEXT,
            |    originalNote TEXT,
            |    originalRecorderStub TEXT,
            |    originalRemittanceCreditCommission REAL,
            |    originalRemittanceFiatAmount REAL,
            |    originalSource TEXT,
            |    originalSourceDisplayName TEXT,
            |    providerDisplayName TEXT,
            |    providerTransactionId TEXT,
            |    reversalCreatedWhen INTEGER,
            |    reversalEntityQid TEXT,
            |    reversalNote TEXT,
            |    reversalRecorderStub TEXT,
            |    PRIMARY KEY (qid),
            |    CHECK((paymentPutUuid IS NOT NULL AND registrationPutUuid IS NULL) OR (paymentPutUuid IS NULL AND registrationPutUuid IS NOT NULL) OR qid IS NOT NULL)
            |)
            """.trimMargin(), 0)
      }
      // Adds originalEffectiveWhen, originalIsAsync, originalProviderDisplayName and
      // originalProviderTransactionId to transaction_1_, again by rebuild.
      if (oldVersion <= 48 && newVersion > 48) {
        driver.execute(null, """DROP TABLE IF EXISTS transaction_1_""", 0)
        driver.execute(null, """
            |CREATE TABLE transaction_1_ (
            |    createdWhen INTEGER,
            |    currency TEXT,
            |    effectiveWhen INTEGER,
            |    entityQid TEXT,
            |    isAsync INTEGER,
            |    isReversed INTEGER,
            |    note TEXT,
            |    paymentPutUuid TEXT UNIQUE,
            |    qid TEXT,
            |    recorderStub TEXT,
            |    registrationPutUuid TEXT UNIQUE,
            |    remittanceCreditCommission REAL,
            |    remittanceFiatAmount REAL,
            |    runningBalanceCurrency TEXT,
            |    runningBalanceAmount REAL,
            |    source TEXT,
            |    sourceDisplayName TEXT,
            |    type TEXT,
            |    userBalanceDelta REAL,
            |    userStub TEXT,
            |    accountStub TEXT,
            |    originalCreatedWhen INTEGER,
            |    originalEffectiveWhen INTEGER,
            |    originalEntityQid TEXT,
            |    originalIsAsync INTEGER,
            |    originalNote TEXT,
            |    originalProviderDisplayName TEXT,
            |    originalProviderTransactionId TEXT,
            |    originalRecorderStub TEXT,
            |    originalRemittanceCreditCommission REAL,
            |    originalRemittanceFiatAmount REAL,
            |    originalSource TEXT,
            |    originalSourceDisplayName TEXT,
            |    providerDisplayName TEXT,
            |    providerTransactionId TEXT,
            |    reversalCreatedWhen INTEGER,
            |    reversalEntityQid TEXT,
            |    reversalNote TEXT,
            |    reversalRecorderStub TEXT,
            |    PRIMARY KEY (qid),
            |    CHECK((paymentPutUuid IS NOT NULL AND registrationPutUuid IS NULL) OR (paymentPutUuid IS NULL AND registrationPutUuid IS NOT NULL) OR qid IS NOT NULL)
            |)
            """.trimMargin(), 0)
      }
      // Adds accountStubRegistrationUuid directly after accountStub. From this step on,
      // transaction_1_ has the layout create uses, and no later step touches it.
      if (oldVersion <= 49 && newVersion > 49) {
        driver.execute(null, """DROP TABLE IF EXISTS transaction_1_""", 0)
        driver.execute(null, """
            |CREATE TABLE transaction_1_ (
            |    createdWhen INTEGER,
            |    currency TEXT,
            |    effectiveWhen INTEGER,
            |    entityQid TEXT,
            |    isAsync INTEGER,
            |    isReversed INTEGER,
            |    note TEXT,
            |    paymentPutUuid TEXT UNIQUE,
            |    qid TEXT,
            |    recorderStub TEXT,
            |    registrationPutUuid TEXT UNIQUE,
            |    remittanceCreditCommission REAL,
            |    remittanceFiatAmount REAL,
            |    runningBalanceCurrency TEXT,
            |    runningBalanceAmount REAL,
            |    source TEXT,
            |    sourceDisplayName TEXT,
            |    type TEXT,
            |    userBalanceDelta REAL,
            |    userStub TEXT,
            |    accountStub TEXT,
            |    accountStubRegistrationUuid TEXT,
            |    originalCreatedWhen INTEGER,
            |    originalEffectiveWhen INTEGER,
            |    originalEntityQid TEXT,
            |    originalIsAsync INTEGER,
            |    originalNote TEXT,
            |    originalProviderDisplayName TEXT,
            |    originalProviderTransactionId TEXT,
            |    originalRecorderStub TEXT,
            |    originalRemittanceCreditCommission REAL,
            |    originalRemittanceFiatAmount REAL,
            |    originalSource TEXT,
            |    originalSourceDisplayName TEXT,
            |    providerDisplayName TEXT,
            |    providerTransactionId TEXT,
            |    reversalCreatedWhen INTEGER,
            |    reversalEntityQid TEXT,
            |    reversalNote TEXT,
            |    reversalRecorderStub TEXT,
            |    PRIMARY KEY (qid),
            |    CHECK((paymentPutUuid IS NOT NULL AND registrationPutUuid IS NULL) OR (paymentPutUuid IS NULL AND registrationPutUuid IS NOT NULL) OR qid IS NOT NULL)
            |)
            """.trimMargin(), 0)
      }
      // Creates job_4_ without userStub, which step 63 appends. The plain CREATE means job_4_ must
      // be absent when this step runs.
      if (oldVersion <= 50 && newVersion > 50) {
        driver.execute(null, """
            |CREATE TABLE job_4_(
            |    errorCount INTEGER NOT NULL,
            |    errorElapsedTime INTEGER NOT NULL,
            |    groupRequest TEXT,
            |    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
            |    isMutation INTEGER NOT NULL,
            |    json TEXT NOT NULL,
            |    type TEXT NOT NULL
            |)
            """.trimMargin(), 0)
        // Copies every job_3_ row into job_4_, with the SELECT supplying NULL for groupRequest.
        // ids are copied too, so existing jobs keep them. SQLite raises the AUTOINCREMENT counter
        // to the largest id inserted, so new jobs continue above them. Example: job_3_ ids 1 to 7
        // give a next id of 8. The statement throws if job_3_ is missing or lacks any column named
        // here.
        driver.execute(null, """
            |INSERT INTO job_4_(errorCount, errorElapsedTime, groupRequest, id, isMutation, json, type)
            |SELECT
            |    errorCount,
            |    errorElapsedTime,
            |    NULL,
            |    id,
            |    isMutation,
            |    json,
            |    type
            |FROM job_3_
            """.trimMargin(), 0)
        // The drop must follow the copy above; running it first would leave nothing to copy and
        // lose the stored jobs.
        driver.execute(null, """DROP TABLE IF EXISTS job_3_""", 0)
        // account_1_ now keys on a nullable qid, with registrationUuid UNIQUE and a CHECK
        // requiring one of them. The columns are still those of step 42, including
        // collateralProductQid.
        driver.execute(null, """DROP TABLE IF EXISTS account_1_""", 0)
        driver.execute(null, """
            |CREATE TABLE account_1_(
            |    billingType TEXT NOT NULL,
            |    collateralProductQid TEXT,
            |    clientQid TEXT,
            |    currency TEXT NOT NULL,
            |    groupName TEXT,
            |    hasBeenUnlocked INTEGER,
            |    isBackpayRequired INTEGER NOT NULL,
            |    isPostpaid INTEGER,
            |    isTesting INTEGER NOT NULL,
            |    lastNumber TEXT,
            |    lastUpdated INTEGER,
            |    latestPaymentAmount REAL NOT NULL,
            |    latestPaymentWhen INTEGER NOT NULL,
            |    links TEXT NOT NULL,
            |    nominalTerm REAL,
            |    number INTEGER,
            |    paymentDueWhen INTEGER,
            |    priceClockHour REAL,
            |    priceUpfront REAL,
            |    priceWattHour REAL,
            |    qid TEXT,
            |    referralsRemaining INTEGER,
            |    registrationDate INTEGER,
            |    registrationUuid TEXT UNIQUE,
            |    state TEXT NOT NULL,
            |    totalPaid REAL NOT NULL,
            |    totalUnconsumedMoney REAL NOT NULL,
            |    uiInitialPeriod INTEGER,
            |    uiPaymentPeriod INTEGER,
            |    unlockPrice REAL,
            |    valueDivisor REAL NOT NULL,
            |    valueMinimum REAL NOT NULL,
            |    PRIMARY KEY (qid),
            |    CHECK(registrationUuid IS NOT NULL OR qid IS NOT NULL)
            |)
            """.trimMargin(), 0)
        // client_1_ adopts the qid-or-registrationUuid identity rule, and earlier client rows are
        // discarded.
        driver.execute(null, """DROP TABLE IF EXISTS client_1_""", 0)
        driver.execute(null, """
            |CREATE TABLE client_1_(
            |    body TEXT,
            |    name TEXT,
            |    primaryPhone TEXT,
            |    qid TEXT,
            |    registrationUuid TEXT UNIQUE,
            |    PRIMARY KEY (qid),
            |    CHECK(registrationUuid IS NOT NULL OR qid IS NOT NULL)
            |)
            """.trimMargin(), 0)
        // note_1_ gets the layout create still uses, with identity by qid or uuid and optional
        // account identifiers.
        driver.execute(null, """DROP TABLE IF EXISTS note_1_""", 0)
        driver.execute(null, """
            |CREATE TABLE note_1_(
            |    accountQid TEXT,
            |    accountRegistrationUuid TEXT,
            |    body TEXT NOT NULL,
            |    recordedWhen INTEGER NOT NULL,
            |    lastNoteUpdate TEXT,
            |    qid TEXT,
            |    recorderStub TEXT NOT NULL,
            |    uuid TEXT UNIQUE,
            |    PRIMARY KEY (qid),
            |    CHECK(uuid IS NOT NULL OR qid IS NOT NULL)
            |)
            """.trimMargin(), 0)
        // This unit_1_ has activationSyncProtocols, embedded, imageUrl and name, and a nullable
        // productQid. Step 76 replaces these with the condition and keycode fields.
        driver.execute(null, """DROP TABLE IF EXISTS unit_1_""", 0)
        driver.execute(null, """
            |CREATE TABLE unit_1_(
            |    accountQid TEXT,
            |    accountRegistrationUuid TEXT,
            |    activationSyncProtocols TEXT NOT NULL,
            |    defaultAccountNumber TEXT NOT NULL,
            |    disabledWhen INTEGER,
            |    embedded TEXT,
            |    imageUrl TEXT,
            |    isUnlocked INTEGER NOT NULL,
            |    lastMessageId INTEGER,
            |    maxMessageId INTEGER,
            |    name TEXT NOT NULL,
            |    productQid TEXT,
            |    protocol TEXT,
            |    qid TEXT NOT NULL PRIMARY KEY,
            |    secretKey TEXT,
            |    signature TEXT NOT NULL
            |)
            """.trimMargin(), 0)
        // user_account_association_1_ gets the layout create uses. The rebuild clears existing
        // links.
        driver.execute(null, """DROP TABLE IF EXISTS user_account_association_1_""", 0)
        driver.execute(null, """
            |CREATE TABLE user_account_association_1_(
            |    accountQid TEXT,
            |    accountRegistrationUuid TEXT,
            |    isPrimary INTEGER,
            |    position INTEGER,
            |    userQid TEXT,
            |    PRIMARY KEY (accountQid, userQid, isPrimary),
            |    CHECK(accountRegistrationUuid IS NOT NULL OR accountQid IS NOT NULL),
            |    UNIQUE(accountRegistrationUuid, userQid, isPrimary)
            |)
            """.trimMargin(), 0)
        // prospect_1_ moves from the composite key to a nullable qid key with uuid UNIQUE and the
        // CHECK, and gains isGroupRemetering and the confirmation and name fields.
        driver.execute(null, """DROP TABLE IF EXISTS prospect_1_""", 0)
        driver.execute(null, """
            |CREATE TABLE prospect_1_(
            |    clientQid TEXT,
            |    confirmationUpdate TEXT,
            |    confirmationCreatedWhen INTEGER,
            |    embedded TEXT,
            |    formCompletedWhen INTEGER,
            |    formStartedWhen INTEGER,
            |    isGroupRemetering INTEGER,
            |    lastChangedWhen INTEGER,
            |    lastUpdated INTEGER,
            |    prospectName TEXT,
            |    prospectPhone TEXT,
            |    productNameList TEXT,
            |    qid TEXT,
            |    status TEXT,
            |    submittedWhen INTEGER,
            |    userStubList TEXT,
            |    uuid TEXT UNIQUE,
            |    PRIMARY KEY (qid),
            |    CHECK(uuid IS NOT NULL OR qid IS NOT NULL)
            |)
            """.trimMargin(), 0)
      }
      // Creates organization_2_ with four columns. The three later columns are appended by steps
      // 82 to 84.
      if (oldVersion <= 51 && newVersion > 51) {
        driver.execute(null, """
            |CREATE TABLE organization_2_ (
            |    links TEXT,
            |    name TEXT NOT NULL,
            |    paymentCategories TEXT,
            |    qid TEXT NOT NULL PRIMARY KEY
            |)
            """.trimMargin(), 0)
        // Fills the new table from organization_1_, renaming orgLinks to links and starting
        // paymentCategories as NULL. If organization_1_ is missing or lacks these columns, this
        // statement throws before the drop below runs, so the source is not lost.
        driver.execute(null, """
            |INSERT INTO organization_2_(
            |    links,
            |    name,
            |    paymentCategories,
            |    qid
            |)
            |SELECT
            |    orgLinks,
            |    name,
            |    NULL,
            |    qid
            |FROM organization_1_
            """.trimMargin(), 0)
        // Runs after the copy, so organization rows survive the rename.
        driver.execute(null, """DROP TABLE IF EXISTS organization_1_""", 0)
      }
      // Rebuilds time_cache_1_ to add the two taskList columns. The table is cleared again.
      if (oldVersion <= 52 && newVersion > 52) {
        driver.execute(null, """DROP TABLE IF EXISTS time_cache_1_""", 0)
        driver.execute(null, """
            |CREATE TABLE time_cache_1_ (
            |    id TEXT NOT NULL PRIMARY KEY,
            |    agentListCacheTime INTEGER,
            |    agentListCacheTimeElapsed INTEGER,
            |    appUpdateCheckTime INTEGER,
            |    appUpdateCheckTimeElapsed INTEGER,
            |    clientAttributeCacheTime INTEGER,
            |    clientAttributeCacheTimeElapsed INTEGER,
            |    clientListCacheTime INTEGER,
            |    clientListCacheTimeElapsed INTEGER,
            |    diskSpaceCheckTime INTEGER,
            |    diskSpaceCheckTimeElapsed INTEGER,
            |    groupListCacheTime INTEGER,
            |    groupListCacheTimeElapsed INTEGER,
            |    pendingReportCacheTimeElapsed INTEGER,
            |    prospectListCacheTime INTEGER,
            |    prospectListCacheTimeElapsed INTEGER,
            |    registrationInputListCacheTime INTEGER,
            |    registrationInputListCacheTimeElapsed INTEGER,
            |    sessionCacheTime INTEGER,
            |    sessionCacheTimeElapsed INTEGER,
            |    stockListCacheTime INTEGER,
            |    stockListCacheTimeElapsed INTEGER,
            |    stockRecipientListCacheTime INTEGER,
            |    stockRecipientListCacheTimeElapsed INTEGER,
            |    balanceCacheTime INTEGER,
            |    taskListCacheTime INTEGER,
            |    taskListCacheTimeElapsed INTEGER,
            |    transactionCacheTime INTEGER,
            |    transactionsCacheTimeElapsed INTEGER
            |)
            """.trimMargin(), 0)
        // First task_1_ layout, with no DROP before it, so task_1_ must be absent. It already uses
        // the qid-or-uuid identity rule.
        driver.execute(null, """
            |CREATE TABLE task_1_ (
            |    accountNumber TEXT,
            |    closedWhen INTEGER,
            |    dueWhen INTEGER,
            |    priority TEXT,
            |    qid TEXT,
            |    resolution TEXT,
            |    type TEXT,
            |    uuid TEXT UNIQUE,
            |    PRIMARY KEY (qid),
            |    CHECK(uuid IS NOT NULL OR qid IS NOT NULL)
            |)
            """.trimMargin(), 0)
      }
      // Adds the account fields, the two assignedTo name columns, instruction, number and status
      // to task_1_. The rebuild discards stored tasks.
      if (oldVersion <= 53 && newVersion > 53) {
        driver.execute(null, """DROP TABLE IF EXISTS task_1_""", 0)
        driver.execute(null, """
            |CREATE TABLE task_1_ (
            |    accountNumber TEXT,
            |    accountQid TEXT,
            |    accountState TEXT,
            |    assignedToFirstName TEXT,
            |    assignedToLastName TEXT,
            |    closedWhen INTEGER,
            |    dueWhen INTEGER,
            |    instruction TEXT,
            |    number TEXT,
            |    priority TEXT,
            |    qid TEXT,
            |    resolution TEXT,
            |    status TEXT,
            |    type TEXT,
            |    uuid TEXT UNIQUE,
            |    PRIMARY KEY (qid),
            |    CHECK(uuid IS NOT NULL OR qid IS NOT NULL)
            |)
            """.trimMargin(), 0)
      }
      // Adds channel between assignedToLastName and closedWhen, and clears task_1_ once more.
      if (oldVersion <= 54 && newVersion > 54) {
        driver.execute(null, """DROP TABLE IF EXISTS task_1_""", 0)
        driver.execute(null, """
            |CREATE TABLE task_1_ (
            |    accountNumber TEXT,
            |    accountQid TEXT,
            |    accountState TEXT,
            |    assignedToFirstName TEXT,
            |    assignedToLastName TEXT,
            |    channel TEXT,
            |    closedWhen INTEGER,
            |    dueWhen INTEGER,
            |    instruction TEXT,
            |    number TEXT,
            |    priority TEXT,
            |    qid TEXT,
            |    resolution TEXT,
            |    status TEXT,
            |    type TEXT,
            |    uuid TEXT UNIQUE,
            |    PRIMARY KEY (qid),
            |    CHECK(uuid IS NOT NULL OR qid IS NOT NULL)
            |)
            """.trimMargin(), 0)
      }
      // Three ALTERs keep existing unit_1_ rows and leave the new condition columns NULL in them.
      // unit_1_ must exist, which step 50 guarantees during an upgrade that passes through it.
      if (oldVersion <= 55 && newVersion > 55) {
        driver.execute(null,
            """ALTER TABLE unit_1_ ADD COLUMN conditionDisplayName TEXT""", 0)
        driver.execute(null, """ALTER TABLE unit_1_ ADD COLUMN conditionOptionQid TEXT""", 0)
        driver.execute(null, """ALTER TABLE unit_1_ ADD COLUMN conditionValue TEXT""", 0)
      }
      // These two ALTERs add columns to time_cache_1_ without clearing it, unlike the earlier
      // rebuilds. Step 58 later rebuilds the table anyway.
      if (oldVersion <= 56 && newVersion > 56) {
        driver.execute(null,
            """ALTER TABLE time_cache_1_ ADD COLUMN unitConditionOptionsCacheTime INTEGER""", 0)
        driver.execute(null,
            """ALTER TABLE time_cache_1_ ADD COLUMN unitConditionOptionsCacheTimeElapsed INTEGER""",
            0)
        // Camel-cased table name, unlike create's unit_condition_option_1_. Step 61 alters this
        // table, and step 76 drops it and creates the underscored one.
        driver.execute(null, """
            |CREATE TABLE unitConditionOption_1_ (
            |    displayName TEXT,
            |    isDefault INTEGER,
            |    qid TEXT,
            |    value TEXT,
            |    PRIMARY KEY (qid)
            |)
            """.trimMargin(), 0)
      }
      // First task_update_1_, keyed by a NOT NULL qid. The plain CREATE means the table must not
      // exist yet.
      if (oldVersion <= 57 && newVersion > 57) {
        driver.execute(null, """
            |CREATE TABLE task_update_1_ (
            |    assignedToFirstName TEXT,
            |    assignedToLastName TEXT,
            |    channel TEXT,
            |    createdWhen INTEGER,
            |    dueWhen INTEGER,
            |    instruction TEXT,
            |    note TEXT,
            |    priority TEXT,
            |    qid TEXT NOT NULL PRIMARY KEY,
            |    recorderStub TEXT,
            |    resolution TEXT,
            |    status TEXT,
            |    taskQid TEXT,
            |    type TEXT,
            |    version INTEGER
            |)
            """.trimMargin(), 0)
      }
      // Drops recent_agent_1_, stock_recipient_1_ and time_cache_1_. stock_recipient_1_ gets no
      // replacement. The other two come back in the shapes create uses, so both start empty.
      if (oldVersion <= 58 && newVersion > 58) {
        driver.execute(null, """DROP TABLE IF EXISTS recent_agent_1_""", 0)
        driver.execute(null, """DROP TABLE IF EXISTS stock_recipient_1_""", 0)
        driver.execute(null, """DROP TABLE IF EXISTS time_cache_1_""", 0)
        driver.execute(null, """
            |CREATE TABLE recent_agent_1_ (
            |    context TEXT,
            |    effectiveWhen INTEGER,
            |    qid TEXT NOT NULL PRIMARY KEY
            |)
            """.trimMargin(), 0)
        driver.execute(null, """
            |CREATE TABLE time_cache_1_ (
            |    id TEXT NOT NULL PRIMARY KEY,
            |    agentListCacheTime INTEGER,
            |    agentListCacheTimeElapsed INTEGER,
            |    appUpdateCheckTime INTEGER,
            |    appUpdateCheckTimeElapsed INTEGER,
            |    balanceCacheTime INTEGER,
            |    clientAttributeCacheTime INTEGER,
            |    clientAttributeCacheTimeElapsed INTEGER,
            |    clientListCacheTime INTEGER,
            |    clientListCacheTimeElapsed INTEGER,
            |    diskSpaceCheckTime INTEGER,
            |    diskSpaceCheckTimeElapsed INTEGER,
            |    groupListCacheTime INTEGER,
            |    groupListCacheTimeElapsed INTEGER,
            |    pendingReportCacheTimeElapsed INTEGER,
            |    prospectListCacheTime INTEGER,
            |    prospectListCacheTimeElapsed INTEGER,
            |    registrationInputListCacheTime INTEGER,
            |    registrationInputListCacheTimeElapsed INTEGER,
            |    sessionCacheTime INTEGER,
            |    sessionCacheTimeElapsed INTEGER,
            |    stockListCacheTime INTEGER,
            |    stockListCacheTimeElapsed INTEGER,
            |    stockRecipientListCacheTime INTEGER,
            |    stockRecipientListCacheTimeElapsed INTEGER,
            |    taskListCacheTime INTEGER,
            |    taskListCacheTimeElapsed INTEGER,
            |    transactionCacheTime INTEGER,
            |    transactionsCacheTimeElapsed INTEGER,
            |    unitConditionOptionsCacheTime INTEGER,
            |    unitConditionOptionsCacheTimeElapsed INTEGER
            |)
            """.trimMargin(), 0)
      }
      // task_1_ replaces the two assignedTo name columns with assignee, gains attributeValues and
      // loses channel. task_update_1_ below gets the same assignee change, and both tables are
      // cleared.
      if (oldVersion <= 59 && newVersion > 59) {
        driver.execute(null, """DROP TABLE IF EXISTS task_1_""", 0)
        driver.execute(null, """
            |CREATE TABLE task_1_ (
            |    accountNumber TEXT,
            |    accountQid TEXT,
            |    accountState TEXT,
            |    assignee TEXT,
            |    attributeValues TEXT,
            |    closedWhen INTEGER,
            |    dueWhen INTEGER,
            |    instruction TEXT,
            |    number TEXT,
            |    priority TEXT,
            |    qid TEXT,
            |    resolution TEXT,
            |    status TEXT,
            |    type TEXT,
            |    uuid TEXT UNIQUE,
            |    PRIMARY KEY (qid),
            |    CHECK(uuid IS NOT NULL OR qid IS NOT NULL)
            |)
            """.trimMargin(), 0)
        driver.execute(null, """DROP TABLE IF EXISTS task_update_1_""", 0)
        driver.execute(null, """
            |CREATE TABLE task_update_1_ (
            |    assignee TEXT,
            |    channel TEXT,
            |    createdWhen INTEGER,
            |    dueWhen INTEGER,
            |    instruction TEXT,
            |    note TEXT,
            |    priority TEXT,
            |    qid TEXT NOT NULL PRIMARY KEY,
            |    recorderStub TEXT,
            |    resolution TEXT,
            |    status TEXT,
            |    taskQid TEXT,
            |    type TEXT,
            |    version INTEGER
            |)
            """.trimMargin(), 0)
      }
      // Appends lastUpdated and keeps existing rows. No step in this method creates
      // stock_unit_status_1_, so the table must already exist when an upgrade reaches this step.
      if (oldVersion <= 60 && newVersion > 60) {
        driver.execute(null,
            """ALTER TABLE stock_unit_status_1_ ADD COLUMN lastUpdated INTEGER""", 0)
      }
      // Adds organizationQid to the camel-cased table from step 56. Step 76 drops that whole
      // table, so this column is gone after an upgrade past 76.
      if (oldVersion <= 61 && newVersion > 61) {
        driver.execute(null,
            """ALTER TABLE unitConditionOption_1_ ADD COLUMN organizationQid INTEGER""", 0)
      }
      // task_update_1_ switches to the qid-or-uuid identity rule: qid loses NOT NULL, and uuid
      // becomes UNIQUE with the CHECK.
      if (oldVersion <= 62 && newVersion > 62) {
        driver.execute(null, """DROP TABLE IF EXISTS task_update_1_""", 0)
        driver.execute(null, """
            |CREATE TABLE task_update_1_ (
            |    assignee TEXT,
            |    channel TEXT,
            |    createdWhen INTEGER,
            |    dueWhen INTEGER,
            |    instruction TEXT,
            |    note TEXT,
            |    priority TEXT,
            |    qid TEXT,
            |    recorderStub TEXT,
            |    resolution TEXT,
            |    status TEXT,
            |    taskQid TEXT,
            |    type TEXT,
            |    uuid TEXT UNIQUE,
            |    version INTEGER,
            |    PRIMARY KEY (qid),
            |    CHECK(uuid IS NOT NULL OR qid IS NOT NULL)
            |)
            """.trimMargin(), 0)
      }
      // Appends userStub to job_4_ with ALTER, so queued jobs survive and hold NULL there.
      if (oldVersion <= 63 && newVersion > 63) {
        driver.execute(null, """ALTER TABLE job_4_ ADD COLUMN userStub TEXT""", 0)
      }
      // Rebuild that adds isDueWhenRemoved and isInstructionRemoved. This is the task_update_1_
      // layout create uses.
      if (oldVersion <= 64 && newVersion > 64) {
        driver.execute(null, """DROP TABLE IF EXISTS task_update_1_""", 0)
        driver.execute(null, """
            |CREATE TABLE task_update_1_ (
            |    assignee TEXT,
            |    channel TEXT,
            |    createdWhen INTEGER,
            |    dueWhen INTEGER,
            |    instruction TEXT,
            |    isDueWhenRemoved INTEGER,
            |    isInstructionRemoved INTEGER,
            |    note TEXT,
            |    priority TEXT,
            |    qid TEXT,
            |    recorderStub TEXT,
            |    resolution TEXT,
            |    status TEXT,
            |    taskQid TEXT,
            |    type TEXT,
            |    uuid TEXT UNIQUE,
            |    version INTEGER,
            |    PRIMARY KEY (qid),
            |    CHECK(uuid IS NOT NULL OR qid IS NOT NULL)
            |)
            """.trimMargin(), 0)
      }
      // group_1_ gains isTradeInRequired. Groups stored so far are dropped.
      if (oldVersion <= 65 && newVersion > 65) {
        driver.execute(null, """DROP TABLE IF EXISTS group_1_""", 0)
        driver.execute(null, """
            |CREATE TABLE group_1_ (
            |    billingType TEXT NOT NULL,
            |    currency TEXT NOT NULL,
            |    embedded TEXT,
            |    initialValue REAL NOT NULL,
            |    isBackpayRequired INTEGER NOT NULL,
            |    isCollateralRequired INTEGER,
            |    isTesting INTEGER NOT NULL,
            |    isTradeInRequired INTEGER,
            |    name TEXT NOT NULL,
            |    nominalTerm REAL,
            |    priceClockHour REAL,
            |    priceUnlock REAL,
            |    priceUpfront REAL NOT NULL,
            |    priceWattHour REAL,
            |    qid TEXT NOT NULL PRIMARY KEY,
            |    requiresApproval INTEGER NOT NULL,
            |    uiInitialPeriod INTEGER,
            |    uiPaymentPeriod INTEGER,
            |    url TEXT NOT NULL,
            |    userQid TEXT NOT NULL,
            |    valueDivisor REAL NOT NULL,
            |    valueMinimum REAL NOT NULL
            |)
            """.trimMargin(), 0)
        // prospect_1_ gains isGroupTradeIn beside isGroupRemetering. Both columns are removed
        // again at step 72.
        driver.execute(null, """DROP TABLE IF EXISTS prospect_1_""", 0)
        driver.execute(null, """
            |CREATE TABLE prospect_1_(
            |    clientQid TEXT,
            |    confirmationUpdate TEXT,
            |    confirmationCreatedWhen INTEGER,
            |    embedded TEXT,
            |    formCompletedWhen INTEGER,
            |    formStartedWhen INTEGER,
            |    isGroupRemetering INTEGER,
            |    isGroupTradeIn INTEGER,
            |    lastChangedWhen INTEGER,
            |    lastUpdated INTEGER,
            |    prospectName TEXT,
            |    prospectPhone TEXT,
            |    productNameList TEXT,
            |    qid TEXT,
            |    status TEXT,
            |    submittedWhen INTEGER,
            |    userStubList TEXT,
            |    uuid TEXT UNIQUE,
            |    PRIMARY KEY (qid),
            |    CHECK(uuid IS NOT NULL OR qid IS NOT NULL)
            |)
            """.trimMargin(), 0)
      }
      // Rebuilds sales_restriction_1_ with a key over all three columns and no REFERENCES. Step 76
      // rebuilds it again.
      if (oldVersion <= 66 && newVersion > 66) {
        driver.execute(null, """DROP TABLE IF EXISTS sales_restriction_1_""", 0)
        driver.execute(null, """
            |CREATE TABLE sales_restriction_1_ (
            |    groupQid TEXT NOT NULL,
            |    type TEXT NOT NULL,
            |    unitConditionQid TEXT NOT NULL,
            |    PRIMARY KEY (groupQid, type, unitConditionQid)
            |)
            """.trimMargin(), 0)
      }
      // Adds a nullable INTEGER flag to client_1_. Rows that existed before this step read NULL,
      // not 0.
      if (oldVersion <= 67 && newVersion > 67) {
        driver.execute(null, """ALTER TABLE client_1_ ADD COLUMN uploadToS3BugFixed INTEGER""", 0)
      }
      // Appends lastUpdated to task_1_, which is why create lists it last.
      if (oldVersion <= 68 && newVersion > 68) {
        driver.execute(null, """ALTER TABLE task_1_ ADD COLUMN lastUpdated INTEGER""", 0)
      }
      // Appends upgradeType to group_1_. The rebuilds at steps 72 and 76 keep it as the final
      // column.
      if (oldVersion <= 69 && newVersion > 69) {
        driver.execute(null, """ALTER TABLE group_1_ ADD COLUMN upgradeType TEXT""", 0)
      }
      // Appends serialNumber to unit_1_, with NULL in existing rows. Step 76 later rebuilds the
      // table with serialNumber kept.
      if (oldVersion <= 70 && newVersion > 70) {
        driver.execute(null, """ALTER TABLE unit_1_ ADD COLUMN serialNumber TEXT""", 0)
      }
      // prospect_1_ gains tradeInProperties. Stored prospects are discarded.
      if (oldVersion <= 71 && newVersion > 71) {
        driver.execute(null, """DROP TABLE IF EXISTS prospect_1_""", 0)
        driver.execute(null, """
            |CREATE TABLE prospect_1_ (
            |    clientQid TEXT,
            |    confirmationUpdate TEXT,
            |    confirmationCreatedWhen INTEGER,
            |    embedded TEXT,
            |    formCompletedWhen INTEGER,
            |    formStartedWhen INTEGER,
            |    isGroupRemetering INTEGER,
            |    isGroupTradeIn INTEGER,
            |    lastChangedWhen INTEGER,
            |    lastUpdated INTEGER,
            |    prospectName TEXT,
            |    prospectPhone TEXT,
            |    productNameList TEXT,
            |    qid TEXT,
            |    status TEXT,
            |    submittedWhen INTEGER,
            |    tradeInProperties TEXT,
            |    userStubList TEXT,
            |    uuid TEXT UNIQUE,
            |    PRIMARY KEY (qid),
            |    CHECK(uuid IS NOT NULL OR qid IS NOT NULL)
            |)
            """.trimMargin(), 0)
      }
      // prospect_1_ loses isGroupRemetering and isGroupTradeIn and gains qualifyingAction.
      if (oldVersion <= 72 && newVersion > 72) {
        driver.execute(null, """DROP TABLE IF EXISTS prospect_1_""", 0)
        driver.execute(null, """
            |CREATE TABLE prospect_1_ (
            |    clientQid TEXT,
            |    confirmationUpdate TEXT,
            |    confirmationCreatedWhen INTEGER,
            |    embedded TEXT,
            |    formCompletedWhen INTEGER,
            |    formStartedWhen INTEGER,
            |    lastChangedWhen INTEGER,
            |    lastUpdated INTEGER,
            |    prospectName TEXT,
            |    prospectPhone TEXT,
            |    productNameList TEXT,
            |    qid TEXT,
            |    qualifyingAction TEXT,
            |    status TEXT,
            |    submittedWhen INTEGER,
            |    tradeInProperties TEXT,
            |    userStubList TEXT,
            |    uuid TEXT UNIQUE,
            |    PRIMARY KEY (qid),
            |    CHECK(uuid IS NOT NULL OR qid IS NOT NULL)
            |)
            """.trimMargin(), 0)
        // group_1_ swaps requiresApproval for isApprovalRequired and adds qualifyingAction. It
        // drops isCollateralRequired and isTradeInRequired and keeps upgradeType last.
        driver.execute(null, """DROP TABLE IF EXISTS group_1_""", 0)
        driver.execute(null, """
            |CREATE TABLE group_1_ (
            |    billingType TEXT NOT NULL,
            |    currency TEXT NOT NULL,
            |    embedded TEXT,
            |    initialValue REAL NOT NULL,
            |    isApprovalRequired INTEGER NOT NULL,
            |    isBackpayRequired INTEGER NOT NULL,
            |    isTesting INTEGER NOT NULL,
            |    name TEXT NOT NULL,
            |    nominalTerm REAL,
            |    priceClockHour REAL,
            |    priceUnlock REAL,
            |    priceUpfront REAL NOT NULL,
            |    priceWattHour REAL,
            |    qid TEXT NOT NULL PRIMARY KEY,
            |    qualifyingAction TEXT,
            |    uiInitialPeriod INTEGER,
            |    uiPaymentPeriod INTEGER,
            |    url TEXT NOT NULL,
            |    userQid TEXT NOT NULL,
            |    valueDivisor REAL NOT NULL,
            |    valueMinimum REAL NOT NULL,
            |    upgradeType TEXT
            |)
            """.trimMargin(), 0)
      }
      // prospect_1_ gains tradeInAccountQid.
      if (oldVersion <= 73 && newVersion > 73) {
        driver.execute(null, """DROP TABLE IF EXISTS prospect_1_""", 0)
        driver.execute(null, """
            |CREATE TABLE prospect_1_(
            |    clientQid TEXT,
            |    confirmationUpdate TEXT,
            |    confirmationCreatedWhen INTEGER,
            |    embedded TEXT,
            |    formCompletedWhen INTEGER,
            |    formStartedWhen INTEGER,
            |    lastChangedWhen INTEGER,
            |    lastUpdated INTEGER,
            |    prospectName TEXT,
            |    prospectPhone TEXT,
            |    productNameList TEXT,
            |    qid TEXT,
            |    qualifyingAction TEXT,
            |    status TEXT,
            |    submittedWhen INTEGER,
            |    tradeInAccountQid TEXT,
            |    tradeInProperties TEXT,
            |    userStubList TEXT,
            |    uuid TEXT UNIQUE,
            |    PRIMARY KEY (qid),
            |    CHECK(uuid IS NOT NULL OR qid IS NOT NULL)
            |)
            """.trimMargin(), 0)
        // account_1_ gains forwardUpgradeQid and upgradeQid, and all accounts are cleared.
        driver.execute(null, """DROP TABLE IF EXISTS account_1_""", 0)
        driver.execute(null, """
            |CREATE TABLE account_1_(
            |    billingType TEXT NOT NULL,
            |    collateralProductQid TEXT,
            |    clientQid TEXT,
            |    currency TEXT NOT NULL,
            |    forwardUpgradeQid TEXT,
            |    groupName TEXT,
            |    hasBeenUnlocked INTEGER,
            |    isBackpayRequired INTEGER NOT NULL,
            |    isPostpaid INTEGER,
            |    isTesting INTEGER NOT NULL,
            |    lastNumber TEXT,
            |    lastUpdated INTEGER,
            |    latestPaymentAmount REAL NOT NULL,
            |    latestPaymentWhen INTEGER NOT NULL,
            |    links TEXT NOT NULL,
            |    nominalTerm REAL,
            |    number INTEGER,
            |    paymentDueWhen INTEGER,
            |    priceClockHour REAL,
            |    priceUpfront REAL,
            |    priceWattHour REAL,
            |    qid TEXT,
            |    referralsRemaining INTEGER,
            |    registrationDate INTEGER,
            |    registrationUuid TEXT UNIQUE,
            |    state TEXT NOT NULL,
            |    totalPaid REAL NOT NULL,
            |    totalUnconsumedMoney REAL NOT NULL,
            |    uiInitialPeriod INTEGER,
            |    uiPaymentPeriod INTEGER,
            |    unlockPrice REAL,
            |    upgradeQid TEXT,
            |    valueDivisor REAL NOT NULL,
            |    valueMinimum REAL NOT NULL,
            |    PRIMARY KEY (qid),
            |    CHECK(registrationUuid IS NOT NULL OR qid IS NOT NULL)
            |)
            """.trimMargin(), 0)
        // First upgrade_1_, with no DROP before it, so the table must be absent. Steps 74 and 75
        // rebuild it.
        driver.execute(null, """
            |CREATE TABLE upgrade_1_(
            |    newAccountNumber TEXT,
            |    newAccountQid TEXT,
            |    oldAccountLastNumber TEXT,
            |    oldAccountQid TEXT,
            |    qid TEXT NOT NULL PRIMARY KEY
            |)
            """.trimMargin(), 0)
      }
      // upgrade_1_ adds the creation, recorder, embedded and number fields plus a type column. The
      // rows from step 73 are discarded.
      if (oldVersion <= 74 && newVersion > 74) {
        driver.execute(null, """DROP TABLE IF EXISTS upgrade_1_""", 0)
        driver.execute(null, """
            |CREATE TABLE upgrade_1_(
            |    createdWhen INTEGER,
            |    embedded TEXT,
            |    newAccountLastNumber TEXT,
            |    newAccountNumber TEXT,
            |    newAccountQid TEXT,
            |    oldAccountLastNumber TEXT,
            |    oldAccountNumber TEXT,
            |    oldAccountQid TEXT,
            |    qid TEXT NOT NULL PRIMARY KEY,
            |    recorderUserStub TEXT,
            |    type TEXT
            |)
            """.trimMargin(), 0)
        // prospect_1_ adds tradeInAccountNumber and tradeInAccountPercentPaid.
        driver.execute(null, """DROP TABLE IF EXISTS prospect_1_""", 0)
        driver.execute(null, """
            |CREATE TABLE prospect_1_(
            |    clientQid TEXT,
            |    confirmationUpdate TEXT,
            |    confirmationCreatedWhen INTEGER,
            |    embedded TEXT,
            |    formCompletedWhen INTEGER,
            |    formStartedWhen INTEGER,
            |    lastChangedWhen INTEGER,
            |    lastUpdated INTEGER,
            |    prospectName TEXT,
            |    prospectPhone TEXT,
            |    productNameList TEXT,
            |    qid TEXT,
            |    qualifyingAction TEXT,
            |    status TEXT,
            |    submittedWhen INTEGER,
            |    tradeInAccountNumber TEXT,
            |    tradeInAccountPercentPaid REAL,
            |    tradeInAccountQid TEXT,
            |    tradeInProperties TEXT,
            |    userStubList TEXT,
            |    uuid TEXT UNIQUE,
            |    PRIMARY KEY (qid),
            |    CHECK(uuid IS NOT NULL OR qid IS NOT NULL)
            |)
            """.trimMargin(), 0)
      }
      // Same columns as step 74, but the final column is named action instead of type. This is the
      // upgrade_1_ layout create uses.
      if (oldVersion <= 75 && newVersion > 75) {
        driver.execute(null, """DROP TABLE IF EXISTS upgrade_1_""", 0)
        driver.execute(null, """
            |CREATE TABLE upgrade_1_(
            |    createdWhen INTEGER,
            |    embedded TEXT,
            |    newAccountLastNumber TEXT,
            |    newAccountNumber TEXT,
            |    newAccountQid TEXT,
            |    oldAccountLastNumber TEXT,
            |    oldAccountNumber TEXT,
            |    oldAccountQid TEXT,
            |    qid TEXT NOT NULL PRIMARY KEY,
            |    recorderUserStub TEXT,
            |    action TEXT
            |)
            """.trimMargin(), 0)
      }
      // The largest step. account_1_ drops collateralProductQid, and hasBeenUnlocked and
      // isPostpaid become NOT NULL, giving the layout create uses.
      if (oldVersion <= 76 && newVersion > 76) {
        driver.execute(null, """DROP TABLE IF EXISTS account_1_""", 0)
        driver.execute(null, """
            |CREATE TABLE account_1_(
            |    billingType TEXT NOT NULL,
            |    clientQid TEXT,
            |    currency TEXT NOT NULL,
            |    forwardUpgradeQid TEXT,
            |    groupName TEXT,
            |    hasBeenUnlocked INTEGER NOT NULL,
            |    isBackpayRequired INTEGER NOT NULL,
            |    isPostpaid INTEGER NOT NULL,
            |    isTesting INTEGER NOT NULL,
            |    lastNumber TEXT,
            |    lastUpdated INTEGER,
            |    latestPaymentAmount REAL NOT NULL,
            |    latestPaymentWhen INTEGER NOT NULL,
            |    links TEXT NOT NULL,
            |    nominalTerm REAL,
            |    number INTEGER,
            |    paymentDueWhen INTEGER,
            |    priceClockHour REAL,
            |    priceUpfront REAL,
            |    priceWattHour REAL,
            |    qid TEXT,
            |    referralsRemaining INTEGER,
            |    registrationDate INTEGER,
            |    registrationUuid TEXT UNIQUE,
            |    state TEXT NOT NULL,
            |    totalPaid REAL NOT NULL,
            |    totalUnconsumedMoney REAL NOT NULL,
            |    uiInitialPeriod INTEGER,
            |    uiPaymentPeriod INTEGER,
            |    unlockPrice REAL,
            |    upgradeQid TEXT,
            |    valueDivisor REAL NOT NULL,
            |    valueMinimum REAL NOT NULL,
            |    PRIMARY KEY (qid),
            |    CHECK(registrationUuid IS NOT NULL OR qid IS NOT NULL)
            |)
            """.trimMargin(), 0)
        // product_1_ is created here with no DROP before it, so it must be absent. It carries
        // protocol and type fields that step 81 moves to product_variant_1_.
        driver.execute(null, """
            |CREATE TABLE product_1_(
            |    imageUrl TEXT,
            |    syncProtocolList TEXT,
            |    isMeteredSmartPhone INTEGER NOT NULL,
            |    name TEXT,
            |    qid TEXT NOT NULL,
            |    type TEXT,
            |    PRIMARY KEY (qid)
            |)
            """.trimMargin(), 0)
        // Created without a DROP, in the layout create uses, referencing both group_1_ and
        // product_1_.
        driver.execute(null, """
            |CREATE TABLE group_product_association_1_(
            |    groupQid TEXT NOT NULL REFERENCES group_1_(qid),
            |    isUpgrade INTEGER NOT NULL,
            |    position INTEGER NOT NULL,
            |    productQid TEXT NOT NULL REFERENCES product_1_(qid),
            |    UNIQUE (productQid, groupQid, isUpgrade)
            |)
            """.trimMargin(), 0)
        // Removes the camel-cased table from step 56 along with any organizationQid data from step
        // 61. The underscored table below replaces it and starts empty.
        driver.execute(null, """DROP TABLE IF EXISTS unitConditionOption_1_""", 0)
        driver.execute(null, """
            |CREATE TABLE unit_condition_option_1_(
            |    displayName TEXT,
            |    isDefault INTEGER NOT NULL,
            |    organizationQid TEXT,
            |    qid TEXT NOT NULL,
            |    value TEXT,
            |    PRIMARY KEY (qid)
            |)
            """.trimMargin(), 0)
        // This rebuild uses UNIQUE over the three columns and REFERENCES on groupQid and
        // unitConditionQid.
        driver.execute(null, """DROP TABLE IF EXISTS sales_restriction_1_""", 0)
        driver.execute(null, """
            |CREATE TABLE sales_restriction_1_(
            |    groupQid TEXT NOT NULL REFERENCES group_1_(qid),
            |    type TEXT NOT NULL,
            |    unitConditionQid TEXT NOT NULL REFERENCES unit_condition_option_1_(qid),
            |    UNIQUE (groupQid, type, unitConditionQid)
            |)
            """.trimMargin(), 0)
        // group_1_ loses embedded and gains the isAllRegistrationCondition and
        // isAllReplacementCondition flags. This matches create.
        driver.execute(null, """DROP TABLE IF EXISTS group_1_""", 0)
        driver.execute(null, """
            |CREATE TABLE group_1_ (
            |    billingType TEXT NOT NULL,
            |    currency TEXT NOT NULL,
            |    initialValue REAL NOT NULL,
            |    isAllRegistrationCondition INTEGER NOT NULL,
            |    isAllReplacementCondition INTEGER NOT NULL,
            |    isApprovalRequired INTEGER NOT NULL,
            |    isBackpayRequired INTEGER NOT NULL,
            |    isTesting INTEGER NOT NULL,
            |    name TEXT NOT NULL,
            |    nominalTerm REAL,
            |    priceClockHour REAL,
            |    priceUnlock REAL,
            |    priceUpfront REAL NOT NULL,
            |    priceWattHour REAL,
            |    qid TEXT NOT NULL PRIMARY KEY,
            |    qualifyingAction TEXT,
            |    uiInitialPeriod INTEGER,
            |    uiPaymentPeriod INTEGER,
            |    url TEXT NOT NULL,
            |    userQid TEXT NOT NULL,
            |    valueDivisor REAL NOT NULL,
            |    valueMinimum REAL NOT NULL,
            |    upgradeType TEXT
            |)
            """.trimMargin(), 0)
        // unit_1_ gains latestKeycode and keeps the condition fields. productQid is nullable here
        // until step 81 makes it required.
        driver.execute(null, """DROP TABLE IF EXISTS unit_1_""", 0)
        driver.execute(null, """
            |CREATE TABLE unit_1_(
            |    accountQid TEXT,
            |    accountRegistrationUuid TEXT,
            |    conditionDisplayName TEXT,
            |    conditionOptionQid TEXT,
            |    conditionValue TEXT,
            |    defaultAccountNumber TEXT NOT NULL,
            |    disabledWhen INTEGER,
            |    isUnlocked INTEGER NOT NULL,
            |    lastMessageId INTEGER,
            |    latestKeycode TEXT,
            |    maxMessageId INTEGER,
            |    productQid TEXT,
            |    protocol TEXT,
            |    qid TEXT NOT NULL PRIMARY KEY,
            |    secretKey TEXT,
            |    serialNumber TEXT,
            |    signature TEXT NOT NULL
            |)
            """.trimMargin(), 0)
        // First account_product_association_1_, with no position column and no key. Step 77
        // replaces it.
        driver.execute(null, """
            |CREATE TABLE account_product_association_1_(
            |    accountQid TEXT,
            |    accountRegistrationUuid TEXT,
            |    productQid TEXT NOT NULL REFERENCES product_1_(qid),
            |    source TEXT NOT NULL,
            |    CHECK(accountRegistrationUuid IS NOT NULL OR accountQid IS NOT NULL)
            |)
            """.trimMargin(), 0)
      }
      // Rebuild adding a NOT NULL position and a key over accountQid, position and productQid.
      // Links stored under step 76's layout are lost.
      if (oldVersion <= 77 && newVersion > 77) {
        driver.execute(null, """DROP TABLE IF EXISTS account_product_association_1_""", 0)
        driver.execute(null, """
            |CREATE TABLE account_product_association_1_(
            |    accountQid TEXT,
            |    accountRegistrationUuid TEXT,
            |    position INTEGER NOT NULL,
            |    productQid TEXT NOT NULL REFERENCES product_1_(qid),
            |    source TEXT NOT NULL,
            |    PRIMARY KEY (accountQid, position, productQid),
            |    CHECK(accountRegistrationUuid IS NOT NULL OR accountQid IS NOT NULL)
            |)
            """.trimMargin(), 0)
      }
      // prospect_1_ drops confirmationUpdate.
      if (oldVersion <= 78 && newVersion > 78) {
        driver.execute(null, """DROP TABLE IF EXISTS prospect_1_""", 0)
        driver.execute(null, """
            |CREATE TABLE prospect_1_(
            |    clientQid TEXT,
            |    confirmationCreatedWhen INTEGER,
            |    embedded TEXT,
            |    formCompletedWhen INTEGER,
            |    formStartedWhen INTEGER,
            |    lastChangedWhen INTEGER,
            |    lastUpdated INTEGER,
            |    prospectName TEXT,
            |    prospectPhone TEXT,
            |    productNameList TEXT,
            |    qid TEXT,
            |    qualifyingAction TEXT,
            |    status TEXT,
            |    submittedWhen INTEGER,
            |    tradeInAccountNumber TEXT,
            |    tradeInAccountPercentPaid REAL,
            |    tradeInAccountQid TEXT,
            |    tradeInProperties TEXT,
            |    userStubList TEXT,
            |    uuid TEXT UNIQUE,
            |    PRIMARY KEY (qid),
            |    CHECK(uuid IS NOT NULL OR qid IS NOT NULL)
            |)
            """.trimMargin(), 0)
      }
      // prospect_1_ adds links between lastUpdated and prospectName.
      if (oldVersion <= 79 && newVersion > 79) {
        driver.execute(null, """DROP TABLE IF EXISTS prospect_1_""", 0)
        driver.execute(null, """
            |CREATE TABLE prospect_1_(
            |    clientQid TEXT,
            |    confirmationCreatedWhen INTEGER,
            |    embedded TEXT,
            |    formCompletedWhen INTEGER,
            |    formStartedWhen INTEGER,
            |    lastChangedWhen INTEGER,
            |    lastUpdated INTEGER,
            |    links TEXT,
            |    prospectName TEXT,
            |    prospectPhone TEXT,
            |    productNameList TEXT,
            |    qid TEXT,
            |    qualifyingAction TEXT,
            |    status TEXT,
            |    submittedWhen INTEGER,
            |    tradeInAccountNumber TEXT,
            |    tradeInAccountPercentPaid REAL,
            |    tradeInAccountQid TEXT,
            |    tradeInProperties TEXT,
            |    userStubList TEXT,
            |    uuid TEXT UNIQUE,
            |    PRIMARY KEY (qid),
            |    CHECK(uuid IS NOT NULL OR qid IS NOT NULL)
            |)
            """.trimMargin(), 0)
      }
      // prospect_1_ adds isResubmitChild and isResubmitParent, reaching the layout create uses.
      if (oldVersion <= 80 && newVersion > 80) {
        driver.execute(null, """DROP TABLE IF EXISTS prospect_1_""", 0)
        driver.execute(null, """
            |CREATE TABLE prospect_1_(
            |    clientQid TEXT,
            |    confirmationCreatedWhen INTEGER,
            |    embedded TEXT,
            |    formCompletedWhen INTEGER,
            |    formStartedWhen INTEGER,
            |    isResubmitChild INTEGER,
            |    isResubmitParent INTEGER,
            |    lastChangedWhen INTEGER,
            |    lastUpdated INTEGER,
            |    links TEXT,
            |    prospectName TEXT,
            |    prospectPhone TEXT,
            |    productNameList TEXT,
            |    qid TEXT,
            |    qualifyingAction TEXT,
            |    status TEXT,
            |    submittedWhen INTEGER,
            |    tradeInAccountNumber TEXT,
            |    tradeInAccountPercentPaid REAL,
            |    tradeInAccountQid TEXT,
            |    tradeInProperties TEXT,
            |    userStubList TEXT,
            |    uuid TEXT UNIQUE,
            |    PRIMARY KEY (qid),
            |    CHECK(uuid IS NOT NULL OR qid IS NOT NULL)
            |)
            """.trimMargin(), 0)
      }
      // Creates product_variant_1_ before product_1_ is dropped below. The CREATE has no IF NOT
      // EXISTS, so the table must be absent.
      if (oldVersion <= 81 && newVersion > 81) {
        driver.execute(null, """
            |CREATE TABLE product_variant_1_(
            |    syncProtocolList TEXT,
            |    isMeteredSmartPhone INTEGER NOT NULL,
            |    name TEXT,
            |    productQid TEXT NOT NULL REFERENCES product_1_(qid),
            |    qid TEXT NOT NULL,
            |    type TEXT,
            |    PRIMARY KEY (qid)
            |)
            """.trimMargin(), 0)
        // unit_1_ is rebuilt to require productVariantQid as well as productQid, both with
        // REFERENCES, and all units are discarded.
        driver.execute(null, """DROP TABLE IF EXISTS unit_1_""", 0)
        driver.execute(null, """
            |CREATE TABLE unit_1_(
            |    accountQid TEXT,
            |    accountRegistrationUuid TEXT,
            |    conditionDisplayName TEXT,
            |    conditionOptionQid TEXT,
            |    conditionValue TEXT,
            |    defaultAccountNumber TEXT NOT NULL,
            |    disabledWhen INTEGER,
            |    isUnlocked INTEGER NOT NULL,
            |    lastMessageId INTEGER,
            |    latestKeycode TEXT,
            |    maxMessageId INTEGER,
            |    productQid TEXT NOT NULL REFERENCES product_1_(qid),
            |    productVariantQid TEXT NOT NULL REFERENCES product_variant_1_(qid),
            |    protocol TEXT,
            |    qid TEXT NOT NULL PRIMARY KEY,
            |    secretKey TEXT,
            |    serialNumber TEXT,
            |    signature TEXT NOT NULL
            |)
            """.trimMargin(), 0)
        // product_1_ is recreated with only imageUrl, name and qid, and every stored product is
        // lost. With foreign keys enforced, rows in tables that reference product_1_ would then
        // point at missing products until it is refilled.
        driver.execute(null, """DROP TABLE IF EXISTS product_1_""", 0)
        driver.execute(null, """
            |CREATE TABLE product_1_(
            |    imageUrl TEXT,
            |    name TEXT,
            |    qid TEXT NOT NULL,
            |    PRIMARY KEY (qid)
            |)
            """.trimMargin(), 0)
      }
      // ALTER keeps organization rows and leaves meteredMobileConfig NULL in them.
      if (oldVersion <= 82 && newVersion > 82) {
        driver.execute(null,
            """ALTER TABLE organization_2_ ADD COLUMN meteredMobileConfig TEXT""", 0)
      }
      // Appends paybillNumbers after meteredMobileConfig, matching create's column order.
      if (oldVersion <= 83 && newVersion > 83) {
        driver.execute(null,
            """ALTER TABLE organization_2_ ADD COLUMN paybillNumbers TEXT""", 0)
      }
      // Final step, guarded by 84, matching version 85. It appends type as the last
      // organization_2_ column.
      if (oldVersion <= 84 && newVersion > 84) {
        driver.execute(null, """ALTER TABLE organization_2_ ADD COLUMN type TEXT""", 0)
      }
    }
  }
}
