/*
 * Wires the three portfolio cards to navigation when the object is constructed, and separately
 * supplies the portfolio toolbar through setupUi. The account and client cards always open their
 * lists. The prospect card opens its list only when the arguments grant the permission, and
 * otherwise it is hidden.
 */
package za.ui.fragment.portfolio

import android.os.Bundle
import android.view.View
import com.privorix.agent.R
import za.ui.FragmentMaker
import za.ui.Navigator
import za.ui.ToolbarBuilder
import za.ui.card.GenericActionCardView

class Portfolio(
    private val toolbarBuilder: ToolbarBuilder,
    navigator: Navigator,
    arguments: Bundle?,
    accountCard: GenericActionCardView,
    prospectCard: GenericActionCardView,
    clientCard: GenericActionCardView,
    fragmentMaker: FragmentMaker
) {
    init {
        accountCard.setOnClickListener { navigator.showScreen(fragmentMaker.accountListByStatus()) }

        // The result is null when arguments is null, and getBoolean gives false for a missing key.
        // Both cases fail the check below.
        val canReadProspects = arguments?.getBoolean("KEY_CAN_READ_PROSPECT")
        val haveProspectAccountPermission = canReadProspects == true
        if (haveProspectAccountPermission) {
            prospectCard.setOnClickListener { navigator.showScreen(fragmentMaker.prospectList()) }
        } else {
            // GONE removes the card from the layout rather than just hiding it, so it takes no
            // space.
            prospectCard.visibility = View.GONE
        }

        clientCard.setOnClickListener { navigator.showScreen(fragmentMaker.clientList()) }
    }

    /**
     * The existing menu is cleared before the back button and title are added. The configured
     * builder is returned.
     */
    fun setupUi(): ToolbarBuilder = toolbarBuilder.clearMenu().withBackButton().title(R.string.my_portfolio)
}
