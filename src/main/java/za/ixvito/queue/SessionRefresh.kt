package za.ixvito.queue

import android.content.Context
import android.content.Intent
import com.zendevan.android.ZendevanAuth
import za.cyvevan.User
import za.ixvito.jobs.HubActionJob
import za.ixvito.jobs.JobRunner
import za.ixvito.jobs.JobSender
import za.ixvito.jobs.JobType
import za.zalneren.Persistence

class SessionRefresh(
    private val helper: (Context) -> RefreshHelper,
    private val persistence: Persistence,
    private val zendevanAuth: ZendevanAuth,
) {
    fun onHandleIntent(context: Context, intent: Intent) = helper(context).refresh(
        intent, persistence, JobType.SESSION_GET, persistence.timeCache.sessionCacheTimeElapsed, RefreshIntentServiceMaker.MAX_AGE_SESSION
    )

    /** Fetches the signed-in user with the organisation and balances, which make the session. */
    companion object : JobSender {
        override fun send(job: HubActionJob, runner: JobRunner): Unit = with(runner) {
            val user = requestMaker.get<User>("users/me", User::class.java).blockingGet()
            // A log-out while the user was on the way leaves the app signed out: the log-out's
            // transaction and this one run one after the other.
            persistence.database.transaction {
                if (persistence.loggedInUserQid != author) return@transaction
                persistence.saveSession(user)
                persistence.saveTimeCache { it.copy(sessionCacheTimeElapsed = elapsedTime(), balanceCacheTime = currentTime()) }
            }
        }
    }
}
