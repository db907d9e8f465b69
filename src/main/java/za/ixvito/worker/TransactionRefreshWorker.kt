/*
 * Runs TransactionRefresh in the background by turning the worker's input data back into an Intent
 * for the delegate.
 */
package za.ixvito.worker

import android.content.Context
import androidx.work.WorkerParameters
import za.RennezoAgentApp
import za.ixvito.queue.RefreshHelper
import za.ixvito.queue.TransactionRefresh

class TransactionRefreshWorker(context: Context, params: WorkerParameters) :
    BaseWorker(context, params) {

    private val delegate = TransactionRefresh({
        RefreshHelper(
            RennezoAgentApp.elapsedTimeMaker,
            RennezoAgentApp.gson,
            it
        )
    }, RennezoAgentApp.persistence)

    override suspend fun doWork(): Result {
        // Handling runs inside doWork, and success follows whenever it returns normally.
        delegate.onHandleIntent(applicationContext, inputData.toIntent())
        return Result.success()
    }
}
