/*
 * A screen that builds a BinaryChoice delegate once its view exists and hands back-press and pause
 * handling to it. onViewCreated reads the creation context from the arguments, finds the layout's
 * views and builds the processing collaborators around the single app-wide persistence instance.
 * It then passes everything to the delegate's constructor in one call. The fragment holds no other
 * logic of its own.
 */
package za.ui.fragment.input

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ScrollView
import android.widget.TextView
import com.privorix.agent.R
import extensions.orFalse
import util.buildVersionIsAtLeast
import za.RennezoAgentApp
import za.PhotoImageLoader
import za.welrerex.AsyncActivationActor
import za.welrerex.AsyncFormActor
import za.sollelor.PaygClockHourMoneyConsumer
import za.brilera.RegistrationProcessor
import za.renlenix.ComplexExceptionReporter
import za.ixvito.queue.RefreshIntentServiceMaker
import za.zalneren.FileHandler
import za.ui.ColoredStatusCard
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.PostUnitSelectionBackHandler
import za.ui.card.AccordionCardView
import za.ui.card.BannerCardView
import za.ui.dialog.DialogBuilder
import za.ui.fragment.BaseFragment
import za.calnovan.HexToByteArray
import za.calnovan.NetworkUtils

class BinaryChoiceFragment: BaseFragment() {
    /**
     * Stays null until onViewCreated runs, so before then back presses are reported as not handled
     * and onPause does nothing.
     */
    private var delegate: BinaryChoice? = null
    override val layoutResource = R.layout.fragment_binary_choice
    override val handlesBackPress: Boolean
        get() = delegate?.handlesBackPress.orFalse()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val persistence = RennezoAgentApp.persistence
        // The typed getSerializable overload is only available from API 33 on
        val creationContext: FragmentCreationContext? = if (buildVersionIsAtLeast(33)) {
            arguments?.getSerializable("KEY_CREATION_CONTEXT", FragmentCreationContext::class.java)
        } else {
            // The safe cast gives null when the stored value is missing or of another type.
            arguments?.getSerializable("KEY_CREATION_CONTEXT") as? FragmentCreationContext
        }
        // Shadows the nullable property so the delegate always gets a Bundle. The creation context
        // was already read above, so with no arguments it stays null.
        val arguments = arguments ?: Bundle()

        delegate = BinaryChoice(
            arguments,
            view.findViewById<View>(R.id.banner) as BannerCardView,
            view.findViewById(R.id.waiting_for_payment_container),
            creationContext,
            DialogBuilder(RennezoAgentApp.eventProcessor),
            view.findViewById(R.id.end_button),
            formCollectionContext,
            PostUnitSelectionBackHandler.Impl(
                creationContext,
                formCollectionContext,
                navigator,
            ),
            isRightToLeft,
            navigator,
            view.findViewById(R.id.waiting_for_payment_body),
            view.findViewById(R.id.waiting_for_payment_info),
            PhotoImageLoader(FileHandler(), persistence, this.coil),
            RegistrationProcessor.Impl(
                requireActivity(),
                AsyncActivationActor(persistence, HexToByteArray()),
                AsyncFormActor(persistence, PaygClockHourMoneyConsumer()),
                ComplexExceptionReporter(),
                requireContext(),
                formCollectionContext,
                FragmentMaker(),
                persistence.mapper.gson,
                navigator,
                NetworkUtils(),
                persistence,
                RefreshIntentServiceMaker(
                    requireContext().applicationContext,
                    RennezoAgentApp.elapsedTimeMaker,
                    persistence,
                ),
                RennezoAgentApp.requestMaker,
                this.timeReader,
            ),
            view.findViewById(R.id.skip_button),
            view.findViewById(R.id.start_button),
            view.findViewById(R.id.status_card),
            view.findViewById(R.id.status_card_payment_received),
            view.findViewById(R.id.title_text_view),
            toolbarBuilder,
        )
    }

    override fun onPause() {
        // The delegate pauses first, clearing its disposables and hiding the keyboard, before the
        // base fragment handles its own pause.
        delegate?.onPause()
        super.onPause()
    }
}
