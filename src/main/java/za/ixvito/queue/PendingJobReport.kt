package za.ixvito.queue

import android.content.Context
import android.content.Intent
import com.google.gson.JsonObject
import za.ixvito.jobs.HubActionJob
import za.ixvito.jobs.JobRunner
import za.ixvito.jobs.JobSender
import za.ixvito.jobs.JobType
import za.zalneren.Persistence

class PendingJobReport(private val helper: (Context) -> RefreshHelper, private val persistence: Persistence) {

    fun onHandleIntent(context: Context, intent: Intent) = helper(context).refresh(
        intent, persistence, JobType.PENDING_JOB_POST, persistence.timeCache.pendingReportCacheTimeElapsed, RefreshIntentServiceMaker.MAX_AGE_PENDING_REPORT
    )

    /** Reports to the server the other jobs still queued on this phone, type and body. */
    companion object : JobSender {
        override fun send(job: HubActionJob, runner: JobRunner): Unit = with(runner) {
            requestMaker.post<JsonObject>("users/${persistence.loggedInUserQid}/pending_jobs", persistence.getPendingJobInfoList().filter { it.jobType != JobType.PENDING_JOB_POST }, JsonObject::class.java).blockingGet()
            persistence.saveTimeCache { it.copy(pendingReportCacheTimeElapsed = elapsedTime()) }
        }
    }
}
