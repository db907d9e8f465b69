/*
 * Builds one account's details screen by passing its views, the account keys from the fragment
 * arguments and app-wide services into a single AccountDetails delegate, created in onViewCreated.
 * After that the fragment only forwards onResume and onPause to the delegate, so the screen's
 * behaviour lives there. The delegate is null until a view has been created, and the null-safe
 * forwards skip lifecycle calls made before then.
 */
package za.ui.fragment.portfolio

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.content.res.AppCompatResources

import com.privorix.agent.R

import za.RennezoAgentApp
import za.brilera.AttributePersist
import za.renlenix.ComplexExceptionReporter
import za.miratra.getUnitIdentification
import za.zalneren.FileHandler
import za.ui.FragmentMaker
import za.ui.MainActivity
import za.ui.card.AccordionCardView
import za.ui.dialog.DialogBuilder
import za.ui.fragment.BaseFragment
import za.ui.recycler.AccountNotesAdapter
import za.ixvito.queue.RefreshIntentServiceMaker
import za.PhotoImageLoader
import za.StaticWrapper

class AccountDetailsFragment : BaseFragment() {

    override val layoutResource = R.layout.fragment_account_details

    /**
     * Replaced with a new instance each time the view is recreated, so a delegate never outlives
     * the view whose widgets it was given.
     */
    private var delegate: AccountDetails? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context: Context = requireContext()
        val persistence = RennezoAgentApp.persistence

        val accountInformation: AccordionCardView = view.findViewById(R.id.account_information)
        // Both account keys are nullable: they are null when the fragment has no arguments or the
        // key was never put in the bundle.
        val accountQuid: String? = arguments?.getString("KEY_ACCOUNT_QID")
        val accountUuid: String? = arguments?.getString("KEY_ACCOUNT_UUID")
        // The fragment must be attached here, because casting a null activity throws. The
        // primaryNavigator argument below also requires the host to be a MainActivity, or it
        // throws ClassCastException.
        val microfinanceActivity: Activity =
            activity as Activity

        // Passes arguments again as args, falling back to an empty Bundle so the delegate always
        // receives a non-null bundle.
        delegate = AccountDetails(
            accountInformationCard = accountInformation,
            accountQid = accountQuid,
            accountUuid = accountUuid,
            microfinanceActivity = microfinanceActivity,
            accountDetailsHolder = view.findViewById(R.id.account_details_holder),
            addNoteButton = view.findViewById(R.id.button_add_note),
            args = arguments ?: Bundle(),
            attributePersist = AttributePersist(
                context = context,
                requestMaker = RennezoAgentApp.requestMaker,
                persistence = persistence,
            ),
            bottomButtonHolder = view.findViewById(R.id.bottom_button),
            buildCallIntent = { quantifier: String? ->
                Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", quantifier ?: "", null))
            },
            clientInformationCard = view.findViewById(R.id.client_information),
            completionObservable = completionObservable,
            complexExceptionReporter = ComplexExceptionReporter(),
            context = context,
            detailsScroll = view.findViewById(R.id.details_scroll),
            detailsSyncBanner = view.findViewById(R.id.details_sync_banner),
            detailsSyncHolder = view.findViewById(R.id.details_layout),
            dialogBuilder = DialogBuilder(RennezoAgentApp.eventProcessor),
            drawableMachine = { drawableResourceId: Int ->
                AppCompatResources.getDrawable(context, drawableResourceId)
            },
            eventProcessor = RennezoAgentApp.eventProcessor,
            formCollectionContext = formCollectionContext,
            fragmentMaker = FragmentMaker(),
            gson = RennezoAgentApp.gson,
            imageLoader = PhotoImageLoader(
                fileHandler = FileHandler(),
                persistence = persistence,
                coil = coil,
            ),
            isRightToLeft = isRightToLeft,
            keycodeCardView = view.findViewById(R.id.recent_keycode),
            locationReader = locationReader,
            productsCard = view.findViewById(R.id.products),
            primaryNavigator = (activity as MainActivity).navigator,
            networkMonitor = RennezoAgentApp.networkMonitor,
            nonKeycodeCardView = view.findViewById(R.id.recent_non_keycode),
            textForBannerView = view.
                findViewById(R.id.center_text),
            notesAdapter = { function ->
                AccountNotesAdapter(
                    isRightToLeft = isRightToLeft,
                    list = emptyList(),
                    onRowClick = function,
                    viewMaker = { resource: Int, parent: ViewGroup, use: Boolean ->
                        LayoutInflater.from(context).inflate(resource, parent, use)
                    }
                )
            },
            notesRecyclerView = view.findViewById(R.id.notes_recycler),
            notesSyncBanner = view.findViewById(R.id.notes_sync_banner),
            notesSyncHolder = view.findViewById(R.id.notes_layout),
            currentTimeProvider = RennezoAgentApp.currentTimeProvider,
            offlineActivityCard = view.findViewById(R.id.offline_activity),
            offlineConfirmationButton = view.findViewById(R.id.end_button),
            persistence = persistence,
            profileCard = view.findViewById(R.id.profile_card),
            refreshRequest = RefreshIntentServiceMaker(
                context = context.applicationContext,
                elapsedTimeMaker = RennezoAgentApp.elapsedTimeMaker,
                persistence = persistence,
            ),
            startOfflineButton = view.findViewById(R.id.start_button),
            requestMaker = RennezoAgentApp.requestMaker,
            buildSmsIntent = { phoneNumber: String? ->
                Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", phoneNumber ?: "", null))
            },
            stringWrapper = StaticWrapper(),
            statusCard = view.findViewById(R.id.status_card),
            tabLayout = view.findViewById(R.id.tabs),
            timeReader = timeReader,
            toolbarBuilder = toolbarBuilder,
            unitFor = arguments?.getUnitIdentification(),
            upgradeCard = view.findViewById(R.id.upgrade_card),
            upgradeCardIcon = view.findViewById(R.id.upgrade_card_icon),
            upgradeCardText = view.findViewById(R.id.upgrade_card_text),
        )
    }

    override fun onResume() {
        // The fragment resumes first, and only then is the delegate told.
        super.onResume()
        delegate?.onResume()
    }

    override fun onPause() {
        // The delegate pauses before the fragment does, which is the reverse of the order used in
        // onResume.
        delegate?.onPause()
        super.onPause()
    }
}
