/*
 * Hosts the portfolio layout. It looks up the three card views and passes them, with the main
 * activity's navigator and the fragment's arguments, into a Portfolio delegate, then applies that
 * delegate's toolbar setup. It requires the host activity to be MainActivity and the base
 * fragment's toolbarBuilder to be present.
 */
package za.ui.fragment.portfolio

import android.os.Bundle
import android.view.View
import com.privorix.agent.R
import za.ui.FragmentMaker
import za.ui.MainActivity
import za.ui.card.GenericActionCardView
import za.ui.fragment.BaseFragment

class PortfolioFragment : BaseFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Throws NullPointerException if the base fragment has not supplied a toolbar builder by
        // the time the view is created.
        val toolbarBuilder = toolbarBuilder!!
        // The cast throws ClassCastException when the fragment is attached to any other activity.
        val mainActivity = activity as MainActivity
        val navigator = mainActivity.navigator
        // These casts require each card id in the layout to be a GenericActionCardView.
        val accounts = view.findViewById<View>(R.id.list_registered_accounts) as GenericActionCardView
        val prospects = view.findViewById<View>(R.id.list_prospective_accounts) as GenericActionCardView
        val clients = view.findViewById<View>(R.id.list_clients) as GenericActionCardView

        delegate = Portfolio(
            toolbarBuilder = toolbarBuilder,
            navigator = navigator,
            arguments = arguments,
            accountCard = accounts,
            prospectCard = prospects,
            clientCard = clients,
            fragmentMaker = FragmentMaker()
        )

        // Runs after the card listeners are set in Portfolio's init, and the returned builder is
        // not used here.
        delegate?.setupUi()
    }

    /**
     * A new Portfolio replaces this reference each time the view is recreated.
     */
    private var delegate: Portfolio? = null

    override val layoutResource = R.layout.fragment_portfolio
}
