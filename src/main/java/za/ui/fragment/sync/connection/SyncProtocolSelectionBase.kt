package za.ui.fragment.sync.connection

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.privorix.agent.R

import za.cyvevan.FormCollectionContext
import za.cyvevan.SyncProtocol
import za.miratra.getParcelableArrayListCompat
import za.miratra.getProductName
import za.dalvetec.cable.UnitIdentificationResult
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.Navigator
import za.ui.ToolbarBuilder
import za.ui.card.GenericActionCardView
import za.ui.fragment.sync.ToolbarTitleMaker
import za.zalneren.Persistence

/**
 * The choice of how to identify a unit: scan its barcode, type its number, read it over the cable
 * or pick it from the agent's stock. Each card shows when the unit's protocols allow it; the screen
 * it opens gets this screen's arguments.
 */
interface SyncProtocolSelectionBase : ToolbarTitleMaker {
    val creationContext: FragmentCreationContext?
    val entryCard: GenericActionCardView
    val fragmentArguments: Bundle
    val fragmentMaker: FragmentMaker
    val navigator: Navigator?

    fun renderUi()
    fun setToolbar(creationContext: FragmentCreationContext?, persistence: Persistence)
    fun setCardVisibility()
    fun setNonEntryCardListener()
    fun setEntryCardListener()

    class Impl(
        override val creationContext: FragmentCreationContext?,
        override val entryCard: GenericActionCardView,
        private val scanCard: GenericActionCardView,
        private val cableCard: GenericActionCardView,
        private val stockCard: GenericActionCardView,
        override val fragmentArguments: Bundle,
        override val fragmentMaker: FragmentMaker,
        private val formCollectionContext: FormCollectionContext?,
        override val navigator: Navigator?,
        private val persistence: Persistence,
        private val subtitleText: TextView,
        private val titleText: TextView,
        private val toolbarBuilder: ToolbarBuilder?,
    ) : SyncProtocolSelectionBase {

        private val protocols: List<SyncProtocol>
            get() = fragmentArguments.getStringArray("KEY_SYNC_PROTOCOL_LIST").orEmpty().map { SyncProtocol.parse(it) }

        override fun renderUi() {
            titleText.setText(R.string.identify_unit_using)
            fragmentArguments.getProductName()?.let {
                subtitleText.text = it
                subtitleText.visibility = View.VISIBLE
            }
            setToolbar(creationContext, persistence)
            setCardVisibility()
            setNonEntryCardListener()
            setEntryCardListener()
        }

        override fun setToolbar(creationContext: FragmentCreationContext?, persistence: Persistence) {
            toolbarBuilder?.clearMenu()?.withBackButton()?.title(getTitle(creationContext, formCollectionContext))
        }

        override fun setCardVisibility() {
            val keycode = SyncProtocol.KEYCODE in protocols
            scanCard.visibility = if (keycode) View.VISIBLE else View.GONE
            entryCard.visibility = if (keycode) View.VISIBLE else View.GONE
            cableCard.visibility = if (protocols.any { it.isCable }) View.VISIBLE else View.GONE
            stockCard.visibility = if (keycode && fragmentArguments.getBoolean("KEY_INCLUDE_STOCK")) View.VISIBLE else View.GONE
        }

        override fun setNonEntryCardListener() {
            scanCard.setOnClickListener { navigator?.showScreen(fragmentMaker.scan(fragmentArguments)) }
            cableCard.setOnClickListener {
                navigator?.showScreen(
                    fragmentMaker.cableScreen(
                        args = fragmentArguments,
                        context = creationContext,
                        autoConnect = fragmentArguments.getBoolean("KEY_AUTO_CONNECT", true),
                        unitInfoList = fragmentArguments.getParcelableArrayListCompat<UnitIdentificationResult>("KEY_UNIT_IDENTITY_LIST") ?: arrayListOf(),
                    )
                )
            }
            stockCard.setOnClickListener { navigator?.showScreen(fragmentMaker.pickUnitFromStock(fragmentArguments)) }
        }

        override fun setEntryCardListener() = entryCard.setOnClickListener {
            navigator?.showScreen(
                fragmentMaker.unitNumberEntry(fragmentArguments, creationContext?.isRegistration == true || creationContext?.isProspect == true)
            )
        }
    }
}
