/*
 * Binds the balance screen by looking up its views in onViewCreated, gathering app-wide services
 * and the launch arguments, and handing all of them to a Balance delegate that does the actual
 * work. The fragment keeps no other state: after creation it only forwards onResume and onPause to
 * that delegate, and both forwards do nothing while the delegate is still null.
 */
package za.ui.fragment.menu

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.privorix.agent.R
import com.google.android.material.tabs.TabLayout
import za.RennezoAgentApp
import za.renlenix.ComplexExceptionReporter
import za.miratra.orZero
import za.ixvito.queue.RefreshIntentServiceMaker
import za.ui.MainActivity
import za.ui.fragment.BaseFragment

class BalanceFragment : BaseFragment() {

    /**
     * Null until onViewCreated runs, so lifecycle forwarding uses safe calls.
     */
    private var delegate: Balance? = null
    override val layoutResource: Int = R.layout.fragment_balance

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(
            view,
            savedInstanceState
        )

        val persistence = RennezoAgentApp.persistence

        // Throws if the fragment is not attached, since the cast does not accept null.
        val activity = activity as Activity
        val balanceSheet = view.findViewById<LinearLayout>(R.id.balance_sheet)
        val completionObservable = completionObservable
        val complexExceptionReporter = ComplexExceptionReporter()
        val context = requireContext()
        val eventProcessor = RennezoAgentApp.eventProcessor
        val fragmentMaker = za.ui.FragmentMaker()
        // A missing arguments bundle or key gives false.
        val isFromDetailsFragment =
            getArguments()?.getBoolean("KEY_FROM_DETAILS_FRAGMENT") ?: false
        val layoutInflater = LayoutInflater.from(getContext())
        val isRightToLeft = isRightToLeft
        // Bundle.getInt gives 0 for a missing key, and the safe call yields null when there are no
        // arguments at all.
        val itemPosition = arguments?.getInt("KEY_ITEM_POSITION").orZero()
        // The host must be MainActivity, or the cast throws.
        val navigator = (this.activity as MainActivity).navigator
        val refreshIntentServiceMaker = RefreshIntentServiceMaker(
            requireContext().applicationContext,
            RennezoAgentApp.elapsedTimeMaker,
            persistence
        )
        val tabs = view.findViewById<TabLayout>(R.id.tabs)
        // Requires toolbarBuilder to be set before the view is created, or this throws a
        // NullPointerException.
        val toolbarBuilder = toolbarBuilder!!
        val transactionsHeader = view.findViewById<LinearLayout>(R.id.transactions_header)
        val transactions = view.findViewById<RecyclerView>(R.id.transactions)
        // The lambda turns a parent size and mode into a child measure spec via
        // ViewGroup.getChildMeasureSpec, so Balance can measure without calling that API itself.
        // For example, size 1080 in EXACTLY mode with padding 32 and MATCH_PARENT gives EXACTLY
        // 1048.
        delegate = Balance(
            activity,
            balanceSheet,
            completionObservable,
            complexExceptionReporter,
            context,
            eventProcessor,
            isFromDetailsFragment,
            fragmentMaker,
            layoutInflater,
            isRightToLeft,
            itemPosition,
            navigator,
            persistence,
            refreshIntentServiceMaker,
            { size, mode, padding, childDimension ->

                ViewGroup.getChildMeasureSpec(
                    View.MeasureSpec.makeMeasureSpec(size, mode),
                    padding,
                    childDimension
                )
            },
            tabs,
            toolbarBuilder,
            transactionsHeader,
            transactions
        )
    }

    override fun onResume() {
        super.onResume()

        delegate?.onResume()
    }

    override fun onPause() {

        // The delegate pauses before the fragment's own pause.
        delegate?.onPause()

        super.onPause()
    }
}
