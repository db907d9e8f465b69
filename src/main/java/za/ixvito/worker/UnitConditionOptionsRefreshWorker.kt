/*
 * Runs UnitConditionOptionsRefresh as background work: the input data becomes an Intent, the
 * delegate handles it, and success is reported.
 */
package za.ixvito.worker

import android.content.Context
import androidx.work.WorkerParameters
import za.RennezoAgentApp
import za.ixvito.queue.RefreshHelper
import za.ixvito.queue.UnitConditionOptionsRefresh

class UnitConditionOptionsRefreshWorker(context: Context, params: WorkerParameters) :
    BaseWorker(context, params) {

    /**
     * Constructed with the worker from persistence and a factory that builds a RefreshHelper on
     * each call.
     */
    private val delegate = UnitConditionOptionsRefresh({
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
