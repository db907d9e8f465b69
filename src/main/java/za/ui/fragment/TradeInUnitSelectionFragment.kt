package za.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privorix.agent.R
import za.RennezoAgentApp
import za.brilera.FormDriver
import za.cyvevan.registration.fields.FormType
import za.cyvevan.registration.fields.TradeInUnitSelectionField
import za.miratra.getCreationContext
import za.ui.FragmentMaker
import za.ui.fragment.input.showNextFormScreen
import za.ui.fragment.sync.ToolbarTitleMaker
import za.ui.recycler.TradeInUnitSelectionListAdapter

/**
 * The unit a client trades in, chosen among the eligible units of the client's accounts; the form
 * then goes on.
 */
class TradeInUnitSelectionFragment : BaseFragment(), ToolbarTitleMaker {

    override val layoutResource: Int = R.layout.fragment_trade_in_unit_selection

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val arguments = arguments ?: Bundle()
        val creationContext = arguments.getCreationContext()
        val persistence = RennezoAgentApp.persistence
        val gson = RennezoAgentApp.gson
        val formDriver = FormDriver.Impl(requireContext(), FragmentMaker(), navigator, persistence)
        toolbarBuilder.clearMenu().withBackButton().title(getTitle(creationContext, formCollectionContext))
        val units = persistence.getUnit(accountNumber = arguments.getStringArray("KEY_ACCOUNT_NUMBER_LIST").orEmpty().toList())
        view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = TradeInUnitSelectionListAdapter(isRightToLeft, units.toMutableList(), { unit ->
                val field = formCollectionContext.nextField(true, FormType.TRADE_IN_UNIT_SELECTION) as? TradeInUnitSelectionField
                formDriver.showNextFormScreen(creationContext, formCollectionContext, field?.withUpdatedInfo(unit, gson), null)
            }) { layout, parent, attach -> layoutInflater.inflate(layout, parent, attach) }
        }
    }
}
