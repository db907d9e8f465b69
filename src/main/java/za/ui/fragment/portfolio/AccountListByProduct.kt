/*
 * Shows the accounts linked to one product, optionally limited to a registration period, with the
 * tabs hidden and a back-button toolbar. The filter keeps every SpannableString message and each
 * AccountElement that has a unit whose productName equals productName ignoring case, and whose own
 * registrationDate millis lie in the half-open range from startDate to endDate. With 100 and 200,
 * the values 150 and 100 pass but 200 fails. An account with no registration date passes only when
 * either bound is -1.
 */
package za.ui.fragment.portfolio

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.SpannableString
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import io.reactivex.rxjava3.core.Observable
import za.renlenix.ComplexExceptionReporter
import za.cyvevan.AccountElement
import za.ixvito.jobs.HubActionJob
import za.ixvito.queue.RefreshIntentServiceMaker
import za.zalneren.Persistence
import za.ui.Navigator
import za.ui.ToolbarBuilder

class AccountListByProduct(
        activity: Activity,
        adapterMaker: () -> RecyclerView.Adapter<*>,
        private val arguments: Bundle,
        observable: Observable<Pair<HubActionJob, Throwable?>>?,
        complexExceptionReporter: ComplexExceptionReporter,
        context: Context,
        hideKeyboard: () -> Unit,
        navigator: Navigator?,
        persistence: Persistence,
        private val startDate: Long,
        private val endDate: Long,
        private val productName: String?,
        recyclerView: RecyclerView,
        refreshIntentServiceMaker: RefreshIntentServiceMaker,
        layout: TabLayout?,
        private val toolbarBuilder: ToolbarBuilder?
) : AccountList(
        activity,
        adapterMaker,
        observable,
        complexExceptionReporter,
        context,
        hideKeyboard,
        navigator,
        persistence,
        recyclerView,
        refreshIntentServiceMaker,
        layout,
        toolbarBuilder
) {
    init {
        // Hides the tabs; the base back-press handling makes them visible again when search
        // closes.
        layout?.visibility = View.GONE
        setRecycler()
    }

    override fun setToolbar() {
        // The arguments must carry a string under KEY_TITLE_TEXT, otherwise the !! throws.
        toolbarBuilder?.withBackButton()
                ?.title(arguments.getString("KEY_TITLE_TEXT")!!)
                ?.clearMenu()
    }

    // A date range of -1 on either end means no date restriction
    override fun getFilter(): ((Any) -> Boolean)? = { it is SpannableString || (it is AccountElement && it.unitList.map { it.productName }.any { i -> i.equals(productName, true) && (startDate == -1L || endDate == -1L || it.registrationDate?.value?.millis?.let { i -> i < endDate && i >= startDate } == true) }) }
}
