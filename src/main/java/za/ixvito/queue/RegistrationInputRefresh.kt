package za.ixvito.queue

import android.content.Context
import android.content.Intent
import za.ixvito.jobs.HubActionJob
import za.ixvito.jobs.JobRunner
import za.ixvito.jobs.JobSender
import za.ixvito.jobs.JobType
import za.zalneren.Persistence

class RegistrationInputRefresh(private val helper: (Context) -> RefreshHelper, private val persistence: Persistence) {

    fun onHandleIntent(context: Context, intent: Intent) = helper(context).refresh(
        intent, persistence, JobType.REGISTRATION_INPUT_GET, persistence.timeCache.registrationInputListCacheTimeElapsed, RefreshIntentServiceMaker.MAX_AGE_REGISTRATION_INPUT
    )

    /** Fetches the registration form inputs from the organisation's link, in place of those stored. */
    companion object : JobSender {
        override fun send(job: HubActionJob, runner: JobRunner): Unit = with(runner) {
            persistence.saveRegistrationInputs(getAllJson(persistence.session?.registrationInputUrl!!))
            persistence.saveTimeCache { it.copy(registrationInputListCacheTime = currentTime(), registrationInputListCacheTimeElapsed = elapsedTime()) }
        }
    }
}
