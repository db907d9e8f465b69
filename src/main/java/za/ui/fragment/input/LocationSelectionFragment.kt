/*
 * Hosts the location input screen: once the view exists it reads the field index and creation
 * context from the arguments, decides which of three layout buttons act as update, skip and next,
 * and hands those views plus app services to a LocationSelection delegate that runs the UI.
 * Back-press handling and pause are both forwarded to that delegate, so neither has any effect
 * until onViewCreated has built it.
 */
package za.ui.fragment.input

import android.os.Bundle
import android.view.View
import com.privorix.agent.R
import extensions.orFalse
import util.buildVersionIsAtLeast
import za.RennezoAgentApp
import za.brilera.FormDriver
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.dialog.DialogBuilder
import za.ui.fragment.BaseFragment

class LocationSelectionFragment : BaseFragment() {

    /**
     * Assigned only in onViewCreated; while it is null, handlesBackPress reports false and onPause
     * forwards nothing.
     */
    private var delegate: LocationSelection? = null

    override val layoutResource: Int
        get() = R.layout.fragment_location

    override val handlesBackPress: Boolean
        get() = delegate?.handlesBackPress.orFalse()

    override fun onViewCreated(root: View, savedInstanceState: Bundle?) {
        super.onViewCreated(root, savedInstanceState)
        // getInt yields 0 when the key is absent, and the !! fails only when arguments itself is
        // null. An index outside fieldList gives a null field, which the button choices below
        // treat the same as a required field.
        val fieldIndex = arguments?.getInt("KEY_FIELD_INDEX")!!
        val field = formCollectionContext?.fieldList?.getOrNull(fieldIndex)
        val context =
            arguments?.run {
                // API 33 added the typed getSerializable; older versions use the untyped call with
                // as?, so a value of another type becomes null.
                if (buildVersionIsAtLeast(33)) {
                    getSerializable("KEY_CREATION_CONTEXT", FragmentCreationContext::class.java)
                } else {
                    @Suppress("DEPRECATION") // version-checked
                    getSerializable("KEY_CREATION_CONTEXT") as?
                        FragmentCreationContext
                }
            }
        // Prospect confirmation, whether from a resubmission or from the creation context,
        // overrides the field's optional flag in every button choice below.
        val confirmingProspect =
            formCollectionContext?.isProspectResubmission == true ||
                context == FragmentCreationContext.PROSPECT_CONFIRM
        // formCollectionContext and locationReader are asserted non-null, so reaching this screen
        // without them throws. setupUi runs inside apply, before the delegate is stored in the
        // field.
        delegate =
            LocationSelection(
                    accuracyTextView = root.findViewById(R.id.accuracy),
                    activity = requireActivity(),
                    arguments = arguments ?: Bundle(),
                    bottomButton = root.findViewById(R.id.bottom_button),
                    context = requireContext(),
                    creationContext = context,
                    dateTextView = root.findViewById(R.id.date),
                    dialogBuilder = DialogBuilder(eventProcessor = RennezoAgentApp.eventProcessor),
                    formCollectionContext = formCollectionContext!!,
                    formDriver =
                        FormDriver.Impl(
                            context = requireContext(),
                            fragmentMaker = FragmentMaker(),
                            navigator = navigator,
                            persistence = RennezoAgentApp.persistence
                        ),
                    fragmentMaker = FragmentMaker(),
                    gson = RennezoAgentApp.gson,
                    locationButton = root.findViewById(R.id.button_value_display),
                    locationReader = locationReader!!,
                    navigator = navigator,
                    updateLocationButton =
                        when {
                            // Traced roles: confirming gives update=start, no skip, next=end; an
                            // optional field gives update=bottom, skip=start, next=end; otherwise
                            // update=end, no skip, next=start. bottom_button is also passed
                            // separately as bottomButton in every case.
                            confirmingProspect -> root.findViewById(R.id.start_button)
                            field?.isOptional == true -> root.findViewById(R.id.bottom_button)
                            else -> root.findViewById(R.id.end_button)
                        },
                    skipButton =
                        if (confirmingProspect || field?.isOptional != true) {
                            // A skip button exists only for an optional field outside prospect
                            // confirmation.
                            null
                        } else {
                            root.findViewById(R.id.start_button)
                        },
                    sourceTextView = root.findViewById(R.id.source),
                    builder = toolbarBuilder,
                    nextButton =
                        if (confirmingProspect || field?.isOptional == true) {
                            // Next takes end_button exactly when update did not, so these two
                            // roles never land on the same button.
                            root.findViewById(R.id.end_button)
                        } else {
                            root.findViewById(R.id.start_button)
                        }
                )
                .apply { setupUi() }
    }

    override fun onPause() {
        super.onPause()
        // The delegate sees the pause after the base fragment has handled it.
        delegate?.onPause()
    }
}
