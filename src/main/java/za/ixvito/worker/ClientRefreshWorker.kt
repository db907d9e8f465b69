/*
 * Adapts the Intent-based ClientRefresh handler to background work: the input data becomes an
 * Intent, the delegate handles it, and success follows.
 */
package za.ixvito.worker

import android.content.Context
import androidx.work.WorkerParameters
import za.RennezoAgentApp
import za.ixvito.queue.ClientRefresh
import za.ixvito.queue.RefreshHelper

class ClientRefreshWorker(context: Context, params: WorkerParameters) :
    BaseWorker(context, params) {

    private val delegate = ClientRefresh({
        RefreshHelper(
            RennezoAgentApp.elapsedTimeMaker,
            RennezoAgentApp.gson,
            it
        )
    }, RennezoAgentApp.persistence)

    override suspend fun doWork(): Result {
        delegate.onHandleIntent(applicationContext, inputData.toIntent())
        // Success is reported whenever onHandleIntent returns normally.
        return Result.success()
    }
}
