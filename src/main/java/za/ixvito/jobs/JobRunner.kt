package za.ixvito.jobs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.reactivex.rxjava3.core.Observer
import java.util.concurrent.TimeUnit
import za.NetworkMonitor
import za.RequestMaker
import za.cyvevan.Note
import za.cyvevan.Payment
import za.cyvevan.registration.Prospect
import za.cyvevan.registration.Registration
import za.ixvito.queue.AccountRefresh
import za.ixvito.queue.ActivatorPing
import za.ixvito.queue.AgentRefresh
import za.ixvito.queue.AppUpdateCheck
import za.ixvito.queue.AttributeRefresh
import za.ixvito.queue.ClientRefresh
import za.ixvito.queue.GroupRefresh
import za.ixvito.queue.PendingJobReport
import za.ixvito.queue.ProspectRefresh
import za.ixvito.queue.RegistrationInputRefresh
import za.ixvito.queue.SessionRefresh
import za.ixvito.queue.StockRefresh
import za.ixvito.queue.StockUnitStatusRefresh
import za.ixvito.queue.TaskRefresh
import za.ixvito.queue.TransactionRefresh
import za.ixvito.queue.UnitConditionOptionsRefresh
import za.ixvito.worker.AsyncJobRunnerWorker.State
import za.zalneren.Persistence

/** Sends one job of its type and stores what the server answers; throws when the job failed. */
fun interface JobSender {
    fun send(job: HubActionJob, runner: JobRunner)
}

/**
 * Runs the signed-in user's queued jobs: first those asked for with priority, then the rest, writes
 * before reads. A job that went through leaves the queue; one that failed stays, backing off longer
 * after each error. Every finished job is published with the error it ended on (null on success).
 */
class JobRunner(
    val requestMaker: RequestMaker,
    val persistence: Persistence,
    val gson: Gson,
    private val networkMonitor: NetworkMonitor,
    val elapsedTime: () -> Long,
    val currentTime: () -> Long,
    private val completions: Observer<Pair<HubActionJob, Throwable?>>,
) {
    /** Elapsed time at which the first job still backing off may run again, once [run] has returned. */
    var nextTry: Long? = null
        private set

    /** The user whose jobs this run sends; the first session is fetched before anyone is signed in. */
    val author = persistence.loggedInUserQid

    fun run(onUploading: () -> Unit = {}): State {
        nextTry = null
        for (type in JobType.values().sortedByDescending { it.isMutation }) {
            while (true) {
                val job = persistence.claimPriorityJob(type, author) ?: break
                if (!networkMonitor.isOnline()) {
                    persistence.releaseJobs(type, author)
                    return State.WAITING_FOR_NETWORK
                }
                onUploading()
                if (!send(job)) persistence.releaseJobs(type, author)
            }
        }
        var skipped = 0L
        while (true) {
            val batch = persistence.getNextJobBatch(skipped, author)
            if (batch.isEmpty()) break
            for (job in batch) {
                val due = dueAt(job)
                when {
                    job.isRunning -> skipped++
                    due > elapsedTime() -> { skipped++; nextTry = minOf(nextTry ?: due, due) }
                    !networkMonitor.isOnline() -> return State.WAITING_FOR_NETWORK
                    else -> { onUploading(); if (!send(job)) skipped++ }
                }
            }
        }
        return when {
            nextTry != null -> State.ALL_JOBS_BACKOFF
            skipped > 0 && !networkMonitor.isOnline() -> State.WAITING_FOR_NETWORK
            else -> State.NO_ASYNC_JOB
        }
    }

    private fun send(job: HubActionJob): Boolean = try {
        senders.getValue(job.jobType).send(job, this)
        persistence.removeJob(job.id, author)
        completions.onNext(job to null)
        true
    } catch (e: Exception) {
        persistence.recordJobError(job.id, job.errorCount + 1, elapsedTime(), author)
        nextTry = minOf(nextTry ?: Long.MAX_VALUE, elapsedTime() + backOff(job.errorCount + 1))
        completions.onNext(job to e)
        false
    }

    /** The items of a collection kept as JSON, from the page at [path] and those its next links lead to. */
    fun getAllJson(path: String): List<JsonObject> {
        val items = mutableListOf<JsonObject>()
        var next: String? = path
        while (next != null) {
            val page = requestMaker.get<JsonObject>(next, JsonObject::class.java).blockingGet()
            page.getAsJsonObject("_embedded")?.getAsJsonArray("item")?.forEach { items += it.asJsonObject }
            next = page.getAsJsonObject("_links")?.getAsJsonObject("next")?.get("href")?.asString
        }
        return items
    }

    private fun dueAt(job: HubActionJob) =
        if (job.errorCount == 0L || job.errorElapsedTime > elapsedTime()) 0L
        else job.errorElapsedTime + backOff(job.errorCount)

    companion object {
        private val FIRST_BACK_OFF = TimeUnit.SECONDS.toMillis(30)
        private val LONGEST_BACK_OFF = TimeUnit.HOURS.toMillis(1)

        /** 30 s after the first error, doubling with each further one, at most an hour. */
        fun backOff(errorCount: Long): Long =
            minOf(FIRST_BACK_OFF shl (errorCount - 1).coerceIn(0, 7).toInt(), LONGEST_BACK_OFF)

        val senders: Map<JobType, JobSender> = mapOf(
            JobType.ACCOUNT_GET to AccountRefresh,
            JobType.APP_UPDATE_GET to AppUpdateCheck,
            JobType.ATTRIBUTE_GET to AttributeRefresh,
            JobType.CLIENT_GET to ClientRefresh,
            JobType.GROUP_GET to GroupRefresh,
            JobType.PROSPECT_GET to ProspectRefresh,
            JobType.REGISTRATION_INPUT_GET to RegistrationInputRefresh,
            JobType.SESSION_GET to SessionRefresh,
            JobType.STOCK_GET to StockRefresh,
            JobType.STOCK_UNIT_STATUS_GET to StockUnitStatusRefresh,
            JobType.TASK_GET to TaskRefresh,
            JobType.TRANSACTION_GET to TransactionRefresh,
            JobType.UNIT_CONDITION_OPTIONS_GET to UnitConditionOptionsRefresh,
            JobType.USER_GET to AgentRefresh,
            JobType.ACTIVATOR_PING_POST to ActivatorPing,
            JobType.PENDING_JOB_POST to PendingJobReport,
            // Writes go to the server under the uuid the app gave them, so a repeat does no harm.
            JobType.NOTE_PUT to JobSender { job, runner ->
                val note = runner.requestMaker.put<Note>("notes/${job.deduplicationKey}", JsonParser.parseString(job.json), Note::class.java).blockingGet()
                runner.persistence.saveNote(note.also { it.uuid = job.deduplicationKey })
            },
            JobType.PAYMENT_PUT to JobSender { job, runner ->
                val payment = runner.requestMaker.put<Payment>("payments/${job.deduplicationKey}", JsonParser.parseString(job.json), Payment::class.java).blockingGet()
                runner.persistence.savePayment(payment, job.deduplicationKey)
            },
            JobType.PROSPECT_PUT to JobSender { job, runner ->
                val prospect = runner.requestMaker.put<Prospect>("prospects/${job.deduplicationKey}", JsonParser.parseString(job.json), Prospect::class.java).blockingGet()
                runner.persistence.saveProspects(listOf(prospect), job.deduplicationKey)
                runner.persistence.saveResubmission(prospect)
            },
            JobType.REGISTRATION_PUT to JobSender { job, runner ->
                val registration = runner.requestMaker.put<Registration>("registrations/${job.deduplicationKey}", JsonParser.parseString(job.json), Registration::class.java).blockingGet()
                runner.persistence.saveRegistration(registration, job.deduplicationKey)
                runner.persistence.removeStock(registration.embedded?.account?.embedded?.units?.items)
            },
        )
    }
}
