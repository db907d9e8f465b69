package za.ixvito.worker

import android.content.Context
import androidx.work.WorkerParameters
import za.RennezoAgentApp
import za.ixvito.queue.ActivatorPing
import za.ixvito.queue.RefreshHelper

class ActivatorPingWorker(context: Context, params: WorkerParameters) :
    BaseWorker(context, params) {

    private val delegate = ActivatorPing({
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
