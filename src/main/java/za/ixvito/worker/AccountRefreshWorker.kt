package za.ixvito.worker

import android.content.Context
import androidx.work.WorkerParameters
import za.RennezoAgentApp
import za.ixvito.queue.AccountRefresh
import za.ixvito.queue.RefreshHelper

class AccountRefreshWorker(context: Context, params: WorkerParameters) :
    BaseWorker(context, params) {

    private val delegate = AccountRefresh({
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
