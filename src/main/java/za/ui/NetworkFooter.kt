/*
 * Maps each AsyncJobRunnerWorker.State onto the footer's visibility, spinner, indicator background
 * and status text. It only holds views handed in by its owner and keeps no state of its own, so
 * each call sets just what its branch names.
 */
package za.ui

import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.privorix.agent.R

import za.miratra.hide
import za.miratra.show
import za.ixvito.worker.AsyncJobRunnerWorker

class NetworkFooter(
    private val root: NetworkFooterLinearLayout,
    private val indicator: FrameLayout,
    private val progress: ProgressBar,
    private val statusText: TextView
) {
    fun setState(state: AsyncJobRunnerWorker.State) {
        when (state) {
            // Backoff shows a static pending indicator with the spinner hidden.
            AsyncJobRunnerWorker.State.ALL_JOBS_BACKOFF -> {
                root.show()
                progress.hide()
                indicator.setBackgroundResource(R.drawable.network_footer_pending)
                statusText.setText(R.string.network_footer_pending)
            }
            AsyncJobRunnerWorker.State.NO_ASYNC_JOB -> {
                // Only the root is hidden; the child views keep whatever the last visible state
                // set until another branch overwrites them.
                root.hide()
            }
            AsyncJobRunnerWorker.State.UPLOADING -> {
                root.show()
                progress.show()
                // mutate() gives this drawable its own state, so the tint does not spread to other
                // views sharing the same drawable resource.
                progress.indeterminateDrawable.mutate().setTint(ContextCompat.getColor(root.context, R.color.success_light))
                progress.setBackgroundResource(R.drawable.network_footer_updating)
                // A resource id of 0 clears the indicator background, leaving the spinner as the
                // only status mark while uploading.
                indicator.setBackgroundResource(0)
                statusText.setText(R.string.network_footer_updating)
            }
            AsyncJobRunnerWorker.State.WAITING_FOR_NETWORK -> {
                root.show()
                progress.hide()
                indicator.setBackgroundResource(R.drawable.network_footer_non_connected)
                statusText.setText(R.string.network_footer_not_connected)
            }
        }
    }
}
