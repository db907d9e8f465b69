package za.ixvito.queue

import android.content.Context
import android.content.Intent
import com.google.gson.JsonParser
import za.cyvevan.StockUnitStatus
import za.ixvito.jobs.HubActionJob
import za.ixvito.jobs.JobRunner
import za.ixvito.jobs.JobSender
import za.ixvito.jobs.JobType
import za.zalneren.Persistence

class StockUnitStatusRefresh(private val helper: (Context) -> RefreshHelper, private val persistence: Persistence) {

    /** Always queued: one stock unit is fetched when a deep link names it. */
    fun onHandleIntent(context: Context, intent: Intent) {
        val qid = intent.getStringExtra("EXTRA_STOCK_UNIT_STATUS_QID") ?: return
        helper(context).refresh(intent, persistence, JobType.STOCK_UNIT_STATUS_GET, null, null, mapOf("qid" to qid), "${JobType.STOCK_UNIT_STATUS_GET}-$qid")
    }

    /** Fetches the stock unit named in the job and stores it beside the others. */
    companion object : JobSender {
        override fun send(job: HubActionJob, runner: JobRunner): Unit = with(runner) {
            persistence.saveStock(listOf(requestMaker.get<StockUnitStatus>("stock_unit_statuses/${JsonParser.parseString(job.json).asJsonObject["qid"].asString}", StockUnitStatus::class.java).blockingGet()), false)
        }
    }
}
