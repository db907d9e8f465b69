/*
 * Hosts an account list and, once its view exists, hands the work to one of two delegates. If the
 * arguments hold KEY_PRODUCT_NAME it builds an AccountListByProduct; otherwise it builds an
 * AccountListByStatus. Before choosing, it prepares an adapter factory whose row clicks log a
 * touch event and open account details, a refresh service maker bound to the application context,
 * and a keyboard-hiding action. Resume, pause and back-press handling are forwarded to the
 * delegate.
 */
package za.ui.fragment.portfolio

import android.os.Bundle
import android.view.View
import com.privorix.agent.R
import extensions.orFalse
import za.RennezoAgentApp
import za.renlenix.ComplexExceptionReporter
import za.cyvevan.AccountElement
import za.ixvito.queue.RefreshIntentServiceMaker
import za.ui.FragmentMaker
import za.ui.fragment.BaseFragment
import za.ui.recycler.AccountsAdapter

class AccountListFragment : BaseFragment() {
    /**
     * Stays null until onViewCreated, so the lifecycle forwarding below does nothing before then.
     */
    private var delegate: AccountList? = null

    override val layoutResource = R.layout.fragment_filter_tabs

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (arguments ?: Bundle()).apply {
            requireContext().also { context ->
                RennezoAgentApp.eventProcessor.also { eventProcessor ->
                    RennezoAgentApp.persistence.also { persistence ->
                        ({
                            // Each call builds a new adapter with the time read at that moment as
                            // now. A row click logs registrationUuid when present, otherwise
                            // accountQid.
                            AccountsAdapter(
                                accountsListElements = arrayListOf(),
                                listener = { account: AccountElement ->
                                    eventProcessor.touchAccountListItem(account.registrationUuid ?: account.accountQid)
                                    navigator.showScreen(
                                        FragmentMaker().accountDetails(
                                            account.accountQid,
                                            account.registrationUuid
                                        )
                                    )
                                },
                                now = RennezoAgentApp.currentTimeProvider().toLong(),
                                isRightToLeft = isRightToLeft
                            )
                        }).also { adapterMaker ->
                            (context.applicationContext).let { applicationContext ->
                                RefreshIntentServiceMaker(
                                    context = applicationContext,
                                    elapsedTimeMaker = RennezoAgentApp.elapsedTimeMaker,
                                    persistence = persistence
                                )
                            }.also { maker ->
                                ({ hideKeyboard(); Unit }).also { hideKeyboardAction ->
                                    delegate = if (getString("KEY_PRODUCT_NAME") != null) {
                                        // Bundle.getLong returns 0 when a date key is absent, so a
                                        // missing start or end date arrives as 0.
                                        AccountListByProduct(
                                            activity = requireActivity(),
                                            adapterMaker = adapterMaker,
                                            arguments = this,
                                            observable = completionObservable,
                                            complexExceptionReporter = ComplexExceptionReporter(),
                                            context = context,
                                            hideKeyboard = hideKeyboardAction,
                                            navigator = navigator,
                                            persistence = persistence,
                                            startDate = getLong("KEY_START_DATE"),
                                            endDate = getLong("KEY_END_DATE"),
                                            productName = getString("KEY_PRODUCT_NAME"),
                                            recyclerView = view.findViewById(R.id.recycler_view),
                                            refreshIntentServiceMaker = maker,
                                            layout = view.findViewById(R.id.tabs),
                                            toolbarBuilder = toolbarBuilder
                                        )
                                    } else {
                                        // This branch receives the same Bundle, so its tab
                                        // selection is written into this fragment's arguments
                                        // whenever they existed.
                                        AccountListByStatus(
                                            activity = requireActivity(),
                                            adapterMaker = adapterMaker,
                                            arguments = this,
                                            observable = completionObservable,
                                            complexExceptionReporter = ComplexExceptionReporter(),
                                            context = context,
                                            currentTimeProvider = RennezoAgentApp.currentTimeProvider,
                                            eventProcessor = RennezoAgentApp.eventProcessor,
                                            hideKeyboard = hideKeyboardAction,
                                            navigator = navigator,
                                            persistence = persistence,
                                            recyclerView = view.findViewById(R.id.recycler_view),
                                            refreshIntentServiceMaker = maker,
                                            tabLayout = view.findViewById(R.id.tabs),
                                            toolbarBuilder = toolbarBuilder
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The delegate resumes after the fragment's own resume, and onPause below pauses it before
        // the fragment pauses.
        delegate?.onResume()
    }

    override fun onPause() {
        delegate?.onPause()
        super.onPause()
    }

    /**
     * Without a delegate, back press is reported as not handled.
     */
    override val handlesBackPress: Boolean
        get() = delegate?.handlesBackPress.orFalse()
}
