package za.ixvito.queue

import android.content.Context
import android.content.Intent
import za.cyvevan.Client
import za.ixvito.jobs.HubActionJob
import za.ixvito.jobs.JobRunner
import za.ixvito.jobs.JobSender
import za.ixvito.jobs.JobType
import za.zalneren.Persistence

class ClientRefresh(private val helper: (Context) -> RefreshHelper, private val persistence: Persistence) {

    fun onHandleIntent(context: Context, intent: Intent) = helper(context).refresh(
        intent, persistence, JobType.CLIENT_GET, persistence.timeCache.clientListCacheTimeElapsed, RefreshIntentServiceMaker.MAX_AGE_CLIENT
    )

    /** Fetches the user's clients with their accounts and units, in place of those stored. */
    companion object : JobSender {
        override fun send(job: HubActionJob, runner: JobRunner): Unit = with(runner) {
            persistence.saveClients(requestMaker.getAllPages<Client>("users/${persistence.loggedInUserQid}/clients", Client::class.java).blockingGet())
            persistence.saveTimeCache { it.copy(clientListCacheTime = currentTime(), clientListCacheTimeElapsed = elapsedTime()) }
        }
    }
}
