package za.ixvito.queue

import android.content.Context
import android.content.Intent
import za.ixvito.jobs.HubActionJob
import za.ixvito.jobs.JobRunner
import za.ixvito.jobs.JobSender
import za.ixvito.jobs.JobType
import za.zalneren.Persistence

class AttributeRefresh(private val helper: (Context) -> RefreshHelper, private val persistence: Persistence) {

    fun onHandleIntent(context: Context, intent: Intent) = helper(context).refresh(
        intent, persistence, JobType.ATTRIBUTE_GET, persistence.timeCache.clientAttributeCacheTimeElapsed, RefreshIntentServiceMaker.MAX_AGE_ATTRIBUTE
    )

    /** Fetches the client attributes of the user's organisation, kept as the server wrote them. */
    companion object : JobSender {
        override fun send(job: HubActionJob, runner: JobRunner): Unit = with(runner) {
            persistence.saveClientAttributes(gson.toJson(getAllJson("users/${persistence.loggedInUserQid}/client_attributes")))
            persistence.saveTimeCache { it.copy(clientAttributeCacheTime = currentTime(), clientAttributeCacheTimeElapsed = elapsedTime()) }
        }
    }
}
