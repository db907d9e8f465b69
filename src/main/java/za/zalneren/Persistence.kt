package za.zalneren

import android.content.Context

import app.cash.sqldelight.driver.android.AndroidSqliteDriver

import com.google.gson.Gson
import com.privorix.agent.Database
import com.zendevan.android.getZendevanAuth

import io.reactivex.rxjava3.core.Single

import java.io.File
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import za.Account_1_
import za.Environments
import za.RennezoAgentApp
import za.cyvevan.Account
import za.cyvevan.Agent
import za.cyvevan.Balances
import za.cyvevan.Client
import za.cyvevan.Note
import za.cyvevan.SalesElement
import za.cyvevan.Session
import za.cyvevan.StockUnitStatus
import za.cyvevan.SyncProtocol
import za.cyvevan.TimeCache
import za.cyvevan.Transaction
import za.cyvevan.Unit
import za.cyvevan.UnitConditionOption
import za.cyvevan.User
import za.cyvevan.activation.KeycodeReservation
import za.cyvevan.presentation.GroupChoice
import za.cyvevan.presentation.PortfolioClient
import za.cyvevan.presentation.Task
import za.cyvevan.registration.Prospect
import za.cyvevan.registration.inputs.RegistrationInput

/**
 * The app's store: the database of cached server data (read through [mapper] as models) and the
 * preferences that hold the session and device state.
 */
class Persistence(private val context: Context, gson: Gson) {

    val mapper = PersistenceMapper(gson)

    val database = Database(AndroidSqliteDriver(Database.Schema, context, "agent.db"))

    private val prefs = context.getSharedPreferences("persistence", Context.MODE_PRIVATE)

    /** Runs [block] on the persistence when the single is subscribed to. */
    fun <T : Any> observe(block: Persistence.() -> T): Single<T> = Single.fromCallable { block() }

    // Session and log-in state

    val loggedInUserQid: String? get() = prefs.getString(LOGGED_IN_USER_QID, null)

    /** True until a session is saved or the user logs out in this process. */
    var isColdStart = true
        private set

    val session: Session?
        get() {
            val user = loggedInUserQid?.let { database.user_4_Queries.selectByQid(it).executeAsOneOrNull() } ?: return null
            val organization = database.organization_2_Queries.selectByQid(user.organizationQid).executeAsOneOrNull()
            return Session(getZendevanAuth(context), mapper.user(user), organization?.let(mapper::organization))
        }

    fun isForceLogOut(): Boolean = prefs.getBoolean(FORCE_LOG_OUT, false)

    /** Stores the signed-in user with their organization and balances, and makes the user the logged-in one. */
    fun saveSession(user: User) {
        val gson = mapper.gson
        val organization = user.embedded?.organization
        database.transaction {
            organization?.let {
                database.organization_2_Queries.save(
                    gson.toJson(it.links), it.name ?: "", it.paymentCategories, it.qid!!, gson.toJson(it.config),
                    gson.toJson(it.paybillNumbers), it.type,
                )
            }
            database.user_4_Queries.save(
                user.qid!!, organization?.qid ?: "", user.firstName ?: "", user.keycodeReservationWindow?.toLong(),
                user.lastName ?: "", gson.toJson(user.mobileSettings), gson.toJson(user.links),
                user.cashCollectionLimit?.asDouble, user.cashInstallmentMinimumDays?.toLong(),
                user.stockHoldingLimit?.toLong(), user.email, user.emailAddress, user.emailVerified?.toBoolean(),
                user.primaryPhone, user.userName, user.suppressAppUpdate,
            )
            user.embedded?.balances?.let { balances ->
                database.balance_1_Queries.clearAll()
                balances.balanceList.forEach { database.balance_1_Queries.save(it.amount?.asDouble, it.currency.name, user.qid) }
            }
        }
        prefs.edit().putString(LOGGED_IN_USER_QID, user.qid).putBoolean(FORCE_LOG_OUT, false).apply()
        isColdStart = false
    }

    /**
     * Forgets the session and every cached list of the user; queued jobs stay, kept per author.
     * With an [environment], the app talks to that one from now on.
     */
    fun logOut(environment: Environments? = null) {
        database.transaction {
            with(database) {
                account_1_Queries.clearAll()
                agent_1_Queries.clear()
                balance_1_Queries.clearAll()
                client_1_Queries.clearAll()
                groupFlexibleProductAssociation_1_Queries.clear()
                groupProductAssociation_1_Queries.clear()
                group_1_Queries.clear()
                note_1_Queries.clearAll()
                organization_2_Queries.clear()
                product_1_Queries.clear()
                prospect_1_Queries.clearAll()
                recentAgent_1_Queries.clear()
                registrationInputGroupAssociation_1_Queries.clear()
                registrationInput_1_Queries.clearAll()
                salesRestriction_1_Queries.clear()
                stockUnitStatus_1_Queries.clearAll()
                taskUpdate_1_Queries.clearAll()
                task_1_Queries.clearAll()
                timeCache_1_Queries.clearAll()
                transaction_1_Queries.clearAll()
                unitConditionOption_1_Queries.clear()
                unit_1_Queries.clearAll()
                userAccountAssociation_1_Queries.clear()
                user_4_Queries.clear()
            }
        }
        val editor = prefs.edit().remove(LOGGED_IN_USER_QID)
        environment?.let { editor.putString(ENVIRONMENT, it.name).putString(DEV_BASE_URL, Environments.DEV.baseUrl) }
        editor.apply()
        isColdStart = false
        RennezoAgentApp.initialized = false
    }

    /** The environment chosen at the last log-out, or null for the built-in one. */
    val environment: Environments?
        get() = prefs.getString(ENVIRONMENT, null)?.let { Environments.valueOf(it) }?.also {
            if (it == Environments.DEV) it.baseUrl = prefs.getString(DEV_BASE_URL, "")!!
        }

    // App updates

    val isForceUpdate: Boolean get() = prefs.getBoolean(FORCE_UPDATE, false)

    fun setForceUpdate(value: Boolean) = prefs.edit().putBoolean(FORCE_UPDATE, value).apply()

    fun getPreviousVersion(): Int = prefs.getInt(PREVIOUS_VERSION, 0)

    fun setPreviousVersion(value: Int) = prefs.edit().putInt(PREVIOUS_VERSION, value).apply()

    /** Deletes downloaded update packages. */
    fun clearApkFiles(context: Context?) {
        val ctx = context ?: this.context
        listOfNotNull(ctx.filesDir, ctx.cacheDir, ctx.getExternalFilesDir(null))
            .flatMap { it.listFiles()?.toList().orEmpty() }
            .filter { it.name.endsWith(".apk") }
            .forEach { it.delete() }
    }

    // Cache times: -1 when unknown

    val timeCache: TimeCache
        get() = database.timeCache_1_Queries.get().executeAsOneOrNull()?.let(mapper::timeCache) ?: TimeCache()

    val clientListCacheTime: Long get() = timeCache.clientListCacheTime

    fun getTaskListCacheTime(): Long = timeCache.taskListCacheTime

    val transactionsCacheTime: Long get() = timeCache.transactionCacheTime

    val balancesCacheTime: Long get() = timeCache.balanceCacheTime

    val agentListCacheTime: Long get() = timeCache.agentListCacheTime

    val unitConditionOptionsCacheTime: Long get() = timeCache.unitConditionOptionsCacheTime

    // Development and offline-time settings

    var debugAutofillPhoneNumber: Boolean
        get() = prefs.getBoolean(DEBUG_AUTOFILL_PHONE, false)
        set(value) = prefs.edit().putBoolean(DEBUG_AUTOFILL_PHONE, value).apply()

    var debugAutofillAllForApplicationFlow: Boolean
        get() = prefs.getBoolean(DEBUG_AUTOFILL_ALL, false)
        set(value) = prefs.edit().putBoolean(DEBUG_AUTOFILL_ALL, value).apply()

    var bootIdentifier: String?
        get() = prefs.getString(BOOT_IDENTIFIER, null)
        set(value) = prefs.edit().putString(BOOT_IDENTIFIER, value).apply()

    var offlineTimeValue: Long
        get() = prefs.getLong(OFFLINE_TIME_VALUE, -1)
        set(value) = prefs.edit().putLong(OFFLINE_TIME_VALUE, value).apply()

    var offlineTimeAt: Long
        get() = prefs.getLong(OFFLINE_TIME_AT, -1)
        set(value) = prefs.edit().putLong(OFFLINE_TIME_AT, value).apply()

    var offlineTimeFrom: String?
        get() = prefs.getString(OFFLINE_TIME_FROM, null)
        set(value) = prefs.edit().putString(OFFLINE_TIME_FROM, value).apply()

    // Tasks, clients and prospects

    fun getTaskList(context: Context): List<Task> {
        val offset = TimeZone.getDefault().getOffset(System.currentTimeMillis()).toLong()
        return database.task_1_Queries.selectForTaskList(offset).executeAsList().map { mapper.task(context, it) }
    }

    val portfolioClientList: List<PortfolioClient>
        get() = mapper.portfolioClient(database.persistenceQueries.portfolioClient().executeAsList())

    fun getClientByIdentifier(qid: String?, registrationUuid: String?): Client? =
        database.client_1_Queries.selectByIdentifier(qid ?: NONE, registrationUuid ?: NONE).executeAsList().firstOrNull()
            ?.let(mapper::client)

    fun getProspectByIdentifier(qid: String?, uuid: String? = null): Prospect? =
        database.prospect_1_Queries.selectByIdentifier(qid ?: NONE, uuid ?: NONE).executeAsList().firstOrNull()?.let {
            mapper.prospect(it, hasJobFor(uuid ?: qid))
        }

    // Accounts

    val accountElementList: List<za.cyvevan.AccountElement>
        get() = mapper.accountElementList(database.persistenceQueries.accountElement(loggedInUserQid).executeAsList())

    val salesElementList: List<SalesElement>
        get() = mapper.salesElementList(database.persistenceQueries.salesElement(loggedInUserQid).executeAsList())

    val isSecondaryAccountOwner: Boolean
        get() = database.userAccountAssociation_1_Queries.selectAllAccountQidSecondaryOwner().executeAsList().isNotEmpty()

    fun getAccountByIdentifier(qid: String?, registrationUuid: String?): Account? =
        database.account_1_Queries.selectByIdentifier(qid ?: NONE, registrationUuid ?: NONE).executeAsList().firstOrNull()
            ?.let(::account)

    fun getAccountByUnitNumber(unitNumber: String): Account? =
        database.account_1_Queries.selectByUnitNumber(unitNumber).executeAsList().firstOrNull()?.let(::account)

    fun getNoteByIdentifier(uri: String?, uuid: String?): Note? =
        database.note_1_Queries.selectByIdentifier(uri ?: NONE, uuid ?: NONE).executeAsList().firstOrNull()?.let { row ->
            mapper.note(row).also { it.uuid = row.uuid }
        }

    private fun account(row: Account_1_): Account {
        val qid = row.qid ?: NONE
        val uuid = row.registrationUuid ?: NONE
        val units = database.persistenceQueries.unitProduct(qid, uuid, emptyList(), NONE, NONE).executeAsList()
        val reservations = reservationsByUnit(units.map { it.qid })
        return mapper.account(
            accountElementId = reservations.values.sumOf { list -> list.count { it.isUsed != true } },
            accountProductList = database.persistenceQueries.productForAccount(qid, uuid).executeAsList(),
            accountDao = row,
            accountForClientDetails = database.client_1_Queries.selectByIdentifier(row.clientQid ?: NONE, uuid)
                .executeAsList().firstOrNull(),
            latestUpgrade = row.forwardUpgradeQid?.let { database.upgrade_1_Queries.selectByQid(it).executeAsOneOrNull() },
            isCachedDataStale = hasJobFor(row.registrationUuid ?: row.qid),
            latestNoteList = database.note_1_Queries.selectByAccountIdentifier(qid, uuid).executeAsList(),
            reservationMap = reservations,
            unitDaoList = units,
            upgradeDao = row.upgradeQid?.let { database.upgrade_1_Queries.selectByQid(it).executeAsOneOrNull() },
            userStubList = database.userAccountAssociation_1_Queries.selectByAccountIdentifier(qid, uuid).executeAsList()
                .map(mapper::userStub),
        )
    }

    /** Whether a queued job of the logged-in user still works on the entity with this key. */
    private fun hasJobFor(groupRequest: String?): Boolean =
        groupRequest != null && database.job_4_Queries.getTypeByGroupRequest(groupRequest, loggedInUserQid).executeAsOne() > 0

    // Transactions and balances

    val transactionList: List<Transaction>
        get() = database.transaction_1_Queries.selectAll().executeAsList().map(mapper::transaction)

    fun getTransactionByIdentifier(paymentPutUuid: String?, registrationPutUuid: String?, qid: String?): Transaction? =
        database.transaction_1_Queries.selectByIdentifier(qid ?: NONE, paymentPutUuid ?: NONE, registrationPutUuid ?: NONE)
            .executeAsList().firstOrNull()?.let(mapper::transaction)

    val balances: Balances
        get() = Balances(database.balance_1_Queries.selectByUserQid(loggedInUserQid ?: NONE).executeAsList().map(mapper::balance))

    // Agents

    /** Agents other than the user and [excluded] whose name or user name contains [query]. */
    fun getColleagues(query: String, excluded: List<String?> = emptyList()): List<Agent> =
        database.agent_1_Queries.selectAll().executeAsList().map(mapper::agent).filter { agent ->
            agent.qid != loggedInUserQid && agent.qid !in excluded &&
                listOfNotNull(agent.firstName, agent.lastName, agent.username).any { it.contains(query, ignoreCase = true) }
        }

    fun getRecentAgentList(recentList: List<String?>, agentListContext: String): List<Agent> =
        database.recentAgent_1_Queries.selectAllRecentAgent(agentListContext).executeAsList().map(mapper::recentAgent)
            .filter { it.qid !in recentList }

    fun saveRecentAgent(qid: String, context: String) {
        database.transaction {
            database.recentAgent_1_Queries.save(context, System.currentTimeMillis(), qid)
            database.recentAgent_1_Queries.clearStaleAgent()
        }
    }

    // Stock, units and keycodes

    val stockList: List<StockUnitStatus>
        get() = database.stockUnitStatus_1_Queries.selectAllStockStatus(loggedInUserQid, loggedInUserQid).executeAsList()
            .map { mapper.stock(it, null) }

    fun getStockByNumber(accountNumbers: List<String>): List<StockUnitStatus> =
        database.stockUnitStatus_1_Queries.stockByUnitNumber(accountNumbers).executeAsList().map { mapper.stock(it, null) }

    /**
     * Per product, the latest time a unit in stock may have reached the user and still be used:
     * the newest unit held longer than the user's stock holding limit (in days). Null without a limit.
     */
    fun getStockHoldingThreshold(): MutableMap<String, Long>? {
        val limit = loggedInUserQid?.let { database.user_4_Queries.selectByQid(it).executeAsOneOrNull() }?.stockHoldingLimit
            ?: return null
        val threshold = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(limit)
        return database.stockUnitStatus_1_Queries.ownerUpdateThreshold(threshold).executeAsList()
            .mapNotNull { row -> row.MAX?.let { row.productDisplayName to it } }.toMap(mutableMapOf())
    }

    /** Whether the user holds a unit of the product, not among [unitAccountNumbers], that takes keycodes. */
    fun hasKeycodeUnitInStock(productQid: String?, unitAccountNumbers: List<String>, conditionQidList: List<String>?): Boolean {
        val inStock = stockList.filter { it.state == StockUnitStatus.State.IN_STOCK }.mapNotNull { it.accountNumber } - unitAccountNumbers.toSet()
        return getUnit(accountNumber = inStock).any { unit ->
            unit.productQid == productQid
                && (conditionQidList == null || unit.conditionOptionQid in conditionQidList)
                && unit.activationSyncProtocols?.contains(SyncProtocol.KEYCODE) == true
        }
    }

    fun getUnit(unitQid: String? = null, accountNumber: List<String>? = null): List<Unit> {
        val rows = database.persistenceQueries.unitProduct(NONE, NONE, accountNumber.orEmpty(), unitQid ?: NONE, NONE).executeAsList()
        val reservations = reservationsByUnit(rows.map { it.qid })
        return rows.map { mapper.unit(it, reservations[it.qid].orEmpty()) }
    }

    fun getNextKeycodeReservation(unitQid: String?): KeycodeReservation? =
        database.persistenceQueries.nextReservation(loggedInUserQid, unitQid ?: NONE).executeAsList().firstOrNull()
            ?.let(mapper::keycodeReservation)

    /** Unused reservations of the units, or -1 when the user holds none for them (counted per account). */
    fun getRemainingReservationCount(unitQids: List<String>): Int {
        val reservations = database.persistenceQueries.reservationByUnit(loggedInUserQid, unitQids).executeAsList()
        return if (reservations.isEmpty()) -1 else reservations.count { !it.isUsed }
    }

    private fun reservationsByUnit(unitQids: List<String>): Map<String, List<KeycodeReservation>> =
        database.persistenceQueries.reservationByUnit(loggedInUserQid, unitQids).executeAsList()
            .groupBy({ it.unitQid }, mapper::keycodeReservation)

    // Groups, registration inputs, unit conditions and products

    fun getGroupChoiceList(isApprovalIncluded: Boolean, groupQid: String?, productQid: String? = null, conditionQid: String? = null): List<GroupChoice> =
        mapper.groupChoice(
            database.persistenceQueries.groupChoice(if (isApprovalIncluded) 1 else 0, groupQid, conditionQid, productQid).executeAsList()
        )

    fun getInputListForRegistration(groupUrl: String): List<RegistrationInput> =
        database.registrationInput_1_Queries.selectByGroupUrlForRegistration(groupUrl).executeAsList().map(mapper::registrationInput)

    fun getInputListForProspect(groupUrl: String): List<RegistrationInput> =
        database.registrationInput_1_Queries.selectByGroupUrlForProspect(groupUrl).executeAsList().map(mapper::registrationInput)

    fun getUnitConditionOption(qid: String): UnitConditionOption? =
        database.unitConditionOption_1_Queries.selectByQid(qid).executeAsOneOrNull()?.let(mapper::unitConditionOption)

    fun getUnitConditionOptions(organizationQid: String): List<UnitConditionOption> =
        database.unitConditionOption_1_Queries.selectByOrganizationQid(organizationQid).executeAsList().map(mapper::unitConditionOption)

    fun getTypeByProductQid(productQid: String): String? =
        database.productVariant_1_Queries.selectType(productQid).executeAsList().firstOrNull()?.type

    fun getSyncProtocolListByProductQid(productQid: String): List<SyncProtocol> =
        database.productVariant_1_Queries.selectSyncProtocolList(productQid).executeAsList()
            .flatMap { row -> row.syncProtocolList?.let(mapper::syncProtocolList).orEmpty() }.map(SyncProtocol::parse)

    // Files and photos

    fun getFileByKey(key: String): File? =
        database.cachedFile_1_Queries.selectByKey(key).executeAsOneOrNull()?.let { File(it.filePath) }

    fun savePhoto(key: String, imagePath: String, onSaved: (() -> kotlin.Unit)?) {
        database.cachedFile_1_Queries.save(key, imagePath)
        onSaved?.invoke()
    }

    fun getClientPhoto(context: Context?, fileName: String): File =
        FileHandler().getFile(context ?: this.context, FileType.CLIENT_PHOTO, fileName)

    fun moveOptionValueFile(context: Context, from: String, to: String) {
        val fileHandler = FileHandler()
        fileHandler.getFile(context, FileType.OPTION_VALUES, from).renameTo(fileHandler.getFile(context, FileType.OPTION_VALUES, to))
    }

    private companion object {
        /** Stands for a missing identifier in lookups, where SQL's "IS NULL" would match every unsynced row. */
        const val NONE = ""

        const val LOGGED_IN_USER_QID = "loggedInUserQid"
        const val FORCE_LOG_OUT = "forceLogOut"
        const val FORCE_UPDATE = "forceUpdate"
        const val PREVIOUS_VERSION = "previousVersion"
        const val ENVIRONMENT = "environment"
        const val DEV_BASE_URL = "devBaseUrl"
        const val DEBUG_AUTOFILL_PHONE = "debugAutofillPhoneNumber"
        const val DEBUG_AUTOFILL_ALL = "debugAutofillAllForApplicationFlow"
        const val BOOT_IDENTIFIER = "bootIdentifier"
        const val OFFLINE_TIME_VALUE = "offlineTimeValue"
        const val OFFLINE_TIME_AT = "offlineTimeAt"
        const val OFFLINE_TIME_FROM = "offlineTimeFrom"
    }
}
