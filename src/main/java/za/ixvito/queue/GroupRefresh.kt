package za.ixvito.queue

import android.content.Context
import android.content.Intent
import za.cyvevan.registration.Group
import za.ixvito.jobs.HubActionJob
import za.ixvito.jobs.JobRunner
import za.ixvito.jobs.JobSender
import za.ixvito.jobs.JobType
import za.zalneren.Persistence

class GroupRefresh(private val helper: (Context) -> RefreshHelper, private val persistence: Persistence) {

    fun onHandleIntent(context: Context, intent: Intent) = helper(context).refresh(
        intent, persistence, JobType.GROUP_GET, persistence.timeCache.groupListCacheTimeElapsed, RefreshIntentServiceMaker.MAX_AGE_GROUP
    )

    /** Fetches the groups (products and prices) the user may register, in place of those stored. */
    companion object : JobSender {
        override fun send(job: HubActionJob, runner: JobRunner): Unit = with(runner) {
            persistence.saveGroups(requestMaker.getAllPages<Group>("users/${persistence.loggedInUserQid}/groups", Group::class.java).blockingGet())
            persistence.saveTimeCache { it.copy(groupListCacheTime = currentTime(), groupListCacheTimeElapsed = elapsedTime()) }
        }
    }
}
