/*
 * Wraps the Intent-based ProspectRefresh handler as background work fed from the input data.
 */
package za.ixvito.worker

import android.content.Context
import androidx.work.WorkerParameters
import za.RennezoAgentApp
import za.ixvito.queue.ProspectRefresh
import za.ixvito.queue.RefreshHelper

class ProspectRefreshWorker(context: Context, params: WorkerParameters) :
    BaseWorker(context, params) {

    /**
     * Gets persistence plus a factory that builds a RefreshHelper from the shared clock, Gson and
     * the factory's own argument.
     */
    private val delegate = ProspectRefresh({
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
