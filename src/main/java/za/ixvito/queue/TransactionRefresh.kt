package za.ixvito.queue

import android.content.Context
import android.content.Intent
import za.cyvevan.Transaction
import za.ixvito.jobs.HubActionJob
import za.ixvito.jobs.JobRunner
import za.ixvito.jobs.JobSender
import za.ixvito.jobs.JobType
import za.zalneren.Persistence

class TransactionRefresh(private val helper: (Context) -> RefreshHelper, private val persistence: Persistence) {

    fun onHandleIntent(context: Context, intent: Intent) = helper(context).refresh(
        intent, persistence, JobType.TRANSACTION_GET, persistence.timeCache.transactionsCacheTimeElapsed, RefreshIntentServiceMaker.MAX_AGE_TRANSACTION
    )

    /** Fetches the user's transactions from the organisation's link, in place of those stored. */
    companion object : JobSender {
        override fun send(job: HubActionJob, runner: JobRunner): Unit = with(runner) {
            persistence.saveTransactions(requestMaker.getAllPages<Transaction>(persistence.session?.organization?.links?.userTransactions?.href!!, Transaction::class.java).blockingGet())
            persistence.saveTimeCache { it.copy(transactionCacheTime = currentTime(), transactionsCacheTimeElapsed = elapsedTime()) }
        }
    }
}
