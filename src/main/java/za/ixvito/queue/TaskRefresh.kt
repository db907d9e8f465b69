package za.ixvito.queue

import android.content.Context
import android.content.Intent
import za.cyvevan.Task
import za.ixvito.jobs.HubActionJob
import za.ixvito.jobs.JobRunner
import za.ixvito.jobs.JobSender
import za.ixvito.jobs.JobType
import za.zalneren.Persistence

class TaskRefresh(private val helper: (Context) -> RefreshHelper, private val persistence: Persistence) {

    fun onHandleIntent(context: Context, intent: Intent) = helper(context).refresh(
        intent, persistence, JobType.TASK_GET, persistence.timeCache.taskListCacheTimeElapsed, RefreshIntentServiceMaker.MAX_AGE_TASK
    )

    /** Fetches the user's tasks with their updates, in place of those stored. */
    companion object : JobSender {
        override fun send(job: HubActionJob, runner: JobRunner): Unit = with(runner) {
            persistence.saveTasks(requestMaker.getAllPages<Task>("users/${persistence.loggedInUserQid}/tasks", Task::class.java).blockingGet())
            persistence.saveTimeCache { it.copy(taskListCacheTime = currentTime(), taskListCacheTimeElapsed = elapsedTime()) }
        }
    }
}
