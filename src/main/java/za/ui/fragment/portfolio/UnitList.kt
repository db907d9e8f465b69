package za.ui.fragment.portfolio

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privorix.agent.R
import za.RequestMaker
import za.brilera.FormDriver
import za.cyvevan.FormCollectionContext
import za.renlenix.ComplexExceptionReporter
import za.ui.DisposableHolder
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.Navigator
import za.ui.PostUnitSelectionBackHandler
import za.ui.ToolbarBuilder
import za.ui.fragment.sync.ToolbarTitleMaker
import za.zalneren.Persistence

/**
 * The units of a registration with several products: once every product has its unit, the form
 * goes on.
 */
class UnitList(
    private val formCollectionContext: FormCollectionContext?,
    private val fragmentManager: Activity,
    private val creationContext: FragmentCreationContext?,
    private val context: Context,
    private val persistence: Persistence,
    private val navigator: Navigator?,
    private val fragmentMaker: FragmentMaker,
    private val requestMaker: RequestMaker,
    private val instructionsLabel: TextView?,
    private val toolbarBuilder: ToolbarBuilder?,
    private val flexibleList: RecyclerView?,
    private val flexibleAdapter: UnitSelectionAdapter,
    private val nextButton: Button?,
    private val exceptionReporter: ComplexExceptionReporter,
    private val backHandler: PostUnitSelectionBackHandler,
) : DisposableHolder by DisposableHolder.Impl(), ToolbarTitleMaker {

    val handlesBackPress: Boolean
        get() = backHandler.handlesBackPress

    fun onResume() {
        toolbarBuilder?.clearMenu()?.withBackButton()?.title(getTitle(creationContext, formCollectionContext))
        instructionsLabel?.setText(R.string.products)
        flexibleList?.layoutManager = LinearLayoutManager(context)
        flexibleList?.adapter = flexibleAdapter
        val done = formCollectionContext?.isUnitSelectionListFulfilled == true
        nextButton?.visibility = if (done) View.VISIBLE else View.GONE
        nextButton?.setText(R.string.next)
        nextButton?.setOnClickListener {
            formCollectionContext?.doneEnteringUnits = true
            formCollectionContext?.cleanUnitSelectionAttributes()
            FormDriver.Impl(context, fragmentMaker, navigator, persistence).showNextRegistrationScreen(formCollectionContext)
        }
    }
}
