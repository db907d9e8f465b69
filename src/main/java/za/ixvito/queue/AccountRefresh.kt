package za.ixvito.queue

import android.content.Context
import android.content.Intent
import com.google.gson.JsonParser
import za.cyvevan.Account
import za.ixvito.jobs.HubActionJob
import za.ixvito.jobs.JobRunner
import za.ixvito.jobs.JobSender
import za.ixvito.jobs.JobType
import za.zalneren.Persistence

class AccountRefresh(private val helper: (Context) -> RefreshHelper, private val persistence: Persistence) {

    /** Always queued: one account is fetched when a screen asks for it. */
    fun onHandleIntent(context: Context, intent: Intent) {
        val qid = intent.getStringExtra("EXTRA_ACCOUNT_QID") ?: return
        helper(context).refresh(intent, persistence, JobType.ACCOUNT_GET, null, null, mapOf("qid" to qid), "${JobType.ACCOUNT_GET}-$qid")
    }

    /** Fetches the account named in the job, with its units and keycodes. */
    companion object : JobSender {
        override fun send(job: HubActionJob, runner: JobRunner): Unit = with(runner) {
            persistence.saveAccount(requestMaker.get<Account>("accounts/${JsonParser.parseString(job.json).asJsonObject["qid"].asString}", Account::class.java).blockingGet())
        }
    }
}
