package za.ui.fragment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.ChipGroup
import com.privorix.agent.R
import za.RequestMaker
import za.cyvevan.presentation.LockingProviderChoice
import za.renlenix.ComplexExceptionReporter
import za.ui.FragmentMaker
import za.ui.Navigator
import za.ui.dialog.ButtonParameters
import za.ui.dialog.DialogBuilder
import za.ui.recycler.ChoiceListAdapter
import za.zalneren.Persistence

/**
 * The locking provider a phone (by its IMEI) is set up with, among those the organisation offers
 * for metered phones; its setup follows.
 */
class MeteredMobileUnitInfo(
    private val pageNavigator: Activity,
    private val arguments: Bundle,
    private val applicationContext: Context,
    private val complexExceptionReporter: ComplexExceptionReporter,
    private val dialogBuilder: DialogBuilder,
    private val fragmentMaker: FragmentMaker,
    private val imei: String?,
    private val navigator: Navigator?,
    private val button: Button?,
    private val persistence: Persistence,
    private val recyclerView: RecyclerView?,
    private val adapterFactory: (List<Any?>, (Any?) -> Unit) -> ChoiceListAdapter,
    private val requestMaker: RequestMaker,
    private val labelView: TextView?,
    private val productSearchContainer: LinearLayout?,
    private val productsSearchDropDown: AutoCompleteTextView?,
    private val productSearchChipGroup: ChipGroup?,
    private val productSearchChipGroupScroll: HorizontalScrollView?,
    private val hideKeyboardAction: () -> Unit,
) : SimpleListDelegate {

    private var selection: LockingProviderChoice? = null

    fun setupUi() {
        hideKeyboardAction()
        productSearchContainer?.visibility = View.GONE
        labelView?.text = imei
        val choices = persistence.session?.organization?.lockingProviderChoices.orEmpty().filter { it.provider != null }
        recyclerView?.layoutManager = LinearLayoutManager(applicationContext)
        recyclerView?.adapter = adapterFactory(choices) { choice ->
            selection = choice as? LockingProviderChoice
            button?.isEnabled = selection != null
        }
        button?.apply {
            setText(R.string.next)
            isEnabled = false
            setOnClickListener {
                selection?.provider?.let { navigator?.showScreen(fragmentMaker.meteredMobileSetup(arguments, it)) }
            }
        }
        if (choices.isEmpty()) {
            dialogBuilder.show(
                pageNavigator, applicationContext.getString(R.string.no_eligible_locking_body), null,
                ButtonParameters(android.R.id.button1, applicationContext.getString(R.string.button_ok), { navigator?.backtrack() }),
                applicationContext.getString(R.string.no_eligible_locking)
            )
        }
    }
}
