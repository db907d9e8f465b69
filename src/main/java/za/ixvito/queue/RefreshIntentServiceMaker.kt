/*
 * Turns requests to refresh or check app data into background work requests. Each public method
 * does something only when a Context is present. It builds a WorkManager Data payload through
 * createBundledData, holding the job id, a priority flag, the logged-in user's qid and, where
 * given, mode and urgency as ordinals. It then passes that payload to WorkScheduler.enqueueWork
 * with a worker class, a max age and the persistence cold-start flag. Bulk refreshes use fixed ids
 * 9000 to 9013 and a mode chosen by the caller, while the single-record fetches use JobIdentifier
 * ids and always run one time. Persistence is read at each call, so the qid and cold-start flag
 * are those current at enqueue time.
 */
package za.ixvito.queue

import android.content.Context
import androidx.work.Data
import java.util.concurrent.TimeUnit
import za.ixvito.worker.AccountRefreshWorker
import za.ixvito.worker.ActivatorPingWorker
import za.ixvito.worker.AgentRefreshWorker
import za.ixvito.worker.AppUpdateCheckWorker
import za.ixvito.worker.AttributeRefreshWorker
import za.ixvito.worker.ClientRefreshWorker
import za.ixvito.worker.GroupRefreshWorker
import za.ixvito.worker.PendingJobReportWorker
import za.ixvito.worker.ProspectRefreshWorker
import za.ixvito.worker.RegistrationInputRefreshWorker
import za.ixvito.worker.SessionRefreshWorker
import za.ixvito.worker.StockRefreshWorker
import za.ixvito.worker.StockUnitStatusRefreshWorker
import za.ixvito.worker.TaskRefreshWorker
import za.ixvito.worker.TransactionRefreshWorker
import za.ixvito.worker.UnitConditionOptionsRefreshWorker
import za.ixvito.worker.WorkScheduler
import za.zalneren.Persistence

/**
 * Holds a nullable Context; when it is null every scheduling method returns without reading
 * persistence or enqueueing anything.
 */
class RefreshIntentServiceMaker(
    private val context: Context?,
    private val elapsedTimeMaker: () -> Long,
    private val persistence: Persistence,
) {
    /**
     * Passed to enqueueWork and also written into the payload as its ordinal, so ONE_TIME is
     * stored as 0 and PERIODIC as 1; reordering these constants changes the numbers written under
     * EXTRA_MODE.
     */
    enum class Mode {
        ONE_TIME, PERIODIC
    }

    /**
     * Only written into the payload, never passed to enqueueWork directly; stored as its ordinal,
     * so AS_NEEDED is 0 and FORCE_QUEUE is 1, and the declaration order must stay fixed.
     */
    enum class Urgency {
        AS_NEEDED, FORCE_QUEUE
    }

    /**
     * Ids for jobs outside the fixed 9000 to 9013 range; of these, only SINGLE_ACCOUNT_FETCH and
     * SINGLE_STOCK_FETCH are used in this class.
     */
    enum class JobIdentifier {
        ASYNC_RUNNER,
        APK_DOWNLOAD,
        SINGLE_ACCOUNT_FETCH,
        SINGLE_STOCK_FETCH,
        ;

        /**
         * Derived from declaration order: ASYNC_RUNNER is 2000, APK_DOWNLOAD 2001,
         * SINGLE_ACCOUNT_FETCH 2002 and SINGLE_STOCK_FETCH 2003; inserting a constant ahead of
         * others shifts every id after it.
         */
        val id: Int
            get() = ordinal + 2000
    }

    /**
     * Enqueues ActivatorPingWorker under id 9000 with a one-hour max age; it takes no priority
     * option, so EXTRA_PRIORITY is always written as 0.
     */
    fun activatorPing(
        mode: Mode,
        urgency: Urgency,
    ) {
        // Inside run, this is the non-null Context, which enqueueWork receives as ctx; when
        // context is null the whole body is skipped and nothing is returned or thrown.
        context?.run {
            // The same number is written into the payload as JOB_ID and passed to enqueueWork as
            // jobId; no two bulk methods here share a value.
            val jobId = 9000
            val data = createBundledData(
                jobId = jobId,
                userQid = persistence.loggedInUserQid,
                mode = mode,
                urgency = urgency
            )
            // Only mode reaches enqueueWork as an argument; urgency travels solely inside data, as
            // EXTRA_URGENCY.
            WorkScheduler.enqueueWork(
                ctx = this,
                mode = mode,
                jobId = jobId,
                maxAge = MAX_AGE_ACTIVATOR_PING,
                isColdStart = persistence.isColdStart,
                workerClass = ActivatorPingWorker::class.java,
                data = data
            )
        }
    }

    /**
     * Enqueues AgentRefreshWorker under id 9001 with a seven-day max age (604,800,000 ms), the
     * longest here; processAsPriority true writes EXTRA_PRIORITY 1, and the default false writes
     * 0.
     */
    fun agentRefresh(
        mode: Mode,
        urgency: Urgency,
        processAsPriority: Boolean = false,
    ) {
        context?.run {
            val jobId = 9001
            val data = createBundledData(
                jobId = jobId,
                processAsPriority = processAsPriority,
                userQid = persistence.loggedInUserQid,
                mode = mode,
                urgency = urgency
            )
            WorkScheduler.enqueueWork(
                ctx = this,
                mode = mode,
                jobId = jobId,
                maxAge = MAX_AGE_AGENT,
                isColdStart = persistence.isColdStart,
                workerClass = AgentRefreshWorker::class.java,
                data = data
            )
        }
    }

    /**
     * Enqueues AppUpdateCheckWorker under id 9002 with a six-hour max age (21,600,000 ms); like
     * the activator ping it has no priority option.
     */
    fun appUpdateCheck(
        mode: Mode,
        urgency: Urgency,
    ) {
        context?.run {
            val jobId = 9002
            val data = createBundledData(
                jobId = jobId,
                userQid = persistence.loggedInUserQid,
                mode = mode,
                urgency = urgency
            )
            WorkScheduler.enqueueWork(
                ctx = this,
                mode = mode,
                jobId = jobId,
                maxAge = MAX_AGE_APP_UPDATE,
                isColdStart = persistence.isColdStart,
                workerClass = AppUpdateCheckWorker::class.java,
                data = data
            )
        }
    }

    /**
     * Enqueues AttributeRefreshWorker under id 9003 with a one-day max age (86,400,000 ms).
     */
    fun attributeRefresh(
        mode: Mode,
        urgency: Urgency,
        processAsPriority: Boolean = false,
    ) {
        context?.run {
            val jobId = 9003
            val data = createBundledData(
                jobId = jobId,
                processAsPriority = processAsPriority,
                userQid = persistence.loggedInUserQid,
                mode = mode,
                urgency = urgency
            )
            WorkScheduler.enqueueWork(
                ctx = this,
                mode = mode,
                jobId = jobId,
                maxAge = MAX_AGE_ATTRIBUTE,
                isColdStart = persistence.isColdStart,
                workerClass = AttributeRefreshWorker::class.java,
                data = data
            )
        }
    }

    /**
     * Enqueues ClientRefreshWorker under id 9004 with a six-hour max age.
     */
    fun clientRefresh(
        mode: Mode,
        urgency: Urgency,
        processAsPriority: Boolean = false,
    ) {
        context?.run {
            val jobId = 9004
            val data = createBundledData(
                jobId = jobId,
                processAsPriority = processAsPriority,
                userQid = persistence.loggedInUserQid,
                mode = mode,
                urgency = urgency
            )
            WorkScheduler.enqueueWork(
                ctx = this,
                mode = mode,
                jobId = jobId,
                maxAge = MAX_AGE_CLIENT,
                isColdStart = persistence.isColdStart,
                workerClass = ClientRefreshWorker::class.java,
                data = data
            )
        }
    }

    /**
     * Enqueues GroupRefreshWorker under id 9005 with a one-day max age.
     */
    fun groupRefresh(
        mode: Mode,
        urgency: Urgency,
        processAsPriority: Boolean = false,
    ) {
        context?.run {
            val jobId = 9005
            val data = createBundledData(
                jobId = jobId,
                processAsPriority = processAsPriority,
                userQid = persistence.loggedInUserQid,
                mode = mode,
                urgency = urgency
            )
            WorkScheduler.enqueueWork(
                ctx = this,
                mode = mode,
                jobId = jobId,
                maxAge = MAX_AGE_GROUP,
                isColdStart = persistence.isColdStart,
                workerClass = GroupRefreshWorker::class.java,
                data = data
            )
        }
    }

    /**
     * Enqueues PendingJobReportWorker under id 9006 with a one-hour max age (3,600,000 ms); it has
     * no priority option, so EXTRA_PRIORITY is 0.
     */
    fun pendingJobReport(
        mode: Mode,
        urgency: Urgency,
    ) {
        context?.run {
            val jobId = 9006
            val data = createBundledData(
                jobId = jobId,
                userQid = persistence.loggedInUserQid,
                mode = mode,
                urgency = urgency
            )
            WorkScheduler.enqueueWork(
                ctx = this,
                mode = mode,
                jobId = jobId,
                maxAge = MAX_AGE_PENDING_REPORT,
                isColdStart = persistence.isColdStart,
                workerClass = PendingJobReportWorker::class.java,
                data = data
            )
        }
    }

    /**
     * Enqueues ProspectRefreshWorker under id 9007 with a six-hour max age.
     */
    fun prospectRefresh(
        mode: Mode,
        urgency: Urgency,
        processAsPriority: Boolean = false,
    ) {
        context?.run {
            val jobId = 9007
            val data = createBundledData(
                jobId = jobId,
                processAsPriority = processAsPriority,
                userQid = persistence.loggedInUserQid,
                mode = mode,
                urgency = urgency
            )
            WorkScheduler.enqueueWork(
                ctx = this,
                mode = mode,
                jobId = jobId,
                maxAge = MAX_AGE_PROSPECT,
                isColdStart = persistence.isColdStart,
                workerClass = ProspectRefreshWorker::class.java,
                data = data
            )
        }
    }

    /**
     * Enqueues RegistrationInputRefreshWorker under id 9008 with a one-day max age.
     */
    fun registrationInputRefresh(
        mode: Mode,
        urgency: Urgency,
        processAsPriority: Boolean = false,
    ) {
        context?.run {
            val jobId = 9008
            val data = createBundledData(
                jobId = jobId,
                processAsPriority = processAsPriority,
                userQid = persistence.loggedInUserQid,
                mode = mode,
                urgency = urgency
            )
            WorkScheduler.enqueueWork(
                ctx = this,
                mode = mode,
                jobId = jobId,
                maxAge = MAX_AGE_REGISTRATION_INPUT,
                isColdStart = persistence.isColdStart,
                workerClass = RegistrationInputRefreshWorker::class.java,
                data = data
            )
        }
    }

    /**
     * Enqueues SessionRefreshWorker under id 9009 with a six-hour max age.
     */
    fun sessionRefresh(
        mode: Mode,
        urgency: Urgency,
        processAsPriority: Boolean = false,
    ) {
        context?.run {
            val jobId = 9009
            val data = createBundledData(
                jobId = jobId,
                processAsPriority = processAsPriority,
                userQid = persistence.loggedInUserQid,
                mode = mode,
                urgency = urgency
            )
            WorkScheduler.enqueueWork(
                ctx = this,
                mode = mode,
                jobId = jobId,
                maxAge = MAX_AGE_SESSION,
                isColdStart = persistence.isColdStart,
                workerClass = SessionRefreshWorker::class.java,
                data = data
            )
        }
    }

    /**
     * Enqueues StockRefreshWorker under id 9010 with a six-hour max age.
     */
    fun stockRefresh(
        mode: Mode,
        urgency: Urgency,
        processAsPriority: Boolean = false,
    ) {
        context?.run {
            val jobId = 9010
            val data = createBundledData(
                jobId = jobId,
                processAsPriority = processAsPriority,
                userQid = persistence.loggedInUserQid,
                mode = mode,
                urgency = urgency
            )
            WorkScheduler.enqueueWork(
                ctx = this,
                mode = mode,
                jobId = jobId,
                maxAge = MAX_AGE_STOCK,
                isColdStart = persistence.isColdStart,
                workerClass = StockRefreshWorker::class.java,
                data = data
            )
        }
    }

    /**
     * Fetches one stock unit status under id 2003. No mode, urgency or priority goes into the
     * payload, so EXTRA_MODE and EXTRA_URGENCY are absent and EXTRA_PRIORITY is 0. No maxAge is
     * passed, so enqueueWork's default for that parameter applies.
     */
    fun stockUnitStatusRefresh(stockUnitStatusQid: String) {
        context?.run {
            val jobId = JobIdentifier.SINGLE_STOCK_FETCH.id
            // The qid is built into its own Data first, so that createBundledData can copy it into
            // the merged payload under EXTRA_STOCK_UNIT_STATUS_QID.
            val data =
                Data.Builder().putString("EXTRA_STOCK_UNIT_STATUS_QID", stockUnitStatusQid).build()
            val mergedData =
                createBundledData(
                    jobId = jobId,
                    userQid = persistence.loggedInUserQid,
                    additionalExtras = data
                )
            // Always ONE_TIME, and every call uses jobId 2003 whatever qid it carries.
            WorkScheduler.enqueueWork(
                ctx = this,
                mode = Mode.ONE_TIME,
                jobId = jobId,
                isColdStart = persistence.isColdStart,
                workerClass = StockUnitStatusRefreshWorker::class.java,
                data = mergedData
            )
        }
    }

    /**
     * Enqueues TaskRefreshWorker under id 9011 with a six-hour max age.
     */
    fun taskRefresh(
        mode: Mode,
        urgency: Urgency,
        processAsPriority: Boolean = false,
    ) {
        context?.run {
            val jobId = 9011
            val data = createBundledData(
                jobId = jobId,
                processAsPriority = processAsPriority,
                userQid = persistence.loggedInUserQid,
                mode = mode,
                urgency = urgency
            )
            WorkScheduler.enqueueWork(
                ctx = this,
                mode = mode,
                jobId = jobId,
                maxAge = MAX_AGE_TASK,
                isColdStart = persistence.isColdStart,
                workerClass = TaskRefreshWorker::class.java,
                data = data
            )
        }
    }

    /**
     * Enqueues TransactionRefreshWorker under id 9012 with a six-hour max age.
     */
    fun transactionRefresh(
        mode: Mode,
        urgency: Urgency,
        processAsPriority: Boolean = false,
    ) {
        context?.run {
            val jobId = 9012
            val data = createBundledData(
                jobId = jobId,
                processAsPriority = processAsPriority,
                userQid = persistence.loggedInUserQid,
                mode = mode,
                urgency = urgency
            )
            WorkScheduler.enqueueWork(
                ctx = this,
                mode = mode,
                jobId = jobId,
                maxAge = MAX_AGE_TRANSACTION,
                isColdStart = persistence.isColdStart,
                workerClass = TransactionRefreshWorker::class.java,
                data = data
            )
        }
    }

    /**
     * Enqueues UnitConditionOptionsRefreshWorker under id 9013 with a one-day max age.
     */
    fun unitConditionOptionsRefresh(
        mode: Mode,
        urgency: Urgency,
        processAsPriority: Boolean = false,
    ) {
        context?.run {
            val jobId = 9013
            val data = createBundledData(
                jobId = jobId,
                processAsPriority = processAsPriority,
                userQid = persistence.loggedInUserQid,
                mode = mode,
                urgency = urgency
            )
            WorkScheduler.enqueueWork(
                ctx = this,
                mode = mode,
                jobId = jobId,
                maxAge = MAX_AGE_UNIT_CONDITION_OPTIONS,
                isColdStart = persistence.isColdStart,
                workerClass = UnitConditionOptionsRefreshWorker::class.java,
                data = data
            )
        }
    }

    /**
     * Fetches one account under id 2002, always as ONE_TIME. Unlike the stock status fetch, it
     * honours processAsPriority and writes EXTRA_MODE 0, but it writes no EXTRA_URGENCY and passes
     * no maxAge.
     */
    fun accountRefresh(
        accountQid: String,
        processAsPriority: Boolean = false,
    ) {
        context?.run {
            // The account qid is stored under EXTRA_ACCOUNT_QID and later copied into the merged
            // payload.
            val data = Data.Builder().putString("EXTRA_ACCOUNT_QID", accountQid).build()
            val jobId = JobIdentifier.SINGLE_ACCOUNT_FETCH.id
            // ONE_TIME is given here so that the payload's EXTRA_MODE agrees with the mode passed
            // to enqueueWork below.
            val mergedData =
                createBundledData(
                    jobId = jobId,
                    processAsPriority = processAsPriority,
                    userQid = persistence.loggedInUserQid,
                    mode = Mode.ONE_TIME,
                    additionalExtras = data
                )
            WorkScheduler.enqueueWork(
                ctx = this,
                mode = Mode.ONE_TIME,
                jobId = jobId,
                isColdStart = persistence.isColdStart,
                workerClass = AccountRefreshWorker::class.java,
                data = mergedData
            )
        }
    }

    /**
     * Builds a fresh Data each call. Extras are copied first and JOB_ID and EXTRA_PRIORITY are put
     * after them, so an extra using either key is overwritten. For example, accountRefresh("A",
     * true) with a logged-in user yields EXTRA_ACCOUNT_QID "A", JOB_ID 2002, EXTRA_PRIORITY 1,
     * EXTRA_ORIGINAL_REQUESTER_QID and EXTRA_MODE 0, and no EXTRA_URGENCY. With Data.EMPTY, only
     * the generated keys are present.
     */
    private fun createBundledData(
        jobId: Int,
        processAsPriority: Boolean = false,
        userQid: String? = null,
        mode: Mode? = null,
        urgency: Urgency? = null,
        additionalExtras: Data = Data.EMPTY,
    ): Data =
        Data.Builder()
            .putAll(additionalExtras.keyValueMap)
            .putInt("JOB_ID", jobId)
            .putInt("EXTRA_PRIORITY", if (processAsPriority) 1 else 0)
            .also {
                // A null qid leaves the key out instead of storing a null, so readers must allow
                // for its absence.
                if (userQid != null) it.putString("EXTRA_ORIGINAL_REQUESTER_QID", userQid)
                // The ordinal is stored rather than the name, so this number depends on the
                // declaration order in Mode.
                mode?.let { mode -> it.putInt("EXTRA_MODE", mode.ordinal) }
                // Stored as an ordinal like mode, and omitted when null, as in both single-record
                // fetches.
                urgency?.let { urgency -> it.putInt("EXTRA_URGENCY", urgency.ordinal) }
            }
            .build()

    /**
     * The max ages are in milliseconds and are passed to enqueueWork as maxAge. Only the
     * single-record fetches pass none.
     */
    companion object {
        // This is one hour, 3,600,000 ms. It is the only private one, while the rest can be read
        // from outside the class.
        private val MAX_AGE_ACTIVATOR_PING = TimeUnit.HOURS.toMillis(1)
        // Seven days, which is 7 × 86,400,000 = 604,800,000 ms.
        val MAX_AGE_AGENT = TimeUnit.DAYS.toMillis(7)
        // Six hours, which is 6 × 3,600,000 = 21,600,000 ms. Several other refreshes use the same
        // value.
        val MAX_AGE_APP_UPDATE = TimeUnit.HOURS.toMillis(6)
        val MAX_AGE_ATTRIBUTE = TimeUnit.DAYS.toMillis(1)
        val MAX_AGE_CLIENT = TimeUnit.HOURS.toMillis(6)
        val MAX_AGE_GROUP = TimeUnit.DAYS.toMillis(1)
        val MAX_AGE_PENDING_REPORT = TimeUnit.HOURS.toMillis(1)
        val MAX_AGE_PROSPECT = TimeUnit.HOURS.toMillis(6)
        val MAX_AGE_REGISTRATION_INPUT = TimeUnit.DAYS.toMillis(1)
        val MAX_AGE_SESSION = TimeUnit.HOURS.toMillis(6)
        val MAX_AGE_STOCK = TimeUnit.HOURS.toMillis(6)
        val MAX_AGE_TASK = TimeUnit.HOURS.toMillis(6)
        val MAX_AGE_TRANSACTION = TimeUnit.HOURS.toMillis(6)
        val MAX_AGE_UNIT_CONDITION_OPTIONS = TimeUnit.DAYS.toMillis(1)
    }
}
