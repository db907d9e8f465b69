package za.ixvito.worker

import android.content.Context
import androidx.work.WorkerParameters
import za.RennezoAgentApp
import za.ixvito.queue.AttributeRefresh
import za.ixvito.queue.RefreshHelper

class AttributeRefreshWorker(context: Context, params: WorkerParameters) :
    BaseWorker(context, params) {

    private val delegate = AttributeRefresh({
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
