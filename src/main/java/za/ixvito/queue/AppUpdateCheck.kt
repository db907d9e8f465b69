package za.ixvito.queue

import android.content.Context
import android.content.Intent
import za.BuildConfig
import za.cyvevan.AppUpdate
import za.ixvito.jobs.HubActionJob
import za.ixvito.jobs.JobRunner
import za.ixvito.jobs.JobSender
import za.ixvito.jobs.JobType
import za.zalneren.Persistence

class AppUpdateCheck(private val helper: (Context) -> RefreshHelper, private val persistence: Persistence) {

    fun onHandleIntent(context: Context, intent: Intent) = helper(context).refresh(
        intent, persistence, JobType.APP_UPDATE_GET, persistence.timeCache.appUpdateCheckTimeElapsed, RefreshIntentServiceMaker.MAX_AGE_APP_UPDATE
    )

    /** Asks whether this version must be updated; a required update is enforced from then on. */
    companion object : JobSender {
        override fun send(job: HubActionJob, runner: JobRunner): Unit = with(runner) {
            val update = requestMaker.get<AppUpdate>("activator_app_updates", AppUpdate::class.java, mapOf("version_code" to "${BuildConfig.VERSION_CODE}")).blockingGet()
            persistence.setForceUpdate(update.isRequired)
            persistence.saveTimeCache { it.copy(appUpdateCheckTimeElapsed = elapsedTime()) }
        }
    }
}
