/*
 * Hosts the unit condition form confirmation screen. The view comes from the confirm-details
 * layout, and onViewCreated builds an UpdateUnitConditionFormConfirmation from its views, app-wide
 * singletons and the two qids passed in arguments. The adapter factory it supplies lets every form
 * row be edited except the unit number row. The delegate is set up once per view and then receives
 * the fragment's resume and pause calls.
 */
package za.ui.fragment

import android.os.Bundle
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.privorix.agent.R
import za.RennezoAgentApp
import za.renlenix.ComplexExceptionReporter
import za.ui.FragmentMaker
import za.ui.dialog.DialogBuilder
import za.ui.recycler.FormFieldAdapter

class UpdateUnitConditionFormConfirmationFragment : BaseFragment() {

    override val layoutResource: Int
        get() = R.layout.fragment_confirm_details

    /**
     * Stays null until onViewCreated runs, so resume or pause calls that arrive earlier are
     * skipped.
     */
    private var delegate: UpdateUnitConditionFormConfirmation? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both argument keys and a stored session are required; if any of them is missing, the
        // non-null assertions throw a NullPointerException while the view is being created.
        val confirmation = UpdateUnitConditionFormConfirmation(
            activity = requireActivity(),
            adapterMaker = { fields, onEndDropdownClicked ->
                FormFieldAdapter(
                    gson = RennezoAgentApp.gson,
                    context = context,
                    isRightToLeft = isRightToLeft,
                    list = fields,
                    canEditEvaluator = { formField ->
                        // The unit number is shown, not answered again
                        UpdateUnitConditionFormConfirmation.FormFieldName.parse(formField.name ?: "") !=
                                UpdateUnitConditionFormConfirmation.FormFieldName.UNIT_NUMBER
                    },
                    onClick = onEndDropdownClicked,
                    viewMaker = { layoutId: Int, parent: ViewGroup?, attachToRoot: Boolean, inflater: LayoutInflater ->
                        inflater.inflate(layoutId, parent, attachToRoot)
                    }
                )
            },
            exceptionReporter = ComplexExceptionReporter(),
            confirmButton = view.findViewById(R.id.confirm_button),
            context = requireContext(),
            dialogBuilder = DialogBuilder(RennezoAgentApp.eventProcessor),
            formCollectionContext = formCollectionContext,
            fragmentMaker = FragmentMaker(),
            gson = RennezoAgentApp.gson,
            navigator = navigator,
            persistence = RennezoAgentApp.persistence,
            recyclerView = view.findViewById(R.id.recycler_view),
            requestMaker = RennezoAgentApp.requestMaker,
            session = RennezoAgentApp.persistence.session!!,
            removeAnimator = { source -> SpannableString(source) },
            stockStatusQid = arguments?.getString("KEY_STOCK_STATUS_QID")!!,
            timeReader = timeReader,
            titleText = view.findViewById(R.id.title_text_view),
            toolbarBuilder = toolbarBuilder,
            unitQid = arguments?.getString("KEY_UNIT_QID")!!
        )
        // Runs once per created view, before the delegate is stored for onResume to reach.
        confirmation.setupUi()
        delegate = confirmation
    }

    override fun onResume() {
        super.onResume()
        delegate?.onResume()
    }

    override fun onPause() {
        // Pauses the delegate before the base class, the reverse of onResume, where the base class
        // runs first.
        delegate?.onPause()
        super.onPause()
    }

}
