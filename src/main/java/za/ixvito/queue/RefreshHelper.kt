package za.ixvito.queue

import android.content.Context
import android.content.Intent
import androidx.work.Data
import com.google.gson.Gson
import za.RennezoAgentApp
import za.cyvevan.registration.fields.UserStub
import za.ixvito.jobs.JobType
import za.ixvito.queue.RefreshIntentServiceMaker.JobIdentifier
import za.ixvito.queue.RefreshIntentServiceMaker.Mode
import za.ixvito.queue.RefreshIntentServiceMaker.Urgency
import za.ixvito.worker.AsyncJobRunnerWorker
import za.ixvito.worker.WorkScheduler
import za.zalneren.Persistence

/**
 * Puts jobs on the queue and wakes the job runner. A refresh reads the request the worker was given:
 * it is dropped when another user signed in since it was made (before sign-in, only the session
 * itself is fetched), and queued when forced, periodic or when the copy on the phone is older than
 * its max age (or of unknown age).
 */
class RefreshHelper(
    private val elapsedTime: () -> Long,
    private val gson: Gson,
    private val context: Context,
) {
    fun refresh(
        intent: Intent,
        persistence: Persistence,
        type: JobType,
        lastElapsed: Long?,
        maxAge: Long?,
        body: Any? = null,
        deduplicationKey: String = type.name,
    ) {
        val author = persistence.loggedInUserQid
        if (author == null && type != JobType.SESSION_GET) return
        if (intent.getStringExtra("EXTRA_ORIGINAL_REQUESTER_QID").let { it != null && it != author }) return
        val now = elapsedTime()
        val due = intent.getIntExtra("EXTRA_URGENCY", Urgency.AS_NEEDED.ordinal) == Urgency.FORCE_QUEUE.ordinal ||
            intent.getIntExtra("EXTRA_MODE", Mode.ONE_TIME.ordinal) == Mode.PERIODIC.ordinal ||
            maxAge == null || lastElapsed == null || lastElapsed < 0 || lastElapsed > now || now - lastElapsed >= maxAge
        if (due) queue(persistence, type, body, null, deduplicationKey, intent.getIntExtra("EXTRA_PRIORITY", 0))
    }

    /**
     * Queues [body] (as JSON) for [type]. A job with the same deduplication key that has not started
     * yet takes the new body and priority instead of a second row; write jobs pass their uuid.
     */
    fun queue(
        persistence: Persistence,
        type: JobType,
        body: Any?,
        groupRequest: String?,
        deduplicationKey: String?,
        priority: Int = 0,
        userStub: UserStub? = null,
    ) {
        persistence.saveJob(type, body?.let(gson::toJson) ?: "{}", groupRequest, deduplicationKey, priority, userStub?.let(gson::toJson))
        // Offline the runner waits for the network, so the footer says what the job waits for.
        if (!RennezoAgentApp.networkMonitor.isOnline()) RennezoAgentApp.statusStream.onNext(AsyncJobRunnerWorker.State.WAITING_FOR_NETWORK)
        startRunner(context, persistence)
    }

    companion object {
        fun startRunner(context: Context, persistence: Persistence) = WorkScheduler.enqueueWork(
            ctx = context,
            mode = Mode.ONE_TIME,
            jobId = JobIdentifier.ASYNC_RUNNER.id,
            isColdStart = persistence.isColdStart,
            workerClass = AsyncJobRunnerWorker::class.java,
            data = Data.EMPTY,
        )
    }
}
