package za.ui.fragment.replacement

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.privorix.agent.R

import za.PhotoImageLoader
import za.RennezoAgentApp
import za.cyvevan.SyncProtocol
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.card.UnitDisplayCardView
import za.ui.fragment.BaseFragment
import za.zalneren.FileHandler

/**
 * What the agent does with the unit being replaced; next asks for its condition, then the new unit.
 */
class ReplacementInstructionsFragment : BaseFragment() {

    override val layoutResource = R.layout.fragment_activation

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val arguments = arguments ?: Bundle()
        val persistence = RennezoAgentApp.persistence
        val productQid = arguments.getStringArray("KEY_PRODUCT_QID_LIST")?.firstOrNull()
        val unitQid = arguments.getString("KEY_UNIT_QID")!!
        toolbarBuilder.clearMenu().withBackButton().title(R.string.fragment_replace_title)
        view.findViewById<TextView>(R.id.title_text).text = arguments.getString("KEY_PRODUCT_NAME")
        view.findViewById<TextView>(R.id.body_text).setText(R.string.replacement_instructions)

        val container = view.findViewById<LinearLayout>(R.id.card_container)
        val card = LayoutInflater.from(requireContext()).inflate(R.layout.card_product_inner, container, false) as UnitDisplayCardView
        card.init()
        card.setInfo(
            imageLoader = PhotoImageLoader(FileHandler(), persistence, coil),
            unitImageFileName = arguments.getString("KEY_PRODUCT_IMAGE_URL"),
            metered = true,
            productName = arguments.getString("KEY_PRODUCT_NAME"),
            unitNumber = arguments.getString("KEY_ACCOUNT_NUMBER"),
        )
        container.addView(card)

        view.findViewById<Button>(R.id.next_button).setOnClickListener {
            navigator.showScreen(
                FragmentMaker().unitConditionOptionList(
                    accountNumber = arguments.getString("KEY_ACCOUNT_NUMBER"),
                    accountQid = arguments.getString("KEY_ACCOUNT_QID"),
                    accountUuid = arguments.getString("KEY_ACCOUNT_UUID"),
                    creationContext = FragmentCreationContext.REPLACEMENT,
                    includeStock = persistence.hasKeycodeUnitInStock(productQid, emptyList(), null),
                    productImageUrl = arguments.getString("KEY_PRODUCT_IMAGE_URL"),
                    productName = arguments.getString("KEY_PRODUCT_NAME"),
                    productQid = productQid,
                    supportedSyncProtocolList = arguments.getStringArray("KEY_SYNC_PROTOCOL_LIST")?.map { SyncProtocol.parse(it) },
                    unitQid = unitQid,
                )
            )
        }
    }
}
