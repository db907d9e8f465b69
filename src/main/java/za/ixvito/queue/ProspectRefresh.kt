package za.ixvito.queue

import android.content.Context
import android.content.Intent
import za.cyvevan.registration.Prospect
import za.ixvito.jobs.HubActionJob
import za.ixvito.jobs.JobRunner
import za.ixvito.jobs.JobSender
import za.ixvito.jobs.JobType
import za.zalneren.Persistence

class ProspectRefresh(private val helper: (Context) -> RefreshHelper, private val persistence: Persistence) {

    fun onHandleIntent(context: Context, intent: Intent) = helper(context).refresh(
        intent, persistence, JobType.PROSPECT_GET, persistence.timeCache.prospectListCacheTimeElapsed, RefreshIntentServiceMaker.MAX_AGE_PROSPECT
    )

    /** Fetches the user's prospects, in place of those stored. */
    companion object : JobSender {
        override fun send(job: HubActionJob, runner: JobRunner): Unit = with(runner) {
            persistence.saveProspects(requestMaker.getAllPages<Prospect>("users/${persistence.loggedInUserQid}/prospects", Prospect::class.java).blockingGet(), null, replaceAll = true)
            persistence.saveTimeCache { it.copy(prospectListCacheTime = currentTime(), prospectListCacheTimeElapsed = elapsedTime()) }
        }
    }
}
