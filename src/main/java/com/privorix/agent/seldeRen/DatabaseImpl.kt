/*
 * Implements the database behind the Database interface and owns its SQLite layout. DatabaseImpl
 * extends TransacterImpl over a single driver and builds every query holder eagerly from that same
 * driver. The nested Schema object reports version 105 and creates all tables at their latest
 * shape when the file is new. For an existing file, migrate walks from the stored version to the
 * requested one and stops at caller-supplied AfterVersion callbacks along the way. migrateInternal
 * applies numbered steps in ascending order: step N turns a version-N layout into N+1, mostly by
 * dropping and recreating tables or by appending columns.
 */
package com.privorix.agent.seldeRen

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema

import com.privorix.agent.Database

import kotlin.reflect.KClass

import za.AccountProductAssociation_1_Queries
import za.Account_1_Queries
import za.Agent_1_Queries
import za.Balance_1_Queries
import za.CachedFile_1_Queries
import za.Client_1_Queries
import za.GroupFlexibleProductAssociation_1_Queries
import za.GroupProductAssociation_1_Queries
import za.Group_1_Queries
import za.Job_4_Queries
import za.KeycodeReservation_1_Queries
import za.Note_1_Queries
import za.Organization_2_Queries
import za.PersistenceQueries
import za.ProductVariant_1_Queries
import za.Product_1_Queries
import za.Prospect_1_Queries
import za.RecentAgent_1_Queries
import za.RegistrationInputGroupAssociation_1_Queries
import za.RegistrationInput_1_Queries
import za.SalesRestriction_1_Queries
import za.StockUnitStatus_1_Queries
import za.TaskUpdate_1_Queries
import za.Task_1_Queries
import za.TimeCache_1_Queries
import za.Transaction_1_Queries
import za.UnitConditionOption_1_Queries
import za.Unit_1_Queries
import za.Upgrade_1_Queries
import za.UserAccountAssociation_1_Queries
import za.User_4_Queries

/**
 * Returns the singleton Schema object rather than building one, so every call yields the same
 * instance, whose version is 105.
 */
public fun KClass<Database>.getSchema(): SqlSchema<QueryResult.Value<Unit>> = DatabaseImpl.Schema

/**
 * Builds a new DatabaseImpl on every call and caches nothing. Two calls over one driver therefore
 * give two wrappers that share that driver.
 */
public fun KClass<Database>.newInstance(
	driver: SqlDriver,
): Database = DatabaseImpl(driver)

/**
 * The driver is a plain constructor parameter, not a property. It is handed to TransacterImpl and
 * to each query holder below, and it is reachable afterwards only through those objects. Nothing
 * in this class closes it.
 */
internal class DatabaseImpl(
  driver: SqlDriver,
) : TransacterImpl(driver), Database {
  // The holders are initialized in declaration order while the object is being constructed, each
  // over the same driver. They are therefore all ready before Database(driver) returns to its
  // caller.
  override val accountProductAssociation_1_Queries: AccountProductAssociation_1_Queries = AccountProductAssociation_1_Queries(driver)

  override val account_1_Queries: Account_1_Queries = Account_1_Queries(driver)

  override val agent_1_Queries: Agent_1_Queries = Agent_1_Queries(driver)

  override val balance_1_Queries: Balance_1_Queries = Balance_1_Queries(driver)

  override val cachedFile_1_Queries: CachedFile_1_Queries = CachedFile_1_Queries(driver)

  override val client_1_Queries: Client_1_Queries = Client_1_Queries(driver)

  override val groupFlexibleProductAssociation_1_Queries: GroupFlexibleProductAssociation_1_Queries = GroupFlexibleProductAssociation_1_Queries(driver)

  override val groupProductAssociation_1_Queries: GroupProductAssociation_1_Queries = GroupProductAssociation_1_Queries(driver)

  override val group_1_Queries: Group_1_Queries = Group_1_Queries(driver)

  override val job_4_Queries: Job_4_Queries = Job_4_Queries(driver)

  override val keycodeReservation_1_Queries: KeycodeReservation_1_Queries = KeycodeReservation_1_Queries(driver)

  override val note_1_Queries: Note_1_Queries = Note_1_Queries(driver)

  override val organization_2_Queries: Organization_2_Queries = Organization_2_Queries(driver)

  override val persistenceQueries: PersistenceQueries = PersistenceQueries(driver)

  override val productVariant_1_Queries: ProductVariant_1_Queries = ProductVariant_1_Queries(driver)

  override val product_1_Queries: Product_1_Queries = Product_1_Queries(driver)

  override val prospect_1_Queries: Prospect_1_Queries = Prospect_1_Queries(driver)

  override val recentAgent_1_Queries: RecentAgent_1_Queries = RecentAgent_1_Queries(driver)

  override val registrationInputGroupAssociation_1_Queries: RegistrationInputGroupAssociation_1_Queries = RegistrationInputGroupAssociation_1_Queries(driver)

  override val registrationInput_1_Queries: RegistrationInput_1_Queries = RegistrationInput_1_Queries(driver)

  override val salesRestriction_1_Queries: SalesRestriction_1_Queries = SalesRestriction_1_Queries(driver)

  override val stockUnitStatus_1_Queries: StockUnitStatus_1_Queries = StockUnitStatus_1_Queries(driver)

  override val taskUpdate_1_Queries: TaskUpdate_1_Queries = TaskUpdate_1_Queries(driver)

  override val task_1_Queries: Task_1_Queries = Task_1_Queries(driver)

  override val timeCache_1_Queries: TimeCache_1_Queries = TimeCache_1_Queries(driver)

  override val transaction_1_Queries: Transaction_1_Queries = Transaction_1_Queries(driver)

  override val unitConditionOption_1_Queries: UnitConditionOption_1_Queries = UnitConditionOption_1_Queries(driver)

  override val unit_1_Queries: Unit_1_Queries = Unit_1_Queries(driver)

  override val upgrade_1_Queries: Upgrade_1_Queries = Upgrade_1_Queries(driver)

  override val userAccountAssociation_1_Queries: UserAccountAssociation_1_Queries = UserAccountAssociation_1_Queries(driver)

  override val user_4_Queries: User_4_Queries = User_4_Queries(driver)

  // A driver helper, such as the Android SQLite driver, calls create for a brand-new file and
  // calls migrate when the stored version is lower than version. Both methods run statements
  // directly on the supplied driver and return QueryResult.Unit, so they finish synchronously
  // before they return.
  public object Schema : SqlSchema<QueryResult.Value<Unit>> {
    // The last migration step is the one guarded by 104, which takes a file from 104 to 105, so
    // this number must equal that last step plus one. Adding a step for 105 means raising this to
    // 106 and making create produce the same layout that the new step leaves behind.
    override val version: Long
      get() = 105

    // Builds the final layout in one pass without running any migration step, so each table here
    // has to match what migrating an old file up to 105 produces. Every execute passes null as the
    // statement identifier, so no prepared statement is cached, and passes 0 bound parameters
    // because the SQL is fixed. Some tables name a REFERENCES target, such as product_1_, that is
    // created further down. This works because SQLite does not check that a referenced table
    // exists when a table is created.
    override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
      // position is part of the primary key, so one account may list the same product several
      // times at different positions. SQLite lets a non-integer primary key column hold NULL, so a
      // row may identify its account only by accountRegistrationUuid. The CHECK rejects a row
      // where both account columns are NULL. For example, accountQid NULL with
      // accountRegistrationUuid NULL fails, while accountQid NULL with accountRegistrationUuid set
      // passes.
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
      // qid is the primary key but may be NULL, and registrationUuid is UNIQUE but may be NULL;
      // the CHECK demands at least one of them. SQLite treats NULLs as distinct from each other.
      // Several rows with a NULL qid can therefore coexist as long as their registrationUuid
      // values differ, and the same holds the other way round. client_1_, note_1_, prospect_1_,
      // task_1_ and task_update_1_ follow this same pattern, some with uuid in place of
      // registrationUuid.
      driver.execute(null, """
          |CREATE TABLE account_1_(
          |    billingType TEXT NOT NULL,
          |    clientQid TEXT,
          |    currency TEXT NOT NULL,
          |    disableWhen INTEGER,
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
          |    paymentAmountPerPeriod REAL,
          |    PRIMARY KEY (qid),
          |    CHECK(registrationUuid IS NOT NULL OR qid IS NOT NULL)
          |)
          """.trimMargin(), 0)
      // Here qid is the only key and is NOT NULL, unlike the tables that may hold rows without
      // one. All three name columns are optional.
      driver.execute(null, """
          |CREATE TABLE agent_1_ (
          |    firstName TEXT,
          |    lastName TEXT,
          |    qid TEXT NOT NULL PRIMARY KEY,
          |    username TEXT
          |)
          """.trimMargin(), 0)
      // The composite key allows at most one row per user per currency. A plain insert of a second
      // row for the same pair fails unless the statement uses a conflict clause. amount itself may
      // be NULL.
      driver.execute(null, """
          |CREATE TABLE balance_1_ (
          |    userQid TEXT NOT NULL,
          |    currency TEXT NOT NULL,
          |    amount REAL,
          |    PRIMARY KEY (userQid, currency)
          |)
          """.trimMargin(), 0)
      // Maps each text key to exactly one filePath. The table stores only the path string, not the
      // file's contents.
      driver.execute(null, """
          |CREATE TABLE cached_file_1_ (
          |    key TEXT NOT NULL PRIMARY KEY,
          |    filePath TEXT NOT NULL
          |)
          """.trimMargin(), 0)
      // Follows the same nullable-qid, unique-registrationUuid rule as account_1_. The last column
      // was appended at step 67 and may be NULL, so rows that existed before that step read NULL
      // there.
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
      // The UNIQUE triple lets a product appear once per group as a regular entry and once as an
      // upgrade entry (isUpgrade 0 and 1), but never twice with the same flag. count is the only
      // optional numeric column. price, down_payment_amount, minimum and maximum must all be
      // supplied.
      driver.execute(null, """
          |CREATE TABLE group_flexible_product_association_1_(
          |    groupQid TEXT NOT NULL REFERENCES group_1_(qid),
          |    isUpgrade INTEGER NOT NULL,
          |    position INTEGER NOT NULL,
          |    price REAL NOT NULL,
          |    down_payment_amount REAL NOT NULL,
          |    count INTEGER,
          |    minimum INTEGER NOT NULL,
          |    maximum INTEGER NOT NULL,
          |    productQid TEXT NOT NULL REFERENCES product_1_(qid),
          |    UNIQUE (productQid, groupQid, isUpgrade)
          |)
          """.trimMargin(), 0)
      // Uses the same uniqueness rule as the flexible association: one row per product, group and
      // isUpgrade flag. quantity is NOT NULL without a default, so every insert must give it.
      driver.execute(null, """
          |CREATE TABLE group_product_association_1_(
          |    groupQid TEXT NOT NULL REFERENCES group_1_(qid),
          |    isUpgrade INTEGER NOT NULL,
          |    position INTEGER NOT NULL,
          |    productQid TEXT NOT NULL REFERENCES product_1_(qid),
          |    quantity INTEGER NOT NULL,
          |    UNIQUE (productQid, groupQid, isUpgrade)
          |)
          """.trimMargin(), 0)
      // qid is the key, and url and userQid are required strings. The pricing columns may be NULL.
      // isDirectSale is NOT NULL with no default, so any insert that leaves it out fails.
      driver.execute(null, """
          |CREATE TABLE group_1_ (
          |    billingType TEXT,
          |    currency TEXT,
          |    initialValue REAL,
          |    isAllRegistrationCondition INTEGER NOT NULL,
          |    isAllReplacementCondition INTEGER NOT NULL,
          |    isApprovalRequired INTEGER NOT NULL,
          |    isBackpayRequired INTEGER NOT NULL,
          |    isTesting INTEGER NOT NULL,
          |    name TEXT NOT NULL,
          |    nominalTerm REAL,
          |    paymentFrequency REAL,
          |    downPaymentDays REAL,
          |    numberOfInstallments INTEGER,
          |    priceClockHour REAL,
          |    priceUnlock REAL,
          |    priceUpfront REAL,
          |    priceWattHour REAL,
          |    type TEXT,
          |    qid TEXT NOT NULL PRIMARY KEY,
          |    qualifyingAction TEXT,
          |    uiInitialPeriod INTEGER,
          |    uiPaymentPeriod INTEGER,
          |    url TEXT NOT NULL,
          |    userQid TEXT NOT NULL,
          |    valueDivisor REAL,
          |    valueMinimum REAL,
          |    upgradeType TEXT,
          |    isDirectSale INTEGER NOT NULL
          |)
          """.trimMargin(), 0)
      // id uses AUTOINCREMENT, so SQLite never hands out the same id twice, even after rows are
      // deleted, and new ids only grow. priority and running become 0 when an insert omits them.
      // Because NULLs in a UNIQUE constraint never equal each other, two jobs conflict only when
      // both requestAuthor and deduplicationKey are non-NULL and equal. A job whose
      // deduplicationKey is NULL never collides with another.
      driver.execute(null, """
          |CREATE TABLE job_4_(
          |    errorCount INTEGER NOT NULL,
          |    errorElapsedTime INTEGER NOT NULL,
          |    groupRequest TEXT,
          |    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
          |    isMutation INTEGER NOT NULL,
          |    json TEXT NOT NULL,
          |    type TEXT NOT NULL,
          |    userStub TEXT,
          |    requestAuthor TEXT,
          |    priority INTEGER NOT NULL DEFAULT 0,
          |    running INTEGER NOT NULL DEFAULT 0,
          |    deduplicationKey TEXT, -- This is used to prevent duplicate jobs of the same type from being added to the queue.
          |
          |    UNIQUE(requestAuthor, deduplicationKey)
          |)
          """.trimMargin(), 0)
      // One reservation row per qid. unitQid, messageId and the integer flag isUsed must be
      // supplied; userQid may be NULL.
      driver.execute(null, """
          |CREATE TABLE keycode_reservation_1_ (
          |    isUsed INTEGER NOT NULL,
          |    messageId INTEGER NOT NULL,
          |    qid TEXT NOT NULL PRIMARY KEY,
          |    unitQid TEXT NOT NULL,
          |    userQid TEXT
          |)
          """.trimMargin(), 0)
      // A note may be stored with only a uuid or only a qid, but the CHECK refuses a row with
      // neither. body, recordedWhen and recorderStub are required.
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
      // qid is the key and name is required. The last three columns were appended at steps 82 to
      // 84, and the rebuild at step 102 folded them into the table definition.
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
      // Each variant names a product through productQid, and unit_1_ in turn references variants.
      // When foreign keys are enforced, a product must therefore exist before its variants, and a
      // variant before any unit that names it.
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
      // Holds only image, name and qid. The sync protocol list and metered-phone flag that this
      // table carried between steps 76 and 81 now live in product_variant_1_.
      driver.execute(null, """
          |CREATE TABLE product_1_(
          |    imageUrl TEXT,
          |    name TEXT,
          |    qid TEXT NOT NULL,
          |    PRIMARY KEY (qid)
          |)
          """.trimMargin(), 0)
      // Uses the uuid-or-qid identity rule. The trade-in columns and the two resubmit flags may
      // all be NULL, so a prospect with no trade-in simply stores NULLs in them.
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
      // One row per agent qid; context and effectiveWhen may be NULL.
      driver.execute(null, """
          |CREATE TABLE recent_agent_1_ (
          |    context TEXT,
          |    effectiveWhen INTEGER,
          |    qid TEXT NOT NULL PRIMARY KEY
          |)
          """.trimMargin(), 0)
      // Links a registration input to a group by groupUrl rather than by group qid. The UNIQUE
      // pair stops the same input from being linked to the same url twice.
      driver.execute(null, """
          |CREATE TABLE registration_input_group_association_1_ (
          |    groupUrl TEXT NOT NULL,
          |    registrationInputQid TEXT NOT NULL REFERENCES registration_input_1_(qid),
          |    UNIQUE (groupUrl, registrationInputQid)
          |)
          """.trimMargin(), 0)
      // isInAllGroups and json are required, while position and registrationType may be NULL.
      driver.execute(null, """
          |CREATE TABLE registration_input_1_ (
          |    isInAllGroups INTEGER NOT NULL,
          |    json TEXT NOT NULL,
          |    position INTEGER,
          |    qid TEXT NOT NULL PRIMARY KEY,
          |    registrationType TEXT
          |)
          """.trimMargin(), 0)
      // The composite primary key makes each (group, type, condition) triple unique.
      // unitConditionQid is declared as a reference to unit_condition_option_1_.
      driver.execute(null, """
          |CREATE TABLE sales_restriction_1_ (
          |    groupQid TEXT NOT NULL,
          |    type TEXT NOT NULL,
          |    unitConditionQid TEXT NOT NULL REFERENCES unit_condition_option_1_(qid),
          |    PRIMARY KEY (groupQid, type, unitConditionQid)
          |)
          """.trimMargin(), 0)
      // The embedded SQL comment explains where lastUpdated sits. The owner and receiver columns
      // may be NULL, while state, rank, ownerUpdatedWhen and both product display columns are
      // required.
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
      // Task updates use the uuid-or-qid identity rule. The two removal flags are nullable
      // integers, so NULL is a state distinct from 0.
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
      // Tasks use the same identity rule as task updates. lastUpdated was appended at step 68 and
      // may be NULL.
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
      // Keyed by a text id; every other column is a nullable INTEGER, so a new row can start out
      // holding only its id. Adding a column here also needs a migration step, because create runs
      // only for new files.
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
      // The CHECK accepts a row when exactly one of paymentPutUuid and registrationPutUuid is set,
      // or whenever qid is set. Payment set, registration NULL, qid NULL passes. Both set with qid
      // NULL fails, both set with qid set passes, and all three NULL fails. Both uuid columns are
      // UNIQUE, so each value can back at most one row, while NULLs never collide.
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
      // isDefault is required; displayName, organizationQid and value may be NULL.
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
      // productQid and productVariantQid are both required and point at product_1_ and
      // product_variant_1_. defaultAccountNumber, isUnlocked and signature are required too, so an
      // insert lacking any of them fails.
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
      // Every column except the qid key may be NULL; type and action are separate text columns.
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
          |    action TEXT,
          |    type TEXT
          |)
          """.trimMargin(), 0)
      // The key includes isPrimary, so one user may be linked to one account twice: once as
      // primary and once not. When accountQid is NULL the key cannot catch duplicates, and the
      // UNIQUE on (accountRegistrationUuid, userQid, isPrimary) blocks them instead. It works only
      // while all three of those values are non-NULL, because NULLs never collide.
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
      // qid, organizationQid, both names, mobileSettings and userLinks are required. The limits,
      // email, phone and userName columns are optional.
      driver.execute(null, """
          |CREATE TABLE user_4_ (
          |    qid TEXT NOT NULL PRIMARY KEY,
          |    organizationQid TEXT NOT NULL,
          |    firstName TEXT NOT NULL,
          |    keycodeReservationWindow INTEGER,
          |    lastName TEXT NOT NULL,
          |    mobileSettings TEXT NOT NULL,
          |    userLinks TEXT NOT NULL,
          |    cashCollectionLimit REAL,
          |    cashInstallmentMinimumDays INTEGER,
          |    stockHoldingLimit INTEGER,
          |    email TEXT,
          |    emailAddress TEXT,
          |    emailVerified INTEGER,
          |    phoneNumber TEXT,
          |    userName TEXT,
          |    suppressAppUpdate INTEGER
          |)
          """.trimMargin(), 0)
      // Returning QueryResult.Unit tells the caller that all statements have already run.
      return QueryResult.Unit
    }

    // Interleaves migration steps with AfterVersion callbacks, and only callbacks whose
    // afterVersion lies in oldVersion until newVersion take part. Example: oldVersion 50,
    // newVersion 105, one callback at 60. First migrateInternal(50, 61) runs steps 50 through 60.
    // The callback then runs against the version-61 layout. Finally migrateInternal(61, 105) runs
    // steps 61 through 104. With no callbacks a single call covers the whole range, and when
    // oldVersion equals newVersion no step runs.
    override fun migrate(
      driver: SqlDriver,
      oldVersion: Long,
      newVersion: Long,
      vararg callbacks: AfterVersion,
    ): QueryResult.Value<Unit> {
      // Records the version the file has reached so far. It starts at oldVersion and moves to
      // afterVersion + 1 after each callback.
      var lastVersion = oldVersion

      // Migrate up to each callback's version in order, run the callback, then continue from there.
      callbacks.filter { it.afterVersion in oldVersion until newVersion }
        .sortedBy { it.afterVersion }
        .forEach { callback ->
          migrateInternal(driver, oldVersion = lastVersion, newVersion = callback.afterVersion + 1)
          // The callback sees the layout of afterVersion + 1, because the call just before it has
          // already applied step afterVersion. Running the callback before that call would hand it
          // the older layout.
          callback.block(driver)
          // If two callbacks share one afterVersion, both run. The second one's migrateInternal
          // call gets equal bounds and applies nothing, so no step is repeated.
          lastVersion = callback.afterVersion + 1
        }

      // If the last callback sat at newVersion - 1, lastVersion already equals newVersion and no
      // further step is needed.
      if (lastVersion < newVersion) {
        migrateInternal(driver, lastVersion, newVersion)
      }
      // Like create, this returns only after every statement and callback has run.
      return QueryResult.Unit
    }

    // Each guard oldVersion <= N && newVersion > N selects step N, which turns a version-N layout
    // into N+1, so a call covers steps oldVersion through newVersion - 1. For example, (61, 105)
    // runs steps 61 to 104, while (104, 105) runs only the last one. Steps run top to bottom, so
    // later steps can rely on tables shaped by earlier ones. No transaction is opened here, so
    // statements that ran before a failing one stay applied unless the caller wraps the call in a
    // transaction.
    private fun migrateInternal(
      driver: SqlDriver,
      oldVersion: Long,
      newVersion: Long,
    ): QueryResult.Value<Unit> {
      // Step 39 rebuilds time_cache_1_. DROP TABLE IF EXISTS tolerates the table being absent, and
      // the rebuild discards every stored timestamp, so the table starts empty.
      if (oldVersion <= 39L && newVersion > 39L) {
        driver.execute(null, """DROP TABLE IF EXISTS time_cache_1_""", 0)
        // The rebuilt table ends with balanceCacheTime. That column is listed last because the
        // table is recreated from scratch, not because it was appended.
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
      // Step 41 rebuilds time_cache_1_ again, now with pendingReportCacheTimeElapsed. A file
      // crossing both step 39 and step 41 drops and recreates the table twice and ends with this
      // later shape.
      if (oldVersion <= 41L && newVersion > 41L) {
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
      // Step 42 rebuilds account_1_, group_1_ and time_cache_1_ as empty tables and creates
      // transactions_1_. transactions_1_ is created without a drop before it, so it must not
      // already exist when a file crosses this step, or the CREATE TABLE statement fails and stops
      // the migration.
      if (oldVersion <= 42L && newVersion > 42L) {
        driver.execute(null, """DROP TABLE IF EXISTS account_1_""", 0)
        // At this step account_1_ is keyed on the pair (qid, registrationUuid), and both columns
        // are NOT NULL. Step 50 replaces this with the nullable-qid form and its CHECK.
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
        // group_1_ is rebuilt again at steps 65, 72, 76, 85, 87, 89 and 92. Each rebuild discards
        // the rows stored by the previous one.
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
        // The plural transactions_1_ lives only from here until step 46, which drops it and
        // creates transaction_1_ without copying any rows.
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
        // This time_cache_1_ rebuild adds transactionCacheTime and clears any cached timestamps
        // the earlier steps left.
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
      // Step 43 adds transactionsCacheTimeElapsed by rebuilding time_cache_1_ rather than altering
      // it, so the table starts empty again.
      if (oldVersion <= 43L && newVersion > 43L) {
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
      // Step 44 rebuilds prospect_1_ with a composite key of qid and uuid, both NOT NULL. Every
      // stored prospect is discarded.
      if (oldVersion <= 44L && newVersion > 44L) {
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
      // Step 45 repeats the step 44 layout and adds formCompletedWhen and formStartedWhen. The
      // rebuild empties the table again.
      if (oldVersion <= 45L && newVersion > 45L) {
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
      // Step 46 drops the plural transactions_1_ and creates the singular transaction_1_ with its
      // identity CHECK. No rows are copied, and transaction_1_ must not exist beforehand because
      // the CREATE has no guard.
      if (oldVersion <= 46L && newVersion > 46L) {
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
      // Step 47 rebuilds transaction_1_ with effective-time, entity and async columns and a
      // reversal entity column. Any rows stored since step 46 are discarded.
      if (oldVersion <= 47L && newVersion > 47L) {
        driver.execute(null, """DROP TABLE IF EXISTS transaction_1_""", 0)
        driver.execute(null, """
            |CREATE TABLE transaction_1_ (
            |    createdWhen INTEGER,
            |    currency TEXT,
            |    effectiveWhen INTEGER,
            |    entityQid TEXT,
            |    isAsync INTEGER AS Boolean,
            |    isReversed INTEGER As Boolean,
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
      // Step 48 rebuilds transaction_1_ once more with further nullable columns, among them two
      // provider columns, and keeps the same CHECK.
      if (oldVersion <= 48L && newVersion > 48L) {
        driver.execute(null, """DROP TABLE IF EXISTS transaction_1_""", 0)
        driver.execute(null, """
            |CREATE TABLE transaction_1_ (
            |    createdWhen INTEGER,
            |    currency TEXT,
            |    effectiveWhen INTEGER,
            |    entityQid TEXT,
            |    isAsync INTEGER AS Boolean,
            |    isReversed INTEGER As Boolean,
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
            |    originalIsAsync INTEGER AS Boolean,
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
      // Step 49 rebuilds transaction_1_ to add accountStubRegistrationUuid next to accountStub.
      // From here on the table matches the shape that create builds.
      if (oldVersion <= 49L && newVersion > 49L) {
        driver.execute(null, """DROP TABLE IF EXISTS transaction_1_""", 0)
        driver.execute(null, """
            |CREATE TABLE transaction_1_ (
            |    createdWhen INTEGER,
            |    currency TEXT,
            |    effectiveWhen INTEGER,
            |    entityQid TEXT,
            |    isAsync INTEGER AS Boolean,
            |    isReversed INTEGER As Boolean,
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
            |    originalIsAsync INTEGER AS Boolean,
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
      // Step 50 moves the job queue into job_4_ and rebuilds six other tables empty. It requires
      // job_3_ to exist and job_4_ to be absent: the INSERT reads job_3_, and the CREATE has no
      // guard.
      if (oldVersion <= 50L && newVersion > 50L) {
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
        // Copies every job, keeping its id and giving groupRequest NULL. Because ids are copied
        // explicitly, AUTOINCREMENT continues above the largest one: with copied ids 3 and 9, the
        // next insert without an id gets 10.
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
        // job_3_ is dropped only after the copy. Reversing these two statements would lose the
        // queued jobs.
        driver.execute(null, """DROP TABLE IF EXISTS job_3_""", 0)
        // From here account_1_ allows a NULL qid with a unique registrationUuid, guarded by the
        // CHECK. Stored accounts are discarded.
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
        // client_1_ takes the same nullable-qid form, and its rows are discarded.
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
        // note_1_ is rebuilt with the uuid-or-qid CHECK. The rebuild empties the table.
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
        // This unit_1_ shape still carries name, image, embedded and activationSyncProtocols
        // columns, which step 76 later removes.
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
        // user_account_association_1_ gets the layout that create also uses: the isPrimary-aware
        // key plus the uuid-based UNIQUE.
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
        // prospect_1_ switches to the nullable-qid key with a UNIQUE uuid and the CHECK, and gains
        // name, phone and product list columns.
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
      // Step 51 replaces organization_1_ with organization_2_ while keeping rows. It requires
      // organization_1_ to exist with orgLinks, name and qid columns, and organization_2_ to be
      // absent.
      if (oldVersion <= 51L && newVersion > 51L) {
        driver.execute(null, """
            |CREATE TABLE organization_2_ (
            |    links TEXT,
            |    name TEXT NOT NULL,
            |    paymentCategories TEXT,
            |    qid TEXT NOT NULL PRIMARY KEY
            |)
            """.trimMargin(), 0)
        // Copies each organization, renaming orgLinks to links and leaving paymentCategories NULL.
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
        // The old table is dropped only after the copy, so the organization rows survive this
        // step.
        driver.execute(null, """DROP TABLE IF EXISTS organization_1_""", 0)
      }
      // Step 52 rebuilds time_cache_1_ with task list timestamps and creates task_1_. Because that
      // CREATE has no drop before it, task_1_ must not exist yet.
      if (oldVersion <= 52L && newVersion > 52L) {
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
        // The first task_1_ uses the uuid-or-qid identity rule that later rebuilds keep.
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
      // Step 53 rebuilds task_1_ with account, assignee-name, instruction, number and status
      // columns. Tasks stored at step 52 are lost.
      if (oldVersion <= 53L && newVersion > 53L) {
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
      // Step 54 rebuilds task_1_ to add channel, discarding stored tasks again.
      if (oldVersion <= 54L && newVersion > 54L) {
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
      // Step 55 appends three nullable condition columns to unit_1_ without dropping it. Existing
      // units keep their data and read NULL in the new columns.
      if (oldVersion <= 55L && newVersion > 55L) {
        driver.execute(null, """ALTER TABLE unit_1_ ADD COLUMN conditionDisplayName TEXT""", 0)
        driver.execute(null, """ALTER TABLE unit_1_ ADD COLUMN conditionOptionQid TEXT""", 0)
        driver.execute(null, """ALTER TABLE unit_1_ ADD COLUMN conditionValue TEXT""", 0)
      }
      // Step 56 appends two columns to time_cache_1_, so they sit after the existing ones. It also
      // creates unitConditionOption_1_, which step 76 later replaces with
      // unit_condition_option_1_.
      if (oldVersion <= 56L && newVersion > 56L) {
        driver.execute(null, """ALTER TABLE time_cache_1_ ADD COLUMN unitConditionOptionsCacheTime INTEGER""", 0)
        driver.execute(null, """ALTER TABLE time_cache_1_ ADD COLUMN unitConditionOptionsCacheTimeElapsed INTEGER""", 0)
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
      // Step 57 creates task_update_1_ with a NOT NULL qid key; step 62 relaxes that to the
      // uuid-or-qid rule. The CREATE has no guard, so the table must be absent.
      if (oldVersion <= 57L && newVersion > 57L) {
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
      // Step 58 drops three tables but recreates only two, so stock_recipient_1_ is gone
      // afterwards. create never builds it either.
      if (oldVersion <= 58L && newVersion > 58L) {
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
        // This rebuild gives time_cache_1_ its full current column list. Later steps leave it
        // alone, so it matches what create builds.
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
      // Step 59 rebuilds task_1_ and task_update_1_, replacing the two assignee-name columns with
      // a single assignee column. task_1_ also gains attributeValues.
      if (oldVersion <= 59L && newVersion > 59L) {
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
        // task_update_1_ keeps its NOT NULL qid key here. Its stored updates are discarded.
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
      // Step 60 appends lastUpdated, which is why the column comes last in create's
      // stock_unit_status_1_. The ALTER requires that table to exist.
      if (oldVersion <= 60L && newVersion > 60L) {
        driver.execute(null, """ALTER TABLE stock_unit_status_1_ ADD COLUMN lastUpdated INTEGER""", 0)
      }
      // Step 61 adds organizationQid to the camel-case condition option table. Step 76 drops that
      // table, so this column only exists in files at versions 62 to 76.
      if (oldVersion <= 61L && newVersion > 61L) {
        driver.execute(null, """ALTER TABLE unitConditionOption_1_ ADD COLUMN organizationQid INTEGER""", 0)
      }
      // Step 62 rebuilds task_update_1_ so that qid may be NULL when uuid is set.
      if (oldVersion <= 62L && newVersion > 62L) {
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
      // Step 63 appends userStub to job_4_. Queued jobs survive and read NULL in it.
      if (oldVersion <= 63L && newVersion > 63L) {
        driver.execute(null, """ALTER TABLE job_4_ ADD COLUMN userStub TEXT""", 0)
      }
      // Step 64 rebuilds task_update_1_ to add the two removal flags, giving it create's final
      // shape. Stored updates are lost.
      if (oldVersion <= 64L && newVersion > 64L) {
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
      // Step 65 rebuilds group_1_ with isTradeInRequired and prospect_1_ with isGroupTradeIn. Both
      // tables are emptied.
      if (oldVersion <= 65L && newVersion > 65L) {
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
        // The prospect rebuild keeps isGroupRemetering. Step 72 removes both group flags again.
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
      // Step 66 recreates sales_restriction_1_ with a composite primary key. IF EXISTS tolerates
      // the table being absent before this step.
      if (oldVersion <= 66L && newVersion > 66L) {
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
      // Step 67 appends one nullable INTEGER column to client_1_; existing clients read NULL in
      // it.
      if (oldVersion <= 67L && newVersion > 67L) {
        driver.execute(null, """ALTER TABLE client_1_ ADD COLUMN uploadToS3BugFixed INTEGER""", 0)
      }
      // Step 68 appends lastUpdated to task_1_ while keeping stored tasks.
      if (oldVersion <= 68L && newVersion > 68L) {
        driver.execute(null, """ALTER TABLE task_1_ ADD COLUMN lastUpdated INTEGER""", 0)
      }
      // Step 69 appends upgradeType to group_1_. Step 72 lists it in the rebuilt table, so the
      // column survives even though its data does not.
      if (oldVersion <= 69L && newVersion > 69L) {
        driver.execute(null, """ALTER TABLE group_1_ ADD COLUMN upgradeType TEXT""", 0)
      }
      // Step 70 appends serialNumber to unit_1_. The step 76 rebuild keeps the column but empties
      // the table.
      if (oldVersion <= 70L && newVersion > 70L) {
        driver.execute(null, """ALTER TABLE unit_1_ ADD COLUMN serialNumber TEXT""", 0)
      }
      // Step 71 rebuilds prospect_1_ with tradeInProperties.
      if (oldVersion <= 71L && newVersion > 71L) {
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
      // Step 72 rebuilds prospect_1_ without the two group flags and with qualifyingAction, then
      // rebuilds group_1_.
      if (oldVersion <= 72L && newVersion > 72L) {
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
        // In this group_1_, requiresApproval becomes isApprovalRequired and qualifyingAction is
        // added, while the collateral and trade-in flags are left out.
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
      // Step 73 rebuilds prospect_1_ with tradeInAccountQid and account_1_ with the two upgrade
      // qids, then creates upgrade_1_. That last CREATE has no guard, so the table must be absent.
      if (oldVersion <= 73L && newVersion > 73L) {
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
        // account_1_ gains forwardUpgradeQid and upgradeQid, and it still has collateralProductQid
        // until step 76.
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
        // The first upgrade_1_ holds only account identifiers around a qid key.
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
      // Step 74 rebuilds upgrade_1_ with timestamps, the recorder and type, and rebuilds
      // prospect_1_ with the trade-in account number and percent paid.
      if (oldVersion <= 74L && newVersion > 74L) {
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
      // Step 75 rebuilds upgrade_1_ with action in place of type. Step 86 appends type again, so a
      // migrated file ends up with both columns.
      if (oldVersion <= 75L && newVersion > 75L) {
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
      // Step 76 is the largest restructuring. It rebuilds account_1_, group_1_ and unit_1_ empty,
      // and it creates product_1_, group_product_association_1_ and
      // account_product_association_1_. The three creates have no guard, so those tables must be
      // absent. Each table is created before any table that references it.
      if (oldVersion <= 76L && newVersion > 76L) {
        driver.execute(null, """DROP TABLE IF EXISTS account_1_""", 0)
        // account_1_ drops collateralProductQid, and hasBeenUnlocked and isPostpaid become NOT
        // NULL.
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
        // This product_1_ still holds the sync protocol list, type and smartphone flag. Step 81
        // moves those columns into product_variant_1_.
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
        driver.execute(null, """
            |CREATE TABLE group_product_association_1_(
            |    groupQid TEXT NOT NULL REFERENCES group_1_(qid),
            |    isUpgrade INTEGER NOT NULL,
            |    position INTEGER NOT NULL,
            |    productQid TEXT NOT NULL REFERENCES product_1_(qid),
            |    UNIQUE (productQid, groupQid, isUpgrade)
            |)
            """.trimMargin(), 0)
        // The condition option table is renamed by dropping it and creating the snake-case
        // version, so stored options are lost and organizationQid becomes TEXT.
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
        // sales_restriction_1_ is rebuilt after unit_condition_option_1_ exists, so its reference
        // target is already in place.
        driver.execute(null, """DROP TABLE IF EXISTS sales_restriction_1_""", 0)
        driver.execute(null, """
            |CREATE TABLE sales_restriction_1_(
            |    groupQid TEXT NOT NULL REFERENCES group_1_(qid),
            |    type TEXT NOT NULL,
            |    unitConditionQid TEXT NOT NULL REFERENCES unit_condition_option_1_(qid),
            |    UNIQUE (groupQid, type, unitConditionQid)
            |)
            """.trimMargin(), 0)
        // group_1_ gains the two all-condition flags and loses embedded.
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
        // unit_1_ drops the name, image, embedded and activation protocol columns, and gains
        // latestKeycode. productQid is still optional here.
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
        // The first account_product_association_1_ has no key and no position. Step 77 replaces
        // it.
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
      // Step 77 rebuilds account_product_association_1_ with position and the composite key that
      // create uses.
      if (oldVersion <= 77L && newVersion > 77L) {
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
      // Step 78 rebuilds prospect_1_ without confirmationUpdate.
      if (oldVersion <= 78L && newVersion > 78L) {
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
      // Step 79 rebuilds prospect_1_ with links; step 80 follows immediately with another rebuild.
      if (oldVersion <= 79L && newVersion > 79L) {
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
      // Step 80 adds the two resubmit flags and gives prospect_1_ the shape that create builds.
      if (oldVersion <= 80L && newVersion > 80L) {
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
      // Step 81 creates product_variant_1_, which has no guard, then rebuilds unit_1_ to require
      // both a product and a variant, and finally shrinks product_1_ to image, name and qid.
      if (oldVersion <= 81L && newVersion > 81L) {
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
        // unit_1_ is rebuilt after product_variant_1_ exists, so its new reference has a target.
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
        // Dropping product_1_ here discards every product. The rebuilt table is empty, like the
        // units and variants.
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
      // Step 82 appends meteredMobileConfig to organization_2_; existing organizations read NULL
      // in it.
      if (oldVersion <= 82L && newVersion > 82L) {
        driver.execute(null, """ALTER TABLE organization_2_ ADD COLUMN meteredMobileConfig TEXT""", 0)
      }
      // Step 83 appends paybillNumbers in the same way.
      if (oldVersion <= 83L && newVersion > 83L) {
        driver.execute(null, """ALTER TABLE organization_2_ ADD COLUMN paybillNumbers TEXT""", 0)
      }
      // Step 84 appends type. Step 102 later rebuilds the table with these three columns.
      if (oldVersion <= 84L && newVersion > 84L) {
        driver.execute(null, """ALTER TABLE organization_2_ ADD COLUMN type TEXT""", 0)
      }
      // Step 85 rebuilds group_1_ so that billingType, currency, initialValue, priceUpfront,
      // valueDivisor and valueMinimum may be NULL.
      if (oldVersion <= 85L && newVersion > 85L) {
        driver.execute(null, """DROP TABLE IF EXISTS group_1_""", 0)
        driver.execute(null, """
            |CREATE TABLE group_1_ (
            |    billingType TEXT,
            |    currency TEXT,
            |    initialValue REAL,
            |    isAllRegistrationCondition INTEGER NOT NULL,
            |    isAllReplacementCondition INTEGER NOT NULL,
            |    isApprovalRequired INTEGER NOT NULL,
            |    isBackpayRequired INTEGER NOT NULL,
            |    isTesting INTEGER NOT NULL,
            |    name TEXT NOT NULL,
            |    nominalTerm REAL,
            |    priceClockHour REAL,
            |    priceUnlock REAL,
            |    priceUpfront REAL,
            |    priceWattHour REAL,
            |    qid TEXT NOT NULL PRIMARY KEY,
            |    qualifyingAction TEXT,
            |    uiInitialPeriod INTEGER,
            |    uiPaymentPeriod INTEGER,
            |    url TEXT NOT NULL,
            |    userQid TEXT NOT NULL,
            |    valueDivisor REAL,
            |    valueMinimum REAL,
            |    upgradeType TEXT
            |)
            """.trimMargin(), 0)
      }
      // Step 86 appends type to upgrade_1_ after action; existing upgrades read NULL in it.
      if (oldVersion <= 86L && newVersion > 86L) {
        driver.execute(null, """ALTER TABLE upgrade_1_ ADD COLUMN type TEXT""", 0)
      }
      // SQLite matches table names case-insensitively, so Group_1_ drops and replaces group_1_.
      // The new table adds type, and queries written as group_1_ still find it.
      if (oldVersion <= 87L && newVersion > 87L) {
        driver.execute(null, """DROP TABLE IF EXISTS Group_1_""", 0)
        driver.execute(null, """
            |CREATE TABLE Group_1_ (
            |    billingType TEXT,
            |    currency TEXT,
            |    initialValue REAL,
            |    isAllRegistrationCondition INTEGER NOT NULL,
            |    isAllReplacementCondition INTEGER NOT NULL,
            |    isApprovalRequired INTEGER NOT NULL,
            |    isBackpayRequired INTEGER NOT NULL,
            |    isTesting INTEGER NOT NULL,
            |    name TEXT NOT NULL,
            |    nominalTerm REAL,
            |    priceClockHour REAL,
            |    priceUnlock REAL,
            |    priceUpfront REAL,
            |    priceWattHour REAL,
            |    type TEXT,
            |    qid TEXT NOT NULL PRIMARY KEY,
            |    qualifyingAction TEXT,
            |    uiInitialPeriod INTEGER,
            |    uiPaymentPeriod INTEGER,
            |    url TEXT NOT NULL,
            |    userQid TEXT NOT NULL,
            |    valueDivisor REAL,
            |    valueMinimum REAL,
            |    upgradeType TEXT
            |)
            """.trimMargin(), 0)
      }
      // Step 88 creates group_flexible_product_association_1_. The CREATE has no guard, so the
      // table must be absent.
      if (oldVersion <= 88L && newVersion > 88L) {
        driver.execute(null, """
            |CREATE TABLE group_flexible_product_association_1_(
            |    groupQid TEXT NOT NULL REFERENCES group_1_(qid),
            |    isUpgrade INTEGER NOT NULL,
            |    position INTEGER NOT NULL,
            |    price REAL NOT NULL,
            |    down_payment_amount REAL NOT NULL,
            |    count INTEGER,
            |    minimum INTEGER NOT NULL,
            |    maximum INTEGER NOT NULL,
            |    productQid TEXT NOT NULL REFERENCES product_1_(qid),
            |    UNIQUE (productQid, groupQid, isUpgrade)
            |)
            """.trimMargin(), 0)
      }
      // Step 89 rebuilds the group table again, adding paymentFrequency, downPaymentDays and
      // numberOfInstallments.
      if (oldVersion <= 89L && newVersion > 89L) {
        driver.execute(null, """DROP TABLE IF EXISTS Group_1_""", 0)
        driver.execute(null, """
            |CREATE TABLE Group_1_ (
            |    billingType TEXT,
            |    currency TEXT,
            |    initialValue REAL,
            |    isAllRegistrationCondition INTEGER NOT NULL,
            |    isAllReplacementCondition INTEGER NOT NULL,
            |    isApprovalRequired INTEGER NOT NULL,
            |    isBackpayRequired INTEGER NOT NULL,
            |    isTesting INTEGER NOT NULL,
            |    name TEXT NOT NULL,
            |    nominalTerm REAL,
            |    paymentFrequency REAL,
            |    downPaymentDays REAL,
            |    numberOfInstallments INTEGER,
            |    priceClockHour REAL,
            |    priceUnlock REAL,
            |    priceUpfront REAL,
            |    priceWattHour REAL,
            |    type TEXT,
            |    qid TEXT NOT NULL PRIMARY KEY,
            |    qualifyingAction TEXT,
            |    uiInitialPeriod INTEGER,
            |    uiPaymentPeriod INTEGER,
            |    url TEXT NOT NULL,
            |    userQid TEXT NOT NULL,
            |    valueDivisor REAL,
            |    valueMinimum REAL,
            |    upgradeType TEXT
            |)
            """.trimMargin(), 0)
      }
      // Step 90 adds quantity by rebuilding, because SQLite's ADD COLUMN cannot add a NOT NULL
      // column without a default. Stored associations are lost.
      if (oldVersion <= 90L && newVersion > 90L) {
        driver.execute(null, """DROP TABLE IF EXISTS group_product_association_1_""", 0)
        driver.execute(null, """
            |CREATE TABLE group_product_association_1_(
            |    groupQid TEXT NOT NULL REFERENCES group_1_(qid),
            |    isUpgrade INTEGER NOT NULL,
            |    position INTEGER NOT NULL,
            |    productQid TEXT NOT NULL REFERENCES product_1_(qid),
            |    quantity INTEGER NOT NULL,
            |    UNIQUE (productQid, groupQid, isUpgrade)
            |)
            """.trimMargin(), 0)
      }
      // Step 91 rebuilds account_1_ to add paymentAmountPerPeriod at the end; stored accounts are
      // discarded.
      if (oldVersion <= 91L && newVersion > 91L) {
        driver.execute(null, """DROP TABLE IF EXISTS account_1_""", 0)
        driver.execute(null, """
            |CREATE TABLE account_1_(
            |billingType TEXT NOT NULL,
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
            |    paymentAmountPerPeriod REAL,
            |    PRIMARY KEY (qid),
            |    CHECK(registrationUuid IS NOT NULL OR qid IS NOT NULL)
            |)
            """.trimMargin(), 0)
      }
      // Step 92 rebuilds group_1_ because isDirectSale is NOT NULL with no default, which ADD
      // COLUMN cannot add.
      if (oldVersion <= 92L && newVersion > 92L) {
        driver.execute(null, """DROP TABLE IF EXISTS group_1_""", 0)
        driver.execute(null, """
            |CREATE TABLE group_1_ (
            |    billingType TEXT,
            |    currency TEXT,
            |    initialValue REAL,
            |    isAllRegistrationCondition INTEGER NOT NULL,
            |    isAllReplacementCondition INTEGER NOT NULL,
            |    isApprovalRequired INTEGER NOT NULL,
            |    isBackpayRequired INTEGER NOT NULL,
            |    isTesting INTEGER NOT NULL,
            |    name TEXT NOT NULL,
            |    nominalTerm REAL,
            |    paymentFrequency REAL,
            |    downPaymentDays REAL,
            |    numberOfInstallments INTEGER,
            |    priceClockHour REAL,
            |    priceUnlock REAL,
            |    priceUpfront REAL,
            |    priceWattHour REAL,
            |    type TEXT,
            |    qid TEXT NOT NULL PRIMARY KEY,
            |    qualifyingAction TEXT,
            |    uiInitialPeriod INTEGER,
            |    uiPaymentPeriod INTEGER,
            |    url TEXT NOT NULL,
            |    userQid TEXT NOT NULL,
            |    valueDivisor REAL,
            |    valueMinimum REAL,
            |    upgradeType TEXT,
            |    isDirectSale INTEGER NOT NULL
            |)
            """.trimMargin(), 0)
      }
      // Steps 93 to 100 append columns to user_4_, which must already exist. Each ALTER keeps the
      // stored users.
      if (oldVersion <= 93L && newVersion > 93L) {
        driver.execute(null, """ALTER TABLE user_4_ ADD COLUMN email TEXT""", 0)
        driver.execute(null, """ALTER TABLE user_4_ ADD COLUMN emailAddress TEXT""", 0)
        driver.execute(null, """ALTER TABLE user_4_ ADD COLUMN emailVerified TEXT""", 0)
      }
      // Step 94 appends phoneNumber.
      if (oldVersion <= 94L && newVersion > 94L) {
        driver.execute(null, """ALTER TABLE user_4_ ADD COLUMN phoneNumber TEXT""", 0)
      }
      // Step 95 appends two text columns to organization_2_. The step 102 rebuild leaves both out.
      if (oldVersion <= 95L && newVersion > 95L) {
        driver.execute(null, """ALTER TABLE organization_2_ ADD COLUMN shouldCollectEmails TEXT""", 0)
        driver.execute(null, """ALTER TABLE organization_2_ ADD COLUMN authMigrationDate TEXT""", 0)
      }
      // Step 96 appends isAuthMigrated, which the step 102 rebuild leaves out.
      if (oldVersion <= 96L && newVersion > 96L) {
        driver.execute(null, """ALTER TABLE user_4_ ADD COLUMN isAuthMigrated INTEGER""", 0)
      }
      // Step 97 appends userName.
      if (oldVersion <= 97L && newVersion > 97L) {
        driver.execute(null, """ALTER TABLE user_4_ ADD COLUMN userName TEXT""", 0)
      }
      // Step 98 appends a completion timestamp, which the step 102 rebuild leaves out.
      if (oldVersion <= 98L && newVersion > 98L) {
        driver.execute(null, """ALTER TABLE user_4_ ADD COLUMN emailCollectionCompletedWhen INTEGER""", 0)
      }
      // Step 99 appends suppressAppUpdate.
      if (oldVersion <= 99L && newVersion > 99L) {
        driver.execute(null, """ALTER TABLE user_4_ ADD COLUMN suppressAppUpdate INTEGER""", 0)
      }
      // Step 100 appends one more flag, which the step 102 rebuild leaves out.
      if (oldVersion <= 100L && newVersion > 100L) {
        driver.execute(null, """ALTER TABLE user_4_ ADD COLUMN hideEmailCollectionSkip INTEGER""", 0)
      }
      // Step 101 appends disableWhen to account_1_, so stored accounts read NULL in it.
      if (oldVersion <= 101L && newVersion > 101L) {
        driver.execute(null, """ALTER TABLE account_1_ ADD COLUMN disableWhen INTEGER""", 0)
      }
      // Step 102 rebuilds user_4_ and organization_2_. Every user and organization row is
      // discarded, and the columns added at steps 95, 96, 98 and 100 do not survive. emailVerified
      // is declared INTEGER from here on.
      if (oldVersion <= 102L && newVersion > 102L) {
        driver.execute(null, """DROP TABLE IF EXISTS user_4_""", 0)
        driver.execute(null, """
            |CREATE TABLE user_4_ (
            |    qid TEXT NOT NULL PRIMARY KEY,
            |    organizationQid TEXT NOT NULL,
            |    firstName TEXT NOT NULL,
            |    keycodeReservationWindow INTEGER,
            |    lastName TEXT NOT NULL,
            |    mobileSettings TEXT NOT NULL,
            |    userLinks TEXT NOT NULL,
            |    cashCollectionLimit REAL,
            |    cashInstallmentMinimumDays INTEGER,
            |    stockHoldingLimit INTEGER,
            |    email TEXT,
            |    emailAddress TEXT,
            |    emailVerified INTEGER,
            |    phoneNumber TEXT,
            |    userName TEXT,
            |    suppressAppUpdate INTEGER
            |)
            """.trimMargin(), 0)
        // organization_2_ returns to its step-84 column set and starts empty.
        driver.execute(null, """DROP TABLE IF EXISTS organization_2_""", 0)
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
      }
      // Step 103 rebuilds job_4_ with requestAuthor, so every queued job is discarded. It then
      // creates an index on requestAuthor.
      if (oldVersion <= 103L && newVersion > 103L) {
        driver.execute(null, """DROP TABLE IF EXISTS job_4_""", 0)
        driver.execute(null, """
            |CREATE TABLE job_4_(
            |    errorCount INTEGER NOT NULL,
            |    errorElapsedTime INTEGER NOT NULL,
            |    groupRequest TEXT,
            |    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
            |    isMutation INTEGER NOT NULL,
            |    json TEXT NOT NULL,
            |    type TEXT NOT NULL,
            |    userStub TEXT,
            |    requestAuthor TEXT
            |)
            """.trimMargin(), 0)
        // Creates the index on requestAuthor only after the new table exists, because an index
        // needs its table to be present.
        driver.execute(null, """CREATE INDEX job_4_owner_idx ON job_4_(requestAuthor)""", 0)
      }
      // Step 104 drops the index by name, then the table. It recreates the table with priority,
      // running, deduplicationKey and the unique pair, and recreates the index afterwards. Queued
      // jobs are lost again.
      if (oldVersion <= 104L && newVersion > 104L) {
        driver.execute(null, """DROP INDEX IF EXISTS job_4_owner_idx""", 0)
        driver.execute(null, """DROP TABLE IF EXISTS job_4_""", 0)
        // The defaults on priority and running let inserts that name only the older columns still
        // succeed.
        driver.execute(null, """
            |CREATE TABLE job_4_(
            |    errorCount INTEGER NOT NULL,
            |    errorElapsedTime INTEGER NOT NULL,
            |    groupRequest TEXT,
            |    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
            |    isMutation INTEGER NOT NULL,
            |    json TEXT NOT NULL,
            |    type TEXT NOT NULL,
            |    userStub TEXT,
            |    requestAuthor TEXT,
            |    priority INTEGER NOT NULL DEFAULT 0,
            |    running INTEGER NOT NULL DEFAULT 0,
            |    deduplicationKey TEXT,
            |
            |    UNIQUE(requestAuthor, deduplicationKey)
            |)
            """.trimMargin(), 0)
        // The index has to be recreated here, because dropping job_4_ removed it.
        driver.execute(null, """CREATE INDEX job_4_owner_idx ON job_4_(requestAuthor)""", 0)
      }
      // Reached whether or not any step matched; a call whose bounds select no step changes
      // nothing.
      return QueryResult.Unit
    }
  }
}
