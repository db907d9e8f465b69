package za.ixvito.queue

import android.content.Context
import android.content.Intent
import com.google.gson.JsonObject
import za.BuildConfig
import za.ixvito.jobs.HubActionJob
import za.ixvito.jobs.JobRunner
import za.ixvito.jobs.JobSender
import za.ixvito.jobs.JobType
import za.zalneren.Persistence

class ActivatorPing(private val helper: (Context) -> RefreshHelper, private val persistence: Persistence) {

    /** Queued each time it is scheduled (hourly). */
    fun onHandleIntent(context: Context, intent: Intent) =
        helper(context).refresh(intent, persistence, JobType.ACTIVATOR_PING_POST, null, null)

    /** Tells the server that this app, at this version, is in use. */
    companion object : JobSender {
        override fun send(job: HubActionJob, runner: JobRunner) {
            runner.requestMaker.post<JsonObject>("activator_pings", mapOf("version_code" to BuildConfig.VERSION_CODE), JsonObject::class.java).blockingGet()
        }
    }
}
