/*
 * Hosts the stock-picking screen by building a PickUnitFromStock delegate once the view exists and
 * giving it what it needs. That includes the app-wide persistence and actors, the bundle's
 * account, condition and product lists, and the recycler and heading views. It also gets a factory
 * that turns a stock list and two click handlers into a StockListAdapter. The fragment keeps no
 * other state. Back-press handling, pause and resume are forwarded to the delegate, and each is
 * false or a no-op until onViewCreated has run.
 */
package za.ui.fragment.sync.connection

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.core.os.bundleOf
import com.privorix.agent.R
import extensions.orFalse
import util.buildVersionIsAtLeast
import za.RennezoAgentApp
import za.PhotoImageLoader
import za.welrerex.AsyncActivationActor
import za.welrerex.AsyncFormActor
import za.sollelor.PaygClockHourMoneyConsumer
import za.renlenix.ComplexExceptionReporter
import za.miratra.getUnitSelection
import za.ixvito.queue.RefreshIntentServiceMaker
import za.zalneren.FileHandler
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.fragment.BaseFragment
import za.ui.recycler.StockListAdapter
import za.calnovan.HexToByteArray
import za.calnovan.NetworkUtils

class PickUnitFromStockFragment : BaseFragment() {

    override val layoutResource = R.layout.fragment_pick_unit_from_stock
    /**
     * Null until onViewCreated and replaced whenever the view is recreated, so handlesBackPress
     * reads false before then.
     */
    private var delegate: PickUnitFromStock? = null
    override val handlesBackPress: Boolean
        get() = delegate?.handlesBackPress.orFalse()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // One persistence instance feeds the activation and form actors, the refresh service maker
        // and the adapter factory, so they all read the same session and stock threshold map.
        val persistence = RennezoAgentApp.persistence
        val context = requireContext()
        // Several inputs must be present. formCollectionContext, navigator, timeReader, both views
        // and the logged-in user qid use !! and throw NullPointerException when null.
        // originalProductQid calls first(), which throws NoSuchElementException on an empty
        // product list, while a missing list just gives null. The adapter gets accept permission
        // only when a session exists and its isStockAcceptAllowed is true.
        delegate = PickUnitFromStock(
            delegate = AsyncActivationActor(
                persistence,
                HexToByteArray()
            ),
            creationContext = arguments?.run {
                // From API 33 the typed overload is used; older versions fall back to the untyped
                // call, where as? turns a stored value of another type into null instead of
                // throwing.
                if (buildVersionIsAtLeast(Build.VERSION_CODES.TIRAMISU)) {
                    getSerializable("KEY_CREATION_CONTEXT", FragmentCreationContext::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    getSerializable("KEY_CREATION_CONTEXT") as? FragmentCreationContext
                }
            },
            fragmentMaker = FragmentMaker(),
            arguments = arguments ?: bundleOf(),
            persistence = persistence,
            asyncFormActor = AsyncFormActor(
                persistence,
                PaygClockHourMoneyConsumer()
            ),
            accountNumbers = arguments?.getStringArray("KEY_ACCOUNT_NUMBER_LIST")?.toList(),
            unitConditionQids = arguments?.getStringArray("KEY_UNIT_CONDITION_LIST")?.toList(),
            activity = requireActivity(),
            context = context,
            completionObservable = completionObservable,
            complexExceptionReporter = ComplexExceptionReporter(),
            formCollectionContext = formCollectionContext!!,
            bundle = arguments ?: Bundle(),
            gson = RennezoAgentApp.gson,
            locationProvider = navigator!!,
            locationReader = locationReader,
            networkUtils = NetworkUtils(),
            timeReader = timeReader!!,
            recyclerView = view.findViewById(R.id.recycler_view)!!,
            refreshIntentServiceMaker = RefreshIntentServiceMaker(
                requireContext().applicationContext,
                RennezoAgentApp.elapsedTimeMaker,
                persistence
            ),
            requestMaker = RennezoAgentApp.requestMaker,
            stockAdapterMaker = { stock, onStockClick, onEditStockClick ->
                StockListAdapter(
                    hasAcceptStockPermission = persistence.session?.isStockAcceptAllowed == true,
                    imageLoader = PhotoImageLoader(
                        fileHandler = FileHandler(),
                        persistence = persistence,
                        coil = coil
                    ),
                    isRightToLeft = isRightToLeft,
                    list = stock,
                    onRowClick = onStockClick,
                    onRowAccept = onEditStockClick,
                    thresholdMap = persistence.getStockHoldingThreshold(),
                    loggedInUserQid = persistence.loggedInUserQid!!,
                    viewMaker = { layoutId, parent ->
                        LayoutInflater.from(context).inflate(layoutId, parent, false)
                    }
                )
            },
            stockHeading = view.findViewById(R.id.title_text_view)!!,
            unitIdentityToolbar = toolbarBuilder,
            originalProductQid = arguments?.getStringArray("KEY_PRODUCT_QID_LIST")?.first(),
            unitSelection = arguments?.getUnitSelection()?.unit
        )
    }

    override fun onPause() {
        super.onPause()
        delegate?.onPause()
    }

    /**
     * Both lifecycle hooks run the base fragment first and then the delegate; before onViewCreated
     * the safe call skips the delegate.
     */
    override fun onResume() {
        super.onResume()
        delegate?.onResume()
    }
}
