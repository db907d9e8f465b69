/*
 * Runs RegistrationInputRefresh as background work: input data is turned into an Intent, handled
 * by the delegate, and the run ends with success.
 */
package za.ixvito.worker

import android.content.Context
import androidx.work.WorkerParameters
import za.RennezoAgentApp
import za.ixvito.queue.RefreshHelper
import za.ixvito.queue.RegistrationInputRefresh

class RegistrationInputRefreshWorker(context: Context, params: WorkerParameters) :
    BaseWorker(context, params) {

    /**
     * Created with the worker, so each worker instance has its own delegate.
     */
    private val delegate = RegistrationInputRefresh({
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
