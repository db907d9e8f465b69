package za.ixvito.queue

import android.content.Context
import android.content.Intent
import za.cyvevan.UnitConditionOption
import za.ixvito.jobs.HubActionJob
import za.ixvito.jobs.JobRunner
import za.ixvito.jobs.JobSender
import za.ixvito.jobs.JobType
import za.zalneren.Persistence

class UnitConditionOptionsRefresh(private val helper: (Context) -> RefreshHelper, private val persistence: Persistence) {

    fun onHandleIntent(context: Context, intent: Intent) = helper(context).refresh(
        intent, persistence, JobType.UNIT_CONDITION_OPTIONS_GET, persistence.timeCache.unitConditionOptionsCacheTimeElapsed, RefreshIntentServiceMaker.MAX_AGE_UNIT_CONDITION_OPTIONS
    )

    /** Fetches the unit condition options from the organisation's link, in place of those stored. */
    companion object : JobSender {
        override fun send(job: HubActionJob, runner: JobRunner): Unit = with(runner) {
            persistence.saveUnitConditionOptions(requestMaker.getAllPages<UnitConditionOption>(persistence.session?.unitConditionOptionsUrl!!, UnitConditionOption::class.java).blockingGet())
            persistence.saveTimeCache { it.copy(unitConditionOptionsCacheTime = currentTime(), unitConditionOptionsCacheTimeElapsed = elapsedTime()) }
        }
    }
}
