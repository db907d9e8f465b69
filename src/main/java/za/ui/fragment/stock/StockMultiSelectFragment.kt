/*
 * Hosts StockMultiSelect: the fragment builds it once its view exists, handing over views from its
 * layout, app-wide persistence and an adapter factory, and forwards resume and pause to it.
 * Lifecycle calls that arrive before the view is created find no delegate and do nothing.
 */
package za.ui.fragment.stock

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.privorix.agent.R
import za.RennezoAgentApp
import za.PhotoImageLoader
import za.renlenix.ComplexExceptionReporter
import za.cyvevan.StockTransferEntry
import za.zalneren.FileHandler
import za.ui.FragmentMaker
import za.ui.fragment.BaseFragment

class StockMultiSelectFragment : BaseFragment() {

    /**
     * Stays null until onViewCreated.
     */
    private var delegate: StockMultiSelect? = null

    override fun onResume() {
        super.onResume()
        delegate?.onResume()
    }

    override fun onPause() {
        // The delegate drops its subscriptions before the base class pauses.
        delegate?.onPause()
        super.onPause()
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        delegate = StockMultiSelect(
            activity = requireActivity(),
            arguments = arguments ?: Bundle(),
            adapterMaker = { onCellSelected -> this.createAdapter(onCellSelected) },
            complexExceptionReporter = ComplexExceptionReporter(),
            context = context,
            fragmentMaker = FragmentMaker(),
            navigator = navigator,
            nextButton = view.findViewById(R.id.next_button),
            persistence = RennezoAgentApp.persistence,
            recyclerView = view.findViewById(R.id.recycler_view),
            subTitleTextView = view.findViewById(R.id.subtitle_text_view),
            view = view.findViewById(R.id.title_text_view),
            builder = toolbarBuilder
        )
    }

    /**
     * The adapter's selection callback becomes the delegate's onSelection, wired in through
     * adapterMaker.
     */
    private fun createAdapter(onSelect: (StockTransferEntry, Boolean, Int) -> Unit): MultiSelectStockAdapter =
        MultiSelectStockAdapter(
            imageLoader = PhotoImageLoader(
                fileHandler = FileHandler(),
                persistence = RennezoAgentApp.persistence,
                coil = coil
            ),
            isRightToLeft = isRightToLeft,
            onSelectCountChange = onSelect,
            viewMaker = this::inflateRow
        )

    /**
     * Inflates without attaching to the parent, as RecyclerView expects; the !! throws if the
     * fragment has no context.
     */
    private fun inflateRow(layout: Int, parent: ViewGroup): View =
        context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
            ?.let { service -> (service as LayoutInflater).inflate(layout, parent, false) }!!

    override val layoutResource = R.layout.fragment_multi_select_stock
}
