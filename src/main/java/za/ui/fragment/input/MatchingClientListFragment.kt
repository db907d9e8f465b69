/*
 * Builds the matching-client screen: after the view exists it reads the creation context from the
 * arguments and constructs a MatchingClientList with an adapter factory, a FormDriver, a
 * SearchNMatcher and the screen's views. The client list, phone region and searchable fields are
 * read inside the factory, which the delegate calls during its own construction. The delegate's
 * requests are released in onPause.
 */
package za.ui.fragment.input

import android.os.Bundle
import android.view.View
import com.privorix.agent.R
import util.buildVersionIsAtLeast
import za.RennezoAgentApp
import za.brilera.FormDriver
import za.brilera.SearchNMatcher
import za.renlenix.ComplexExceptionReporter
import za.cyvevan.Client
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.fragment.BaseFragment
import za.ui.recycler.MatchingClientAdapter

class MatchingClientListFragment : BaseFragment() {

    /**
     * Set in onViewCreated; while it is null, onPause forwards nothing.
     */
    private var delegate: MatchingClientList? = null

    override val layoutResource: Int
        get() = R.layout.fragment_matching_clients

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This one creation context is passed to both the delegate and the matcher.
        val context =
            arguments?.run {
                if (buildVersionIsAtLeast(33)) {
                    getSerializable("KEY_CREATION_CONTEXT", FragmentCreationContext::class.java)
                } else {
                    @Suppress("DEPRECATION") // version-checked
                    getSerializable("KEY_CREATION_CONTEXT") as? FragmentCreationContext
                }
            }
        // One persistence instance is shared by the adapter's phone region, the FormDriver and the
        // matcher.
        val persistence = RennezoAgentApp.persistence
        // The factory runs only when the recycler view is found, so the non-null assertions inside
        // it on the client list, session phone region and searchable fields can only throw while
        // the list is being built.
        delegate =
            MatchingClientList(
                adapterMaker = { onClientSelection ->
                    MatchingClientAdapter(
                        clientList =
                            arguments?.run {
                                // On API 33 and up, a missing list reaches the !! and throws; on
                                // older versions, the as cast to a non-null ArrayList already
                                // throws on null.
                                if (buildVersionIsAtLeast(33)) {
                                    getParcelableArrayList("KEY_CLIENT_LIST", Client::class.java)
                                } else {
                                    @Suppress("DEPRECATION") // version-checked
                                    getParcelableArrayList<Client>("KEY_CLIENT_LIST") as ArrayList<Client>
                                }
                            }!!,
                        hubCountryCode = persistence.session?.defaultPhoneRegion!!,
                        searchableFields = formCollectionContext?.userEntrySearchAndMatchFieldList!!,
                        onSelected = onClientSelection,
                        isRightToLeft = isRightToLeft,
                        viewMaker = { res, parent, attach, inflater ->
                            inflater.inflate(res, parent, attach)
                        }
                    )
                },
                activity = requireActivity(),
                complexExceptionReporter = ComplexExceptionReporter(),
                creationContext = context,
                formCollectionContext = formCollectionContext,
                formDriver =
                    FormDriver.Impl(
                        context = requireContext(),
                        fragmentMaker = FragmentMaker(),
                        navigator = navigator,
                        persistence = persistence
                    ),
                hideKeyboard = { hideKeyboard() },
                matcher =
                    SearchNMatcher.Impl(
                        requestMaker = RennezoAgentApp.requestMaker,
                        context = requireContext(),
                        creationContext = context,
                        formCollectionContext = formCollectionContext,
                        persistence = persistence
                    ),
                navigator = navigator,
                newClientButton = view.findViewById(R.id.new_client_button),
                itemRecycler = view.findViewById(R.id.item_recycler),
                toolbarBuilder = toolbarBuilder
            )
    }

    /**
     * Here the delegate clears its requests before the base class pauses, the reverse of the order
     * in LocationSelectionFragment.
     */
    override fun onPause() {
        delegate?.onPause()
        super.onPause()
    }
}
