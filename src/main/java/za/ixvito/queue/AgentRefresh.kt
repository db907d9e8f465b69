package za.ixvito.queue

import android.content.Context
import android.content.Intent
import za.cyvevan.Agent
import za.cyvevan.registration.fields.UserStub
import za.ixvito.jobs.HubActionJob
import za.ixvito.jobs.JobRunner
import za.ixvito.jobs.JobSender
import za.ixvito.jobs.JobType
import za.zalneren.Persistence

class AgentRefresh(private val helper: (Context) -> RefreshHelper, private val persistence: Persistence) {

    fun onHandleIntent(context: Context, intent: Intent) = helper(context).refresh(
        intent, persistence, JobType.USER_GET, persistence.timeCache.agentListCacheTimeElapsed, RefreshIntentServiceMaker.MAX_AGE_AGENT
    )

    /** Fetches the agents of the user's organisation, in place of those stored. */
    companion object : JobSender {
        override fun send(job: HubActionJob, runner: JobRunner): Unit = with(runner) {
            persistence.saveAgents(requestMaker.getAllPages<UserStub>("organizations/${persistence.session?.organizationQid}/users", UserStub::class.java).blockingGet().map(::Agent))
            persistence.saveTimeCache { it.copy(agentListCacheTime = currentTime(), agentListCacheTimeElapsed = elapsedTime()) }
        }
    }
}
