/*
 * Hosts a list-input screen for choosing a unit condition and hands all of its behaviour to a
 * UnitConditionOptionListInput delegate. The delegate is built once the view exists, from fragment
 * arguments, views found in the layout and app-wide persistence and session objects. After that,
 * the fragment only forwards resume and pause to it.
 */
package za.ui.fragment.list_input

import android.os.Bundle
import android.view.View

import com.privorix.agent.R

import util.buildVersionIsAtLeast

import za.cyvevan.registration.fields.Choice
import za.RennezoAgentApp
import za.renlenix.ComplexExceptionReporter
import za.miratra.getUnitIdentification
import za.cyvevan.SyncProtocol
import za.ixvito.queue.RefreshIntentServiceMaker
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.fragment.BaseFragment
import za.ui.recycler.ChoiceListAdapter

class UnitConditionOptionListInputFragment : BaseFragment() {
    override val layoutResource = R.layout.fragment_list_input
    /**
     * Stays null until onViewCreated runs, so the safe calls in onResume and onPause do nothing
     * before then.
     */
    private var delegate: UnitConditionOptionListInput? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Needs the arguments to hold KEY_UNIT_QID and a FragmentCreationContext, and needs a
        // persisted session; if any is missing, the !! throws NullPointerException. The adapter
        // maps a selected item that is not a Choice to null before passing it to the delegate.
        // productQid takes only the first entry of the qid array.
        delegate = UnitConditionOptionListInput(
            complexExceptionReporter = ComplexExceptionReporter(),
            persistence = RennezoAgentApp.persistence,
            fragmentMaker = FragmentMaker(),
            accountNumber = arguments?.getString("KEY_ACCOUNT_NUMBER"),
            accountQid = arguments?.getString("KEY_ACCOUNT_QID"),
            accountUuid = arguments?.getString("KEY_ACCOUNT_UUID"),
            activity = activity,
            adapterMaker = { choices, selectionListener ->
                ChoiceListAdapter(
                    context = view.context,
                    list = choices,
                    onSelection = { selectionListener(it as? Choice) }
                )
            },
            button = view.findViewById(R.id.dialog_ok_button),
            completionObservable = completionObservable,
            context = requireContext(),
            creationContext = arguments?.let {
                // The typed getSerializable overload exists only from API 33
                if (buildVersionIsAtLeast(33)) {
                    it.getSerializable("KEY_CREATION_CONTEXT", FragmentCreationContext::class.java)
                } else {
                    // Before API 33 the untyped result is cast with as?, so a value of another
                    // type becomes null and then fails at the !! below.
                    it.getSerializable("KEY_CREATION_CONTEXT") as? FragmentCreationContext
                }
            }!!,
            formCollectionContext = formCollectionContext,
            isStockListIncluded = arguments?.getBoolean("KEY_INCLUDE_STOCK"),
            navigator = navigator,
            newUnitIdentification = arguments?.getUnitIdentification(),
            productImageUrl = arguments?.getString("KEY_PRODUCT_IMAGE_URL"),
            productName = arguments?.getString("KEY_PRODUCT_NAME"),
            productQid = arguments?.getStringArray("KEY_PRODUCT_QID_LIST")?.get(0),
            recyclerView = view.findViewById(R.id.dialog_choices_recycler_view),
            refreshIntentServiceMaker = RefreshIntentServiceMaker(
                context = requireContext().applicationContext,
                elapsedTimeMaker = RennezoAgentApp.elapsedTimeMaker,
                persistence = RennezoAgentApp.persistence
            ),
            session = RennezoAgentApp.persistence.session!!,
            stockStatusQid = arguments?.getString("KEY_STOCK_STATUS_QID"),
            syncProtocolList = arguments?.getStringArray("KEY_SYNC_PROTOCOL_LIST")?.map { SyncProtocol.parse(it) },
            titleText = view.findViewById(R.id.title_text_view),
            toolbarBuilder = toolbarBuilder,
            unitConditionQidAllowList = arguments?.getStringArray("KEY_UNIT_CONDITION_LIST")?.toList(),
            unitQid = arguments?.getString("KEY_UNIT_QID")!!
        )
    }

    override fun onResume() {
        super.onResume()
        // Runs after super so the delegate resumes once the fragment is resumed.
        delegate?.onResume()
    }

    override fun onPause() {
        // Pauses the delegate before super, the reverse of onResume, so it stops while the
        // fragment is still resumed.
        delegate?.onPause()
        super.onPause()
    }
}
