/*
 * Builds a ReplacementConfirmation from the fragment arguments, the app-wide gson, persistence and
 * session, and views in the layout, then forwards onResume and onPause to it. It passes a factory
 * that creates form field adapters with a visibility filter tied to the session's unit-condition
 * permission. A logged-in session, the unit identification and the unit qid are required, because
 * each is forced with !! and throws in onViewCreated when absent.
 */
package za.ui.fragment.replacement

import android.os.Bundle
import android.view.View
import com.privorix.agent.R
import za.RennezoAgentApp
import za.renlenix.ComplexExceptionReporter
import za.miratra.getUnitIdentification
import za.cyvevan.SyncProtocol
import za.ui.FragmentMaker
import za.ui.fragment.BaseFragment
import za.ui.recycler.FormFieldAdapter

class ReplacementConfirmationFragment : BaseFragment() {

    private var delegate: ReplacementConfirmation? = null

    override val layoutResource = R.layout.fragment_confirm_details

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val gson = RennezoAgentApp.gson
        val persistence = RennezoAgentApp.persistence
        // The session is captured by the filter lambda, so the edit permission is read each time
        // the filter runs.
        val session = persistence.session!!

        // The product qid is the first element of its array, and an empty array throws. getBoolean
        // defaults to false, so the include-stock flag is null only when there is no arguments
        // bundle.
        delegate = ReplacementConfirmation(
                arguments?.getString("KEY_ACCOUNT_NUMBER"),
                arguments?.getString("KEY_ACCOUNT_QID"),
                arguments?.getString("KEY_ACCOUNT_UUID"),
                requireActivity(),
                {
                    // Receives the data and click action and returns a new adapter.
                    // ReplacementConfirmation decides when to call it.
                    data, clickAction ->
                    FormFieldAdapter(
                            {
                                // Hide the old unit number, and the unit condition unless the session may edit it
                                ReplacementConfirmation.FormFieldName.parse(it.name ?: "")
                                        .let { formFieldName ->
                                            formFieldName != ReplacementConfirmation.FormFieldName.OLD_UNIT_NUMBER
                                                    && (formFieldName != ReplacementConfirmation.FormFieldName.UNIT_CONDITION_OPTION
                                                    || session.isUnitConditionEditAllowed)
                                        }
                            }, context,
                            null,
                            gson,
                            null,
                            isRightToLeft,
                            false,
                            data,
                            clickAction,
                            null,
                            null,
                            { layoutID, parentView, attachToRoot, inflater ->
                                inflater.inflate(layoutID, parentView, attachToRoot)
                            })
                },
                ComplexExceptionReporter(),
                view.findViewById(R.id.confirm_button),
                requireContext(),
                formCollectionContext,
                FragmentMaker(),
                arguments?.getBoolean("KEY_INCLUDE_STOCK"),
                locationReader,
                persistence.loggedInUserQid,
                navigator,
                arguments?.getUnitIdentification()!!,
                persistence,
                arguments?.getString("KEY_PRODUCT_IMAGE_URL"),
                arguments?.getString("KEY_PRODUCT_NAME"),
                arguments?.getStringArray("KEY_PRODUCT_QID_LIST")?.get(0),
                view.findViewById(R.id.recycler_view),
                RennezoAgentApp.requestMaker,
                session,
                arguments?.getStringArray("KEY_SYNC_PROTOCOL_LIST")
                        ?.map {
                            // Each stored protocol string is parsed separately. A missing array
                            // passes null rather than an empty list.
                            SyncProtocol.parse(it)
                        },
                view.findViewById(R.id.title_text_view),
                toolbarBuilder,
                arguments?.getString("KEY_UNIT_QID")!!)
    }

    override fun onResume() {
        super.onResume()
        // super runs first, so the fragment is resumed before the delegate resumes.
        delegate?.onResume()
    }

    override fun onPause() {
        // This is the reverse of onResume: the delegate pauses while the fragment is still
        // resumed.
        delegate?.onPause()
        super.onPause()
    }
}
