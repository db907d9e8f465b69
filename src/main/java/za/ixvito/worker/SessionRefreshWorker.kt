/*
 * Runs SessionRefresh as background work by handing the delegate an Intent rebuilt from the input
 * data, then reporting success.
 */
package za.ixvito.worker

import android.content.Context
import androidx.work.WorkerParameters
import com.zendevan.android.getZendevanAuth
import za.RennezoAgentApp
import za.ixvito.queue.RefreshHelper
import za.ixvito.queue.SessionRefresh

class SessionRefreshWorker(context: Context, params: WorkerParameters) :
    BaseWorker(context, params) {

    /**
     * Unlike the other refresh workers, this delegate also needs Zendevan auth from the
     * application context.
     */
    private val delegate = SessionRefresh({
        // Each factory call builds a new RefreshHelper.
        RefreshHelper(
            RennezoAgentApp.elapsedTimeMaker,
            RennezoAgentApp.gson,
            it
        )
    }, RennezoAgentApp.persistence, applicationContext.getZendevanAuth())

    override suspend fun doWork(): Result {
        // The auth object was read once, when this worker was constructed, and the delegate reuses
        // it here.
        delegate.onHandleIntent(applicationContext, inputData.toIntent())
        return Result.success()
    }
}
