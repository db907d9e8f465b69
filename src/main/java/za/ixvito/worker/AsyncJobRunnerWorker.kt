package za.ixvito.worker

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import za.RennezoAgentApp
import za.ixvito.jobs.JobRunner
import za.ixvito.queue.RefreshHelper
import za.ui.RennezoWidgetManager

/**
 * Runs the job queue (see [JobRunner]) and tells how it stands on the app's status stream. Jobs
 * left waiting for the network run again once it is back; jobs backing off, once the first of them
 * may retry.
 */
class AsyncJobRunnerWorker(context: Context, params: WorkerParameters) : BaseWorker(context, params) {

    enum class State { ALL_JOBS_BACKOFF, NO_ASYNC_JOB, UPLOADING, WAITING_FOR_NETWORK }

    override suspend fun doWork(): Result {
        val runner = JobRunner(
            RennezoAgentApp.requestMaker, RennezoAgentApp.persistence, RennezoAgentApp.gson,
            RennezoAgentApp.networkMonitor, RennezoAgentApp.elapsedTimeMaker, RennezoAgentApp.currentTimeProvider,
            RennezoAgentApp.completionStream
        )
        var sent = false
        val state = lock.withLock { runner.run { sent = true; RennezoAgentApp.statusStream.onNext(State.UPLOADING) } }
        RennezoAgentApp.statusStream.onNext(state)
        // The widgets show what the jobs stored: after a sign-in, the session and the first sync's tasks and sales.
        if (sent) RennezoWidgetManager.updateAllWidgets(applicationContext)
        when (state) {
            State.WAITING_FOR_NETWORK -> RefreshHelper.startRunner(applicationContext, RennezoAgentApp.persistence)
            State.ALL_JOBS_BACKOFF -> WorkManager.getInstance(applicationContext).enqueueUniqueWork(
                "work-retry", ExistingWorkPolicy.APPEND_OR_REPLACE,
                OneTimeWorkRequest.Builder(AsyncJobRunnerWorker::class.java)
                    .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                    .setInitialDelay(runner.nextTry!! - RennezoAgentApp.elapsedTimeMaker(), TimeUnit.MILLISECONDS)
                    .build()
            )
            else -> Unit
        }
        return Result.success()
    }

    companion object {
        private val lock = Mutex()
    }
}
