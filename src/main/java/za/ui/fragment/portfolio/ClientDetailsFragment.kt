/*
 * Hosts the client detail screen. onViewCreated builds a ClientDetails delegate from the
 * fragment's views and app-wide services, then calls its setupUi. For the account and prospect
 * lists the delegate gets factories instead of ready adapters, so it builds each adapter from
 * whatever list it passes in. onResume forwards to the delegate after the base class, and onPause
 * clears the delegate before the base class runs.
 */
package za.ui.fragment.portfolio

import android.net.Uri
import android.os.Bundle
import android.view.View

import com.privorix.agent.R

import za.RennezoAgentApp
import za.PhotoImageLoader
import za.welrerex.AsyncFormActor
import za.sollelor.PaygClockHourMoneyConsumer
import za.brilera.AttributePersist
import za.renlenix.ComplexExceptionReporter
import za.zalneren.FileHandler
import za.ui.FragmentMaker
import za.ui.dialog.DialogBuilder
import za.ui.fragment.BaseFragment
import za.ui.recycler.ClientAccountListAdapter
import za.ui.recycler.ClientProspectListAdapter

class ClientDetailsFragment : BaseFragment() {

    //region Properties

    private var delegate: ClientDetails? = null
    override val layoutResource = R.layout.fragment_client

    //endregion

    //region BaseFragment

    //endregion

    //region Android Lifecycle

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(
            view,
            savedInstanceState
        )

        val activity = requireActivity()
        val context = requireContext()
        val fragmentMaker = FragmentMaker()
        val persistence = RennezoAgentApp.persistence
        val requestMaker = RennezoAgentApp.requestMaker
        // One image loader serves both list adapters and the delegate, so all of them load photos
        // through the same persistence and file handler.
        val photoImageLoader = PhotoImageLoader(
            fileHandler = FileHandler(),
            persistence = persistence,
            coil = coil
        )

        // A click on an account row opens account details by qid and registration uuid, and a
        // click on a prospect row opens prospect details by qid and uuid. Both read navigator at
        // click time, so a null navigator makes the click do nothing. A missing arguments bundle
        // becomes an empty Bundle, so the delegate never receives null. assembleUri wraps
        // Uri.fromParts with no fragment: scheme "tel" and part "123" give "tel:123". setupUi runs
        // as soon as the delegate is built, while the views just looked up are attached.
        delegate =
            ClientDetails(
                accountAdapterMaker = { accounts ->
                    ClientAccountListAdapter(
                        context = context,
                        currentTimeProvider = RennezoAgentApp.currentTimeProvider,
                        list = accounts,
                        imageLoader = photoImageLoader,
                        onClick = { account ->
                            this.navigator?.showScreen(
                                fragmentMaker.accountDetails(
                                    qid = account.accountQid,
                                    uuid = account.registrationUuid
                                )
                            )
                        }
                    )
                },
                activity = activity,
                endButton = view.findViewById(R.id.end_button),
                startButton = view.findViewById(R.id.start_button),
                arguments = arguments ?: Bundle(),
                asyncFormActor = AsyncFormActor(
                    persistence = persistence,
                    paygClockHourMoneyConsumer = PaygClockHourMoneyConsumer()
                ),
                attributePersist = AttributePersist(activity, requestMaker, persistence),
                complexExceptionReporter = ComplexExceptionReporter(),
                context = requireContext(),
                currentTimeProvider = RennezoAgentApp.currentTimeProvider,
                errorLayout = view.findViewById(R.id.client_details_holder),
                detailsScroll = view.findViewById(R.id.details_scroll),
                dialogBuilder = DialogBuilder(RennezoAgentApp.eventProcessor),
                formCollectionContext = formCollectionContext,
                fragmentMaker = fragmentMaker,
                imageLoader = photoImageLoader,
                infoCard = view.findViewById(R.id.information_card),
                isRightToLeft = isRightToLeft,
                navigator = navigator,
                noProspectsText = view.findViewById(R.id.no_prospects_text_view),
                persistence = persistence,
                profileCardView = view.findViewById(R.id.profile_card),
                prospectAdapterMaker = { prospects ->
                    ClientProspectListAdapter(
                        context = context,
                        list = prospects,
                        imageLoader = photoImageLoader,
                        onClick = { prospect ->
                            this.navigator?.showScreen(
                                fragmentMaker.prospectDetails(
                                    prospectQid = prospect.qid,
                                    prospectUuid = prospect.uuid
                                )
                            )
                        }
                    )
                },
                prospectRecycler = view.findViewById(R.id.recycler),
                requestMaker = requestMaker,
                tabLayout = view.findViewById(R.id.tabs),
                toolbarBuilder = this.toolbarBuilder,
                assembleUri = { scheme, ssp -> Uri.fromParts(scheme, ssp, null) },
                networkMonitor = RennezoAgentApp.networkMonitor
            ).apply { setupUi() }
    }

    override fun onResume() {
        super.onResume()
        delegate?.onResume()
    }

    override fun onPause() {
        // The delegate is cleared before super.onPause, the reverse of the order onResume uses.
        delegate?.clear()

        super.onPause()
    }

    //endregion
}
