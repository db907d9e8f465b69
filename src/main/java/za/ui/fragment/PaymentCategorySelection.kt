package za.ui.fragment

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.privorix.agent.R

import za.cyvevan.registration.fields.Choice
import za.dalvetec.cable.UnitIdentificationResult
import za.ui.FragmentMaker
import za.ui.Navigator
import za.ui.recycler.ChoiceListAdapter
import za.zalneren.Persistence

/**
 * The category of a payment, from the organisation's list (kept as comma-separated names); the
 * payment goes on to its confirmation.
 */
class PaymentCategorySelection(
    private val amount: String,
    private val arguments: Bundle,
    private val applicationContext: Context,
    private val fragmentMaker: FragmentMaker,
    private val navigator: Navigator?,
    private val button: Button,
    private val persistence: Persistence,
    private val recyclerView: RecyclerView,
    private val adapterFactory: (List<Any?>, (Any?) -> Unit) -> ChoiceListAdapter,
    private val labelView: TextView,
    private val unitIdentities: ArrayList<UnitIdentificationResult>,
) : SimpleListDelegate {

    fun setUpUi() {
        labelView.setText(R.string.payment_category)
        val categories = persistence.session?.organization?.paymentCategories.orEmpty()
            .split(',').map { it.trim() }.filter { it.isNotEmpty() }.map { Choice(key = it, text = it) }
        var selected: String? = null
        recyclerView.layoutManager = LinearLayoutManager(applicationContext)
        recyclerView.adapter = adapterFactory(categories) {
            selected = (it as? Choice)?.key
            button.isEnabled = selected != null
        }
        button.setText(R.string.next)
        button.isEnabled = false
        button.setOnClickListener {
            navigator?.showScreen(
                fragmentMaker.paymentConfirmationFragment(
                    amount, selected, ArrayList<Parcelable>(unitIdentities), arguments.getString("KEY_PAYMENT_UUID")!!,
                )
            )
        }
    }
}
