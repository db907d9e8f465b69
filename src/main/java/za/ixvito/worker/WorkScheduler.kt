package za.ixvito.worker

import android.content.Context
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit
import za.ixvito.queue.RefreshIntentServiceMaker
import za.ixvito.queue.RefreshIntentServiceMaker.JobIdentifier

object WorkScheduler {

    /**
     * One-time work runs after any of the same name still pending, so no request is dropped. Account
     * and stock unit fetches share one id each, so their names carry the qid. Only the job runner
     * needs the network; a refresh only queues a job for it. Periodic work repeats every maxAge (at
     * least WorkManager's 15 minutes); a cold start keeps the schedule it finds.
     */
    fun enqueueWork(
        ctx: Context,
        mode: RefreshIntentServiceMaker.Mode,
        jobId: Int,
        maxAge: Long? = null,
        isColdStart: Boolean,
        workerClass: Class<out ListenableWorker>,
        data: Data,
    ) {
        val name = listOfNotNull(
            "work-$jobId", data.getString("EXTRA_ACCOUNT_QID"), data.getString("EXTRA_STOCK_UNIT_STATUS_QID")
        ).joinToString("-")
        val constraints = Constraints.Builder().setRequiredNetworkType(
            if (jobId == JobIdentifier.ASYNC_RUNNER.id) NetworkType.CONNECTED else NetworkType.NOT_REQUIRED
        ).build()
        val manager = WorkManager.getInstance(ctx)
        when (mode) {
            RefreshIntentServiceMaker.Mode.ONE_TIME -> manager.enqueueUniqueWork(
                name,
                ExistingWorkPolicy.APPEND_OR_REPLACE,
                OneTimeWorkRequest.Builder(workerClass).setConstraints(constraints).setInputData(data).build()
            )
            RefreshIntentServiceMaker.Mode.PERIODIC -> manager.enqueueUniquePeriodicWork(
                "periodic-$name",
                if (isColdStart) ExistingPeriodicWorkPolicy.KEEP else ExistingPeriodicWorkPolicy.REPLACE,
                PeriodicWorkRequest.Builder(
                    workerClass,
                    maxOf(maxAge ?: 0, PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS),
                    TimeUnit.MILLISECONDS
                ).setConstraints(constraints).setInputData(data).build()
            )
        }
    }
}
