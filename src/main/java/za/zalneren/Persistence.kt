package za.zalneren

import android.content.Context

import app.cash.sqldelight.driver.android.AndroidSqliteDriver

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.privorix.agent.Database
import com.zendevan.android.getZendevanAuth

import io.reactivex.rxjava3.core.Single

import java.io.File
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import za.Account_1_
import za.Environments
import za.RennezoAgentApp
import za.Stock_unit_status_1_
import za.Time_cache_1_
import za.cyvevan.Account
import za.cyvevan.AccountState
import za.cyvevan.Agent
import za.cyvevan.Balances
import za.cyvevan.BillingType
import za.cyvevan.Client
import za.cyvevan.Note
import za.cyvevan.Payment
import za.cyvevan.PendingJobInfo
import za.cyvevan.Product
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
import za.cyvevan.attribute.Attribute
import za.cyvevan.presentation.GroupChoice
import za.cyvevan.presentation.PortfolioClient
import za.cyvevan.presentation.PortfolioProspect
import za.cyvevan.presentation.Task
import za.cyvevan.registration.Group
import za.cyvevan.registration.Prospect
import za.cyvevan.registration.ProspectUpdate
import za.cyvevan.registration.Registration
import za.cyvevan.registration.inputs.RegistrationInput
import za.ixvito.jobs.HubActionJob
import za.ixvito.jobs.JobType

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
     * With an [environment], the app talks to that one from now on; [forced] (an expired session) has the sign-in say so.
     */
    fun logOut(environment: Environments? = null, forced: Boolean = false) {
        database.transaction {
            // The user is forgotten inside the transaction, so a session fetched meanwhile is not stored after it.
            prefs.edit().remove(LOGGED_IN_USER_QID).apply()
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
        val editor = prefs.edit().putBoolean(FORCE_LOG_OUT, forced)
        environment?.let { editor.putString(ENVIRONMENT, it.name).putString(DEV_BASE_URL, Environments.DEV.baseUrl) }
        editor.apply()
        // Signed out of the sign-in service too, so the next start asks for the user again.
        getZendevanAuth(context).logout()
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

    val stockListCacheTime: Long get() = timeCache.stockListCacheTime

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

    fun getTask(context: Context, qid: String): Task? =
        database.task_1_Queries.selectByIdentifier(qid, NONE).executeAsList().firstOrNull()?.let { mapper.task(context, it) }

    /** The task's updates, newest first. */
    fun getTaskUpdateList(context: Context, qid: String): List<za.cyvevan.presentation.TaskUpdate> =
        database.taskUpdate_1_Queries.selectByTaskQid(qid).executeAsList().map { mapper.taskUpdate(context, it) }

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
        get() = withUnits(database.stockUnitStatus_1_Queries.selectAllStockStatus(loggedInUserQid, loggedInUserQid).executeAsList())

    fun getStockByNumber(accountNumbers: List<String>): List<StockUnitStatus> =
        withUnits(database.stockUnitStatus_1_Queries.stockByUnitNumber(accountNumbers).executeAsList())

    /** Stock units, each with its unit when that is stored. */
    private fun withUnits(rows: List<Stock_unit_status_1_>): List<StockUnitStatus> {
        val units = getUnit(accountNumber = rows.mapNotNull { it.accountNumber }).associateBy { it.defaultAccountNumber }
        return rows.map { mapper.stock(it, units[it.accountNumber]) }
    }

    /** One stock unit with its unit, when that is stored. */
    fun getStockUnitStatus(qid: String): StockUnitStatus? =
        database.stockUnitStatus_1_Queries.selectByQid(qid).executeAsOneOrNull()?.let { row ->
            mapper.stock(row, row.accountNumber?.let { getUnit(accountNumber = listOf(it)).firstOrNull() })
        }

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

    /** The reservation of the message id, once a keycode was made from it offline. */
    fun markReservationUsed(messageId: Int, unitQid: String) =
        database.keycodeReservation_1_Queries.markAsUsed(messageId.toLong(), unitQid)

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

    /** The group with its products and unit conditions, as the forms need it. */
    fun getGroup(qid: String): Group? = database.persistenceQueries.groupByQid(qid).executeAsList().firstOrNull()?.let {
        mapper.group(
            it,
            database.persistenceQueries.productByGroup(qid).executeAsList(),
            database.persistenceQueries.flexibleProductByGroup(qid).executeAsList(),
            database.persistenceQueries.conditionByGroup(qid).executeAsList(),
        )
    }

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

    // Job queue (see za.ixvito.jobs.JobRunner), each job kept per author: the user signed in when it
    // was queued, or none for the first session

    /**
     * Queues a job. A job with the same deduplication key that has not started takes the new body
     * and priority in place of a second row.
     */
    fun saveJob(type: JobType, json: String, groupRequest: String?, deduplicationKey: String?, priority: Int, userStub: String?) {
        val author = loggedInUserQid
        database.transaction {
            database.job_4_Queries.save(0, -1, groupRequest, type.isMutation, json, type.name, userStub, author, priority.toLong(), false, deduplicationKey)
            if (deduplicationKey != null) database.job_4_Queries.update(0, -1, groupRequest, type.isMutation, json, type.name, userStub, author, priority.toLong(), deduplicationKey)
        }
    }

    /** Marks the priority jobs of [type] as running and returns the first of them. */
    fun claimPriorityJob(type: JobType, author: String?): HubActionJob? {
        database.job_4_Queries.claimJobByType(author, type.name, 1)
        return database.job_4_Queries.getNextPriorityJobByType(author, type.name).executeAsOneOrNull()?.let(mapper::job)
    }

    /** Puts the running jobs of [type] back in the plain queue. */
    fun releaseJobs(type: JobType, author: String?) = database.job_4_Queries.resetJobByType(author, type.name)

    /** Ten jobs of the plain queue, writes first, oldest first, after the first [offset]. */
    fun getNextJobBatch(offset: Long, author: String?): List<HubActionJob> =
        database.job_4_Queries.getNextBatch(author, offset).executeAsList().map(mapper::job)

    fun removeJob(id: Long, author: String?) = database.job_4_Queries.remove(id, author)

    fun recordJobError(id: Long, errorCount: Long, errorElapsedTime: Long, author: String?) =
        database.job_4_Queries.recordError(errorElapsedTime, errorCount, id, author)

    fun getPendingJobInfoList(): List<PendingJobInfo> =
        database.job_4_Queries.getInTypeList(JobType.values().map { it.name }, loggedInUserQid).executeAsList().map(mapper::jobInfo)

    // Saves of what the server sent (see za.ixvito.queue)

    /** Changes the cached-list times, read by the refreshes to tell whether a list is due. */
    fun saveTimeCache(change: (Time_cache_1_) -> Time_cache_1_) = database.transaction {
        val old = database.timeCache_1_Queries.get().executeAsOneOrNull()
            ?: Time_cache_1_("1", null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null)
        with(change(old)) {
            database.timeCache_1_Queries.save(
                agentListCacheTime, agentListCacheTimeElapsed, appUpdateCheckTimeElapsed, clientAttributeCacheTime,
                clientAttributeCacheTimeElapsed, clientListCacheTime, clientListCacheTimeElapsed, balanceCacheTime,
                diskSpaceCheckTimeElapsed, groupListCacheTime, groupListCacheTimeElapsed, pendingReportCacheTimeElapsed,
                prospectListCacheTime, prospectListCacheTimeElapsed, registrationInputListCacheTime,
                registrationInputListCacheTimeElapsed, sessionCacheTimeElapsed, stockListCacheTime, stockListCacheTimeElapsed,
                taskListCacheTime, taskListCacheTimeElapsed, transactionCacheTime, transactionsCacheTimeElapsed,
                unitConditionOptionsCacheTime, unitConditionOptionsCacheTimeElapsed,
            )
        }
    }

    fun saveBalances(balances: Balances?) {
        val userQid = loggedInUserQid ?: return
        database.transaction {
            database.balance_1_Queries.clearAll()
            balances?.balanceList.orEmpty().forEach { database.balance_1_Queries.save(it.amount?.asDouble, it.currency.name, userQid) }
        }
    }

    /** The user's clients with their accounts, in place of those stored (offline ones stay). */
    fun saveClients(clients: List<Client>) = database.transaction {
        database.client_1_Queries.clearQidIn(database.client_1_Queries.selectAllQid().executeAsList() - clients.mapNotNull { it.qid }.toSet())
        val accounts = clients.flatMap { client -> client.embedded?.accounts?.items.orEmpty().map { it to client } }
        database.account_1_Queries.clearQidIn(database.account_1_Queries.selectAllQid().executeAsList().filterNotNull() - accounts.mapNotNull { it.first.qid }.toSet())
        clients.forEach { saveClient(it) }
        accounts.forEach { (account, client) -> saveAccount(account, client) }
    }

    fun saveClient(client: Client, registrationUuid: String? = null) = database.client_1_Queries.save(
        mapper.gson.toJson(client.copy(embedded = null)), client.name, client.primaryPhone, client.qid, registrationUuid,
    )

    /** One account with its units, products, keycode reservations, notes and agents. */
    fun saveAccount(account: Account, client: Client? = account.embedded?.primaryClient) = database.transaction {
        val gson = mapper.gson
        client?.let { saveClient(it, account.registrationUuid) }
        with(account) {
            database.account_1_Queries.save(
                billingType?.name ?: BillingType.UNKNOWN.name, client?.qid, currency?.name ?: "", disableWhen?.value?.millis,
                embedded?.forwardUpgrade?.qid, groupName, if (hasBeenUnlocked == true) 1 else 0, if (isBackpayRequired == true) 1 else 0,
                if (isPostpaid == true) 1 else 0, if (isTesting) 1 else 0, lastNumber, System.currentTimeMillis(),
                latestPaymentAmount?.asDouble ?: 0.0, latestPaymentWhen?.value?.millis ?: 0, gson.toJson(links),
                nominalTerm?.value?.toDoubleOrNull(), number?.toLong(), paymentDueWhen?.value?.millis, priceClockHour?.asDouble,
                priceUpfront?.asDouble, priceWattHour?.asDouble, qid, referralsRemaining, registrationDate?.value?.millis,
                registrationUuid, state?.name ?: AccountState.UNKNOWN.name, totalPaid?.asDouble ?: 0.0,
                totalUnconsumedMoney?.asDouble ?: 0.0, uiInitialValuePeriod?.toLong(), uiPaymentPeriod?.toLong(),
                unlockPrice?.asDouble, embedded?.upgrade?.qid, valueDivisor?.asDouble ?: 0.0, valueMinimum?.asDouble ?: 0.0,
                paymentAmountPerPeriod?.asDouble,
            )
            listOfNotNull(embedded?.forwardUpgrade, embedded?.upgrade).forEach { u ->
                database.upgrade_1_Queries.save(u.createdWhen?.value?.millis, u.embedded?.let(gson::toJson), u.newAccountLastNumber,
                    u.newAccountNumber, u.newAccountQid, u.oldAccountLastNumber, u.oldAccountNumber, u.oldAccountQid, u.qid ?: return@forEach,
                    u.recorderUserStub?.let(gson::toJson), u.action?.name, u.type?.name)
            }
            database.userAccountAssociation_1_Queries.removeByAccountIdentifier(qid ?: NONE, registrationUuid ?: NONE)
            userStubList.orEmpty().forEachIndexed { i, stub ->
                database.userAccountAssociation_1_Queries.save(qid, registrationUuid, stub.isPrimary, i.toLong(), stub.qid)
            }
            embedded?.accountProduct?.items.orEmpty().forEachIndexed { i, accountProduct ->
                val product = accountProduct.embedded?.product ?: return@forEachIndexed
                database.product_1_Queries.save(product.imageUrl, product.name, product.qid!!)
                database.accountProductAssociation_1_Queries.save(qid, registrationUuid, i.toLong(), product.qid, accountProduct.accountSource?.name ?: "")
            }
            // Units the server no longer lists for the account (a replaced one) leave it.
            embedded?.units?.items?.let { units ->
                database.persistenceQueries.unitProduct(qid ?: NONE, registrationUuid ?: NONE, emptyList(), NONE, NONE).executeAsList()
                    .map { it.qid }.minus(units.mapNotNull { it.qid }.toSet()).forEach(database.unit_1_Queries::disassociateByQid)
                units.forEach { saveUnit(it, qid, registrationUuid) }
            }
            embedded?.notes?.items.orEmpty().forEach { note ->
                database.note_1_Queries.save(qid, registrationUuid, note.body ?: "", note.recordedWhen?.value?.millis ?: 0,
                    note.lastNoteUpdate?.let(gson::toJson), note.qid, gson.toJson(note.recorderStub), note.uuid)
            }
        }
    }

    fun saveUnit(unit: Unit, accountQid: String?, registrationUuid: String?) = with(unit) {
        val gson = mapper.gson
        val product = embedded?.product
        val variant = embedded?.productVariant
        product?.let { database.product_1_Queries.save(it.imageUrl, it.name, it.qid!!) }
        variant?.let {
            database.productVariant_1_Queries.save(it.syncProtocolList?.let(gson::toJson), if (it.isMeteredSmartPhone == true) 1 else 0,
                it.name, it.productQid ?: product?.qid!!, it.qid!!, it.type)
        }
        // A unit sent without a signature is kept under its qid, which no other unit's signature can equal.
        database.unit_1_Queries.save(
            accountQid, registrationUuid, qid!!, conditionDisplayName, conditionOptionQid, conditionValue, defaultAccountNumber!!,
            disableWhen?.value?.millis, if (isUnlocked == true) 1 else 0, lastMessageId?.toLong(),
            embedded?.keycodeList?.let(gson::toJson), maxMessageId?.toLong(), product?.qid ?: variant?.productQid!!, variant?.qid!!,
            protocol, secretKey, serialNumber, signature ?: qid,
        )
        // A reservation at or below the unit's last message id was spent, here by an offline keycode.
        embedded?.keycodeReservationList?.items?.let { reservations ->
            database.keycodeReservation_1_Queries.clearUnitQidIn(listOf(qid))
            reservations.forEach {
                database.keycodeReservation_1_Queries.save(it.isUsed == true || it.messageId!! <= (lastMessageId ?: -1),
                    it.messageId!!.toLong(), it.qid!!, qid, it.userQid)
            }
        }
    }

    /** A payment the server confirmed: its account, transaction and the user's balances. */
    fun savePayment(payment: Payment, paymentPutUuid: String?) = database.transaction {
        payment.embedded?.account?.let { saveAccount(it) }
        payment.embedded?.transaction?.let { saveTransaction(it, paymentPutUuid, null) }
        payment.embedded?.balances?.let(::saveBalances)
    }

    /** A registration the server confirmed, in place of the account made for it offline. */
    fun saveRegistration(registration: Registration, registrationPutUuid: String?) = database.transaction {
        registrationPutUuid?.let {
            database.account_1_Queries.removeByRegistrationUuid(it)
            database.client_1_Queries.removeByRegistrationUuid(it)
            database.unit_1_Queries.disassociateByRegistrationUuid(it)
        }
        // The server's account is still found by the uuid the registration was sent under.
        registration.embedded?.account?.let { saveAccount(it.copy(registrationUuid = it.registrationUuid ?: registrationPutUuid)) }
        registration.embedded?.transaction?.let { saveTransaction(it, null, registrationPutUuid) }
        registration.embedded?.balances?.let(::saveBalances)
    }

    /** The user's transactions, in place of those stored (unsent ones stay). */
    fun saveTransactions(transactions: List<Transaction>) = database.transaction {
        database.transaction_1_Queries.clearQidIn(database.transaction_1_Queries.selectAllQid().executeAsList() - transactions.mapNotNull { it.qid }.toSet())
        transactions.forEach { saveTransaction(it, null, null) }
    }

    private fun saveTransaction(t: Transaction, paymentPutUuid: String?, registrationPutUuid: String?) {
        val gson = mapper.gson
        val note = t.embedded?.userTransactionNote
        val original = note?.original
        paymentPutUuid?.let { database.transaction_1_Queries.clearByPaymentPutUuid(it) }
        registrationPutUuid?.let { database.transaction_1_Queries.clearByRegistrationPutUuid(it) }
        database.transaction_1_Queries.save(
            t.createdWhen?.value?.millis, t.currency?.name, t.effectiveWhen?.value?.millis, t.entityQid, t.isAsync, t.isReversed,
            t.note, paymentPutUuid, t.qid, t.recorderStub?.let(gson::toJson), registrationPutUuid,
            t.remittanceCreditCommission?.asDouble, t.remittanceFiatAmount?.asDouble, t.runningBalance?.currency?.name,
            t.runningBalance?.amount?.asDouble, t.source, t.sourceDisplayName, t.type, t.userBalanceDelta?.asDouble,
            t.userStub?.let(gson::toJson), note?.account?.let(gson::toJson), note?.account?.registrationUuid,
            original?.createdWhen?.value?.millis, original?.effectiveWhen?.value?.millis, original?.entityQid, original?.isAsync,
            original?.note, original?.provider?.displayName, original?.provider?.transactionId,
            original?.recorderStub?.let(gson::toJson), original?.remittanceCreditCommission?.asDouble,
            original?.remittanceFiatAmount?.asDouble, original?.source, original?.sourceDisplayName,
            note?.provider?.displayName, note?.provider?.transactionId, note?.reversal?.createdWhen?.value?.millis,
            note?.reversal?.entityQid, note?.reversal?.note, note?.reversal?.recorderStub?.let(gson::toJson),
        )
    }

    /** The user's tasks with their updates, in place of those stored (unsent ones stay). */
    fun saveTasks(tasks: List<za.cyvevan.Task>) = database.transaction {
        database.task_1_Queries.clearQidIn(database.task_1_Queries.selectAllQid().executeAsList().filterNotNull() - tasks.mapNotNull { it.qid }.toSet())
        tasks.forEach(::saveTask)
        database.taskUpdate_1_Queries.clearIrrelevant()
    }

    /** One task with its updates, as the server sent it, beside the others. */
    fun saveTask(task: za.cyvevan.Task) = database.transaction {
        val gson = mapper.gson
        database.task_1_Queries.save(
            task.accountNumber, task.accountQid, task.accountState?.name, task.assigneeStub?.let(gson::toJson),
            task.attributeValueList?.let(gson::toJson), task.closedWhen?.value?.millis, task.dueWhen?.value?.millis,
            task.instruction, task.number, task.priority?.name, task.qid, task.resolution?.name, task.status?.name,
            task.type, null, System.currentTimeMillis(),
        )
        task.embedded?.updates?.items.orEmpty().forEach { u ->
            database.taskUpdate_1_Queries.save(
                u.assigneeStub?.let(gson::toJson), u.channel, u.createdWhen?.value?.millis, u.dueWhen?.value?.millis,
                u.instruction, u.isDueWhenRemoved?.let { if (it) 1L else 0L }, u.isInstructionRemoved?.let { if (it) 1L else 0L },
                u.note, u.priority?.name, u.qid, u.recorderStub?.let(gson::toJson), u.resolution?.name, u.status?.name,
                task.qid, u.type, null, u.version?.toLong(),
            )
        }
    }

    /** The agents of the user's organisation, in place of those stored. */
    fun saveAgents(agents: List<Agent>) = database.transaction {
        database.agent_1_Queries.clear()
        agents.forEach { database.agent_1_Queries.save(it.firstName, it.lastName, it.qid!!, it.username) }
    }

    fun saveUnitConditionOptions(options: List<UnitConditionOption>) = database.transaction {
        database.unitConditionOption_1_Queries.clear()
        options.forEach {
            database.unitConditionOption_1_Queries.save(it.displayName, if (it.isDefault == true) 1 else 0, it.organizationQid, it.qid!!, it.value)
        }
    }

    /** Stock units; with [replaceAll] they replace every stored one, else they are added or updated. */
    fun saveStock(stock: List<StockUnitStatus>, replaceAll: Boolean) = database.transaction {
        if (replaceAll) database.stockUnitStatus_1_Queries.clearAll()
        stock.forEach { s ->
            s.embedded?.unit?.let { saveUnit(it, null, null) }
            database.stockUnitStatus_1_Queries.save(
                s.accountNumber, s.lastSentWhen?.value?.millis, System.currentTimeMillis(), s.ownerFirstName, s.ownerLastName, s.ownerQid,
                s.ownerUpdatedWhen?.value?.millis ?: 0, s.productDisplayName, s.productImageUrl ?: "", s.qid!!,
                mapper.gson.toJsonTree(s).asJsonObject["rank"]?.asLong ?: 0, s.receiverFirstName, s.receiverLastName,
                s.receiverUsername, s.receiverQid, s.state?.name ?: "",
            )
        }
    }

    /** The [units] a registration, an order or a replacement took, as the server answered, leave the stored stock. */
    fun removeStock(units: List<Unit>?) = database.stockUnitStatus_1_Queries.clearAccountNumberIn(units.orEmpty().map { it.defaultAccountNumber })

    /** Prospects, with [replaceAll] in place of every stored one; [uuid] names the one sent from this phone, which the server's copy replaces. */
    fun saveProspects(prospects: List<Prospect>, uuid: String?, replaceAll: Boolean = false) = database.transaction {
        val gson = mapper.gson
        if (replaceAll) database.prospect_1_Queries.clearQidIn(database.prospect_1_Queries.selectAllQid().executeAsList().filterNotNull() - prospects.mapNotNull { it.qid }.toSet())
        prospects.forEach { p ->
            database.prospect_1_Queries.save(
                p.clientQid, p.embedded?.confirmationUpdate?.createdWhen?.value?.millis, gson.toJson(p.embedded),
                p.formCompletedWhen?.value?.millis, p.formStartedWhen?.value?.millis, if (p.links?.parent != null) 1 else 0,
                if (p.embedded?.resubmissionUpdate != null) 1 else 0, null, System.currentTimeMillis(), gson.toJson(p.links),
                gson.toJson(p.embedded?.group?.embedded?.products?.items.orEmpty().mapNotNull { it.name }), p.clientName,
                p.clientPhone, p.qid, p.embedded?.group?.upgradeAction?.name, p.status?.name, p.submittedWhen?.value?.millis,
                p.tradeInAccountNumber, p.tradeInAccountPercentPaid?.asDouble, p.tradeInAccountQid,
                p.tradeInProperties?.let(gson::toJson), gson.toJson(p.userStubList), uuid ?: p.uuid,
            )
        }
    }

    /** The stored prospect that [child] resubmits (its parent link) records the resubmission, as the server's copy does. */
    fun saveResubmission(child: Prospect) = getProspectByIdentifier(child.links?.parent?.getEntityQid())?.let { parent ->
        saveProspects(listOf(parent.copy(embedded = (parent.embedded ?: Prospect.Embedded()).copy(resubmissionUpdate =
            ProspectUpdate(child.submittedWhen, recorderStub = child.userStubList?.firstOrNull(), childQid = child.qid ?: child.uuid)))), null)
    }

    /** The groups the user may register, with their products, in place of those stored. */
    fun saveGroups(groups: List<Group>) = database.transaction {
        val userQid = loggedInUserQid ?: return@transaction
        with(database) {
            group_1_Queries.clear()
            groupProductAssociation_1_Queries.clear()
            groupFlexibleProductAssociation_1_Queries.clear()
            salesRestriction_1_Queries.clear()
        }
        groups.forEach { g ->
            val qid = g.qid!!
            database.group_1_Queries.save(
                g.billingType?.name, g.currency?.name, g.initialValue?.asDouble,
                if (g.embedded?.registrationUnitConditionOptions == null) 1 else 0,
                if (g.embedded?.replacementUnitConditionOptions == null) 1 else 0,
                if (g.isApprovalRequired == true) 1 else 0, if (g.isBackpayRequired == true) 1 else 0, if (g.isTesting == true) 1 else 0,
                g.name ?: "", g.nominalTerm?.value?.toDoubleOrNull(), g.paymentFrequency?.value?.toDoubleOrNull(),
                g.downPaymentDays?.value?.toDoubleOrNull(), g.numberOfInstallments?.toLong(), g.priceClockHour?.asDouble,
                g.priceUnlock?.asDouble, g.priceUpfront?.asDouble, g.priceWattHour?.asDouble, g.type, qid, g.upgradeAction?.name,
                g.uiInitialValuePeriod?.toLong(), g.uiPaymentPeriod?.toLong(), g.links?.self?.href!!, userQid,
                g.valueDivisor?.asDouble, g.valueMinimum?.asDouble, g.upgradeType?.name, if (g.isDirectSales) 1 else 0,
            )
            listOf(0L to g.embedded?.products, 1L to g.embedded?.upgradeProducts).forEach { (isUpgrade, page) ->
                page?.items.orEmpty().groupBy { it.qid }.values.forEachIndexed { position, same ->
                    saveProduct(same.first())
                    database.groupProductAssociation_1_Queries.save(qid, isUpgrade, position.toLong(), same.first().qid!!, same.size.toLong())
                }
            }
            g.embedded?.flexibleProducts?.items.orEmpty().forEachIndexed { position, f ->
                f.embedded?.productReference?.let(::saveProduct)
                database.groupFlexibleProductAssociation_1_Queries.save(
                    qid, 0, position.toLong(), f.price?.asDouble ?: 0.0, f.downPaymentAmount?.asDouble ?: 0.0, f.count?.toLong(),
                    f.minimum.toLong(), f.maximum.toLong(), f.productQid ?: f.embedded?.productReference?.qid!!,
                )
            }
            listOf("REGISTRATION" to g.embedded?.registrationUnitConditionOptions, "REPLACEMENT" to g.embedded?.replacementUnitConditionOptions)
                .forEach { (type, page) -> page?.items.orEmpty().forEach { database.salesRestriction_1_Queries.save(qid, type, it.qid!!) } }
        }
    }

    private fun saveProduct(product: Product) {
        database.product_1_Queries.save(product.imageUrl, product.name, product.qid!!)
        product.embedded?.productVariants?.items.orEmpty().forEach {
            database.productVariant_1_Queries.save(it.syncProtocolList?.let(mapper.gson::toJson), if (it.isMeteredSmartPhone == true) 1 else 0,
                it.name, it.productQid ?: product.qid, it.qid!!, it.type)
        }
    }

    /**
     * The registration form inputs as the server wrote them (their subtypes are read back from
     * that JSON), each joined to the groups it belongs to, in place of those stored.
     */
    fun saveRegistrationInputs(inputs: List<JsonObject>) = database.transaction {
        database.registrationInput_1_Queries.clearAll()
        database.registrationInputGroupAssociation_1_Queries.clear()
        inputs.forEach { input ->
            val qid = input["qid"].asString
            database.registrationInput_1_Queries.save(
                input["all_groups"]?.takeUnless { it.isJsonNull }?.asBoolean == true, input.toString(),
                input["position"]?.takeUnless { it.isJsonNull }?.asLong, qid,
                input["registration_type"]?.takeUnless { it.isJsonNull }?.asString,
            )
            input.getAsJsonObject("_links")?.get("za:groups")?.takeIf { it.isJsonArray }?.asJsonArray?.forEach { link ->
                database.registrationInputGroupAssociation_1_Queries.save(link.asJsonObject["href"].asString, qid)
            }
        }
    }

    /** The client attributes of the organisation, as the server wrote them. */
    fun saveClientAttributes(json: String) = prefs.edit().putString(CLIENT_ATTRIBUTES, json).apply()

    /** The client attributes as last fetched, or null before the first fetch. */
    val clientAttributeList: List<Attribute>? get() = mapper.attributeList(prefs.getString(CLIENT_ATTRIBUTES, null))

    val prospectList: List<PortfolioProspect>
        get() = database.prospect_1_Queries.selectForProspectList().executeAsList().map(mapper::prospectListElement)

    /** A client with their accounts and prospects, or null when none of their accounts is stored. */
    fun getClientDetails(qid: String?, registrationUuid: String?, context: Context?): za.cyvevan.presentation.Client? {
        val rows = database.persistenceQueries.accountForClientDetails(registrationUuid ?: NONE, qid ?: NONE).executeAsList()
        if (rows.isEmpty()) return null
        val prospects = database.prospect_1_Queries.selectByClient(qid ?: NONE).executeAsList().map { mapper.prospect(it, hasJobFor(it.uuid ?: it.qid)) }
        return mapper.clientDetails(rows, clientAttributeList, qid, registrationUuid, prospects, context)
    }

    fun saveNote(note: Note) = database.note_1_Queries.save(
        note.accountQid, note.accountRegistrationUuid, note.body, note.recordedWhen.asMillis, note.lastNoteUpdate?.let(mapper.gson::toJson),
        note.qid, mapper.gson.toJson(note.recorderStub), note.uuid,
    )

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
        const val CLIENT_ATTRIBUTES = "clientAttributes"
    }
}
