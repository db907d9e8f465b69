package za.ui.fragment.sync.application

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.privorix.agent.R

import za.PhotoImageLoader
import za.RennezoAgentApp
import za.cyvevan.activation.Activation
import za.dalvetec.cable.UnitIdentificationResult
import za.miratra.getCreationContext
import za.miratra.getParcelableArrayListCompat
import za.ui.FragmentMaker
import za.ui.card.UnitDisplayCardView
import za.ui.fragment.BaseFragment
import za.ui.fragment.sync.UnitSync
import za.zalneren.FileHandler

/**
 * Shows the keycode of the n-th of m activations, to be typed on the unit's keypad; next goes on
 * to the following activation, after the last one to the account, with home below it.
 */
class KeycodeApplicationFragment : BaseFragment() {

    override val layoutResource = R.layout.fragment_activation

    private var unitSync: UnitSync? = null

    override val handlesBackPress: Boolean
        get() = unitSync?.handlesBackPress == true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val arguments = arguments ?: Bundle()
        val creationContext = arguments.getCreationContext()
        val activations = arguments.getParcelableArrayListCompat<Activation>("KEY_ACTIVATION_LIST").orEmpty()
        val units = arguments.getParcelableArrayListCompat<UnitIdentificationResult>("KEY_UNIT_IDENTITY_LIST").orEmpty()
        val index = arguments.getInt("KEY_ACTIVATION_INDEX", 0).coerceAtLeast(0)
        val activation = activations.getOrNull(index)
        val fragmentMaker = FragmentMaker()

        unitSync = UnitSync.Impl(activations, index, view.findViewById(R.id.title_text), toolbarBuilder, units).apply {
            setToolbar(creationContext, RennezoAgentApp.persistence)
            setTitle(creationContext)
        }
        view.findViewById<TextView>(R.id.body_text).setText(R.string.enter_keycode_on_unit)

        val container = view.findViewById<LinearLayout>(R.id.card_container)
        val inflater = LayoutInflater.from(requireContext())
        (units.getOrNull(index)?.unit ?: activation?.embedded?.unit)?.let { unit ->
            val card = inflater.inflate(R.layout.card_product_inner, container, false) as UnitDisplayCardView
            card.init()
            card.setInfo(
                imageLoader = PhotoImageLoader(FileHandler(), RennezoAgentApp.persistence, coil),
                unitImageFileName = unit.imageUrl,
                metered = unit.embedded?.productVariant?.isNonMetered != true,
                productName = unit.getProductName(requireContext()),
                unitNumber = unit.defaultAccountNumber,
                unitSerial = unit.serialNumber,
            )
            container.addView(card)
        }
        val keycodeRow = inflater.inflate(R.layout.row_key_value, container, false)
        keycodeRow.findViewById<TextView>(R.id.key_text_view).setText(R.string.card_payment_keycode)
        keycodeRow.findViewById<TextView>(R.id.value_text_view).apply {
            text = activation?.keycode ?: activation?.activationDataToUnit?.keycodeData?.keycode
            textDirection = View.TEXT_DIRECTION_LTR
        }
        container.addView(keycodeRow)

        view.findViewById<Button>(R.id.next_button).setOnClickListener {
            if (index + 1 < activations.size) {
                navigator.showScreen(
                    fragmentMaker.activationApplication(ArrayList(activations), index + 1, context = creationContext, unitInfoList = ArrayList(units))
                )
            } else {
                val account = units.lastOrNull()?.account ?: activation?.embedded?.account
                navigator.showScreens(true, fragmentMaker.home(), fragmentMaker.accountDetails(account?.qid, account?.registrationUuid))
            }
        }
    }
}
