/*
 * Runs TaskRefresh as background work, handing the delegate an Intent rebuilt from input data and
 * then reporting success.
 */
package za.ixvito.worker

import android.content.Context
import androidx.work.WorkerParameters
import za.RennezoAgentApp
import za.ixvito.queue.RefreshHelper
import za.ixvito.queue.TaskRefresh

class TaskRefreshWorker(context: Context, params: WorkerParameters) : BaseWorker(context, params) {

    /**
     * The factory lambda makes a new RefreshHelper per call, sharing the app's clock and Gson.
     */
    private val delegate = TaskRefresh({
        RefreshHelper(
            RennezoAgentApp.elapsedTimeMaker,
            RennezoAgentApp.gson,
            it
        )
    }, RennezoAgentApp.persistence)

    override suspend fun doWork(): Result {
        delegate.onHandleIntent(applicationContext, inputData.toIntent())
        return Result.success()
    }
}
