package za.ixvito.queue

import android.content.Context
import android.content.Intent
import za.cyvevan.StockUnitStatus
import za.ixvito.jobs.HubActionJob
import za.ixvito.jobs.JobRunner
import za.ixvito.jobs.JobSender
import za.ixvito.jobs.JobType
import za.zalneren.Persistence

class StockRefresh(private val helper: (Context) -> RefreshHelper, private val persistence: Persistence) {

    fun onHandleIntent(context: Context, intent: Intent) = helper(context).refresh(
        intent, persistence, JobType.STOCK_GET, persistence.timeCache.stockListCacheTimeElapsed, RefreshIntentServiceMaker.MAX_AGE_STOCK
    )

    /** Fetches the stock the user holds or is sent, in place of that stored. */
    companion object : JobSender {
        override fun send(job: HubActionJob, runner: JobRunner): Unit = with(runner) {
            persistence.saveStock(requestMaker.getAllPages<StockUnitStatus>("users/${persistence.loggedInUserQid}/stock_unit_statuses", StockUnitStatus::class.java).blockingGet(), true)
            persistence.saveTimeCache { it.copy(stockListCacheTime = currentTime(), stockListCacheTimeElapsed = elapsedTime()) }
        }
    }
}
