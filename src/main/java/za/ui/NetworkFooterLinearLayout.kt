/*
 * A LinearLayout that inflates the footer layout into itself, hands its child views to a
 * NetworkFooter and forwards setState to it.
 */
package za.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.privorix.agent.R

import za.ixvito.worker.AsyncJobRunnerWorker

class NetworkFooterLinearLayout(context: Context, attrs: AttributeSet?) :
    LinearLayout(context, attrs) {

    private val delegate: NetworkFooter

    init {
        // Passing true attaches the inflated views to this layout, which the findViewById calls
        // below rely on.
        LayoutInflater.from(context).inflate(R.layout.footer_network, this, true)

        val indicator = findViewById<FrameLayout>(R.id.async_indicator)
        val progress = findViewById<ProgressBar>(R.id.async_progress)
        val text = findViewById<TextView>(R.id.loading_state_name)

        // The delegate is created only after inflation, so it never receives views that have not
        // been inflated yet.
        delegate = NetworkFooter(this, indicator, progress, text)
    }

    fun setState(state: AsyncJobRunnerWorker.State) {
        delegate.setState(state)
    }
}
