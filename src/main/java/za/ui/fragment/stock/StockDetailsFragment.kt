/*
 * Hosts the stock details screen by handing all of its work to a StockDetails delegate.
 * onViewCreated builds the delegate from views in the layout, app-wide singletons, fresh helper
 * instances and fragment arguments, then the lifecycle methods forward resume and pause to it. The
 * stock status and unit identifiers come from the arguments under "KEY_STOCK_STATUS_QID" and
 * "KEY_UNIT_QID", and are null when the arguments or those keys are absent.
 */
package za.ui.fragment.stock

import android.os.Bundle
import android.view.View

import androidx.core.content.res.ResourcesCompat

import com.privorix.agent.R

import za.RennezoAgentApp
import za.renlenix.ComplexExceptionReporter
import za.zalneren.FileHandler
import za.PhotoImageLoader
import za.ixvito.queue.RefreshIntentServiceMaker
import za.ui.FragmentMaker
import za.ui.MainActivity
import za.ui.dialog.DialogBuilder
import za.ui.fragment.BaseFragment
import za.calnovan.NetworkUtils

class StockDetailsFragment : BaseFragment() {

    override val layoutResource = R.layout.fragment_stock_detail

    /**
     * Null until onViewCreated runs, which is why onResume and onPause use safe calls and do
     * nothing before then.
     */
    private var delegate: StockDetails? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // One persistence instance is shared by the image loader, the refresh service maker and
        // the delegate.
        val persistence = RennezoAgentApp.persistence

        // activity!! throws if the fragment is not attached, and the cast to MainActivity throws
        // if another activity hosts it. The getColorCompat lambda calls requireContext on every
        // use and resolves colours against the current theme, so calling it after detach throws.
        delegate = StockDetails(
            activity = activity!!,
            arguments = arguments,
            unsyncedBanner = view.findViewById(R.id.unsynced_banner),
            cancelSendButton = view.findViewById(R.id.cancel_send_button),
            getColorCompat = {
                ResourcesCompat.getColor(
                    requireContext().resources,
                    it,
                    requireContext().theme
                )
            },
            completionObservable = completionObservable,
            context = requireContext(),
            dialogBuilder = DialogBuilder(RennezoAgentApp.eventProcessor),
            exceptionHandler = ComplexExceptionReporter(),
            formBuilderContext = formCollectionContext,
            fragmentMaker = FragmentMaker(),
            gson = RennezoAgentApp.gson,
            imageLoader = PhotoImageLoader(FileHandler(), persistence, coil),
            isRightToLeft = isRightToLeft,
            recentKeycode = view.findViewById(R.id.recent_keycode),
            locationReader = locationReader,
            navigator = (activity as MainActivity).navigator,
            networkUtils = NetworkUtils(),
            networkMonitor = RennezoAgentApp.networkMonitor,
            persistence = persistence,
            refreshIntentServiceMaker = RefreshIntentServiceMaker(requireContext().applicationContext, RennezoAgentApp.elapsedTimeMaker, persistence),
            registerButton = view.findViewById(R.id.register_button),
            requestMaker = RennezoAgentApp.requestMaker,
            rootView = view.findViewById(R.id.stock_details_root),
            sendButton = view.findViewById(R.id.send_button),
            stockDetailBox = view.findViewById(R.id.stock_detail_box),
            statusCard = view.findViewById(R.id.status_card),
            stockStatusQid = arguments?.getString("KEY_STOCK_STATUS_QID"),
            timeReader = timeReader,
            toolbarBuilder = toolbarBuilder,
            unitDetails = view.findViewById(R.id.unit_details),
            unitQid = arguments?.getString("KEY_UNIT_QID"),
            updateConditionButton = view.findViewById(R.id.update_condition_button)
        )
    }

    override fun onResume() {
        super.onResume()
        // The delegate resumes after the fragment's own resume work has finished.
        delegate?.onResume()
    }

    override fun onPause() {
        // The delegate pauses before super.onPause. This mirrors onResume, so the delegate's
        // active period sits inside the fragment's.
        delegate?.onPause()
        super.onPause()
    }
}
