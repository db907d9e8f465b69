/*
 * Runs a screen where the user types into a search field, triggers a search with a button and
 * picks from result and recent lists. The fragment only wires things up: once the view exists it
 * builds a UserSelection delegate from the layout's views and shared app services, and it lets
 * that delegate build its own UI. After that, resume, pause and back-press handling are passed
 * straight to the delegate.
 */
package za.ui.fragment.stock

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.privorix.agent.R

import extensions.orFalse

import za.RennezoAgentApp
import za.renlenix.ComplexExceptionReporter
import za.ixvito.queue.RefreshIntentServiceMaker
import za.ui.FragmentMaker
import za.ui.fragment.BaseFragment
import za.ui.recycler.StockRecipientAdapter

class UserSelectionFragment : BaseFragment() {
    /**
     * Stays null until onViewCreated runs, so the lifecycle and back-press forwards below use safe
     * calls and do nothing before then.
     */
    private var delegate: UserSelection? = null

    /**
     * This layout must contain every id looked up in onViewCreated, because each lookup is cast or
     * passed on without a null check.
     */
    override val layoutResource: Int = R.layout.fragment_user_search

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // setupUi runs inside apply, before the result is stored in delegate. The list layout
        // manager and the adapter are passed as factories, so the delegate creates them with the
        // user list and click handler it chooses. The adapter factory also passes the fragment's
        // isRightToLeft flag. Two separate ComplexExceptionReporter instances are created here.
        delegate =
            UserSelection(
                activity = requireActivity(),
                arguments = arguments ?: Bundle(),
                completionObservable = completionObservable,
                exceptionReporter = ComplexExceptionReporter(),
                editText = view.findViewById<View>(R.id.search_input) as EditText,
                complexExceptionReporter = ComplexExceptionReporter(),
                formCollectionContext = formCollectionContext,
                fragmentMaker = FragmentMaker(),
                isRightToLeft = isRightToLeft,
                keyboardDismisser = { hideKeyboard() },
                layoutManagerMaker = { LinearLayoutManager(requireContext()) },
                navigator = navigator,
                persistence = RennezoAgentApp.persistence,
                recentResult = view.findViewById<RecyclerView>(R.id.recent_result),
                recentTitle = view.findViewById<TextView>(R.id.recent_title_text_view),
                recyclerAdapterMaker = { users, click ->
                    StockRecipientAdapter(
                        list = users,
                        isRightToLeft = isRightToLeft,
                        onSelection = click,
                    )
                },
                refreshIntentServiceMaker =
                    RefreshIntentServiceMaker(
                        context = requireContext().applicationContext,
                        elapsedTimeMaker = RennezoAgentApp.elapsedTimeMaker,
                        persistence = RennezoAgentApp.persistence,
                    ),
                searchButton = view.findViewById<Button>(R.id.agent_search),
                searchResult = view.findViewById<RecyclerView>(R.id.search_result),
                titleText = view.findViewById<TextView>(R.id.title_text_view),
                toolbarBuilder = toolbarBuilder,
                userSelectionContainer = view.findViewById<ViewGroup>(R.id.user_selection_container),
            ).apply { setupUi() }
    }

    override fun onResume() {
        super.onResume()
        delegate?.onResume()
    }

    override fun onPause() {
        // The delegate pauses before the base fragment, the reverse of the order used in onResume.
        delegate?.onPause()
        super.onPause()
    }

    /**
     * Reports false while no delegate exists, because orFalse turns the null from the safe call
     * into false.
     */
    override val handlesBackPress: Boolean
        get() = delegate?.handlesBackPress().orFalse()
}
