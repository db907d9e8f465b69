/*
 * Runs GroupRefresh from background work by turning the input data into an Intent and passing it
 * to the delegate built at construction.
 */
package za.ixvito.worker

import android.content.Context
import androidx.work.WorkerParameters
import za.RennezoAgentApp
import za.ixvito.queue.GroupRefresh
import za.ixvito.queue.RefreshHelper

class GroupRefreshWorker(context: Context, params: WorkerParameters) :
    BaseWorker(context, params) {

    /**
     * Each call of this lambda makes a new RefreshHelper from shared app objects.
     */
    private val delegate = GroupRefresh({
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
