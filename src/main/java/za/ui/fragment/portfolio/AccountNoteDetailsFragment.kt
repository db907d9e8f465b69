/*
 * Hosts the account note detail screen. onViewCreated builds an AccountNoteDetails from the
 * fragment arguments and views, and onResume and onPause pass through to it after the base class
 * has run.
 */
package za.ui.fragment.portfolio

import android.app.Activity
import android.os.Bundle
import android.view.View

import com.privorix.agent.R

import za.RennezoAgentApp
import za.renlenix.ComplexExceptionReporter
import za.ui.MainActivity
import za.ui.fragment.BaseFragment

class AccountNoteDetailsFragment : BaseFragment() {

    override val layoutResource = R.layout.fragment_account_note_details

    private var delegate: AccountNoteDetails? = null

    //region Android Lifecycle

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(
            view,
            savedInstanceState
        )

        // The note is named by the KEY_NOTE_QID and KEY_NOTE_UUID arguments, and either may be
        // absent. The casts require the host activity to be a MainActivity, and toolbarBuilder
        // must be non-null at this point.
        delegate =
            AccountNoteDetails(
                persistence = RennezoAgentApp.persistence,
                accountNoteQid = arguments?.getString("KEY_NOTE_QID"),
                accountNoteUuid = arguments?.getString("KEY_NOTE_UUID"),
                activity = activity as Activity,
                bodyView = view.findViewById(R.id.body),
                context = requireContext(),
                root = view.findViewById(R.id.account_notes_holder),
                complexExceptionReporter = ComplexExceptionReporter(),
                recordedWhenView = view.findViewById(R.id.recorded_when),
                isRightToLeft = isRightToLeft,
                lastUpdatedLabelView = view.findViewById(R.id.last_updated_label),
                lastUpdatedView = view.findViewById(R.id.last_updated),
                navigator = (activity as MainActivity).navigator,
                recorderView = view.findViewById(R.id.recorder),
                toolbarBuilder = toolbarBuilder!!
            )
    }

    override fun onPause() {
        super.onPause()
        // Disposing the load here stops a fetch still in flight from touching the views while the
        // fragment is paused.
        delegate?.onPause()
    }


    override fun onResume() {
        super.onResume()
        delegate?.onResume()
    }

    //endregion
}
