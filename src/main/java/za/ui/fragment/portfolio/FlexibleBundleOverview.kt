package za.ui.fragment.portfolio

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.privorix.agent.R
import io.reactivex.rxjava3.core.Observable
import java.math.BigDecimal
import za.Currency
import za.RequestMaker
import za.StaticWrapper
import za.brilera.FormDriver
import za.cyvevan.FormCollectionContext
import za.cyvevan.registration.FlexibleProduct
import za.cyvevan.registration.fields.FlexibleProductField
import za.ixvito.queue.RefreshIntentServiceMaker
import za.miratra.getCreationContext
import za.renlenix.ComplexExceptionReporter
import za.ui.DisposableHolder
import za.ui.FragmentMaker
import za.ui.Navigator
import za.ui.ToolbarBuilder
import za.ui.card.AccordionCardView
import za.ui.fragment.PaymentTermsRenderer
import za.ui.fragment.input.showNextFormScreen
import za.ui.fragment.sync.ToolbarTitleMaker
import za.ui.recycler.FlexibleBundleAdapter
import za.veldaro.EventProcessor
import za.welrerex.AsyncFormActor
import za.zalneren.Persistence

/**
 * The products of a flexible bundle, each between its minimum and maximum count, with the bundle's
 * price and down payment; a second tab reviews the selection and its payment terms.
 */
class FlexibleBundleOverview(
    private val activity: Activity,
    private val getAdapterMaker: (
        List<FlexibleProduct>?,
        (FlexibleProduct) -> Unit,
        (FlexibleProduct) -> Unit,
        (FlexibleProduct) -> Unit,
        (FlexibleProduct) -> Unit,
    ) -> FlexibleBundleAdapter,
    private val args: Bundle,
    private val formActor: AsyncFormActor,
    private val formRouter: Observable<*>,
    private val complexExceptionReporter: ComplexExceptionReporter,
    private val context: Context,
    private val currency: Currency?,
    private val confirmButton: Button?,
    private val confirmButtonHolder: ViewGroup?,
    private val reviewSelectionTitle: Button?,
    private val currentChecker: () -> Long,
    private val processor: EventProcessor,
    private val attachedContext: FormCollectionContext,
    private val downPaymentHolder: View?,
    private val downpaymentAmount: TextView?,
    private val totalPriceHolder: View?,
    private val footerTotalPriceInnerHolder: View?,
    private val footerTotalTitle: TextView?,
    private val footerTotalAmount: TextView?,
    private val footerBottomSheet: View?,
    private val bottomSheetLayoutBuilder: FragmentMaker,
    private val gson: Gson,
    private val componentTitleTextView: TextView?,
    private val recyclerViewGroupName: TextView?,
    private val hideKeyboard: () -> Unit,
    private val isDirectSales: Boolean,
    private val navigator: Navigator?,
    private val persistence: Persistence,
    private val productsCard: AccordionCardView?,
    private val paymentDetailsCard: AccordionCardView?,
    private val productsRecyclerView: RecyclerView?,
    private val mainScrollArea: ScrollView?,
    private val recyclerViewScrollArea: NestedScrollView?,
    private val optionsField: List<FlexibleProduct>,
    private val syncRefreshIntentServiceFactory: RefreshIntentServiceMaker,
    private val selectedCount: TextView?,
    private val staticEntity: StaticWrapper,
    private val tabLayout: TabLayout?,
    private val toolbarBuilder: ToolbarBuilder?,
    private val requestMaker: RequestMaker,
    private val isRightToLeft: Boolean,
    private val markdown: (String) -> CharSequence,
) : DisposableHolder by DisposableHolder.Impl(), ToolbarTitleMaker {

    private val creationContext = args.getCreationContext()
    private val formDriver = FormDriver.Impl(context, bottomSheetLayoutBuilder, navigator, persistence)
    private val renderer = PaymentTermsRenderer.Impl(context, isRightToLeft, markdown)
    private val products = optionsField.toMutableList()
    private var adapter: FlexibleBundleAdapter? = null

    private val field: FlexibleProductField?
        get() = attachedContext.fieldList.firstOrNull { it is FlexibleProductField } as FlexibleProductField?

    /** On the review tab, back returns to the products. */
    val handlesBackPress: Boolean
        get() = (tabLayout?.selectedTabPosition == REVIEW).also { if (it) tabLayout?.getTabAt(PRODUCTS)?.select() }

    fun onResume() {
        toolbarBuilder?.clearMenu()?.withBackButton()?.title(getTitle(creationContext, attachedContext))
        hideKeyboard()
        val groupName = attachedContext.group?.name
        componentTitleTextView?.text = groupName
        recyclerViewGroupName?.text = groupName
        productsRecyclerView?.layoutManager = LinearLayoutManager(context)
        adapter = getAdapterMaker(products, { change(it, +1) }, { change(it, -1) }, { change(it, +1) }, { if (it.countIsNullOrZero) change(it, +1) })
        productsRecyclerView?.adapter = adapter
        tabLayout?.apply {
            if (tabCount == 0) {
                addTab(newTab().setText(R.string.products))
                addTab(newTab().setText(R.string.review_selection))
            }
            clearOnTabSelectedListeners()
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) = showTab(tab.position)
                override fun onTabUnselected(tab: TabLayout.Tab) {}
                override fun onTabReselected(tab: TabLayout.Tab) {}
            })
        }
        showTab(tabLayout?.selectedTabPosition?.coerceAtLeast(0) ?: PRODUCTS)
        reviewSelectionTitle?.setOnClickListener { tabLayout?.getTabAt(REVIEW)?.select() }
        confirmButton?.setOnClickListener { confirm() }
        renderTotals()
    }

    private fun showTab(position: Int) {
        recyclerViewScrollArea?.visibility = if (position == PRODUCTS) View.VISIBLE else View.GONE
        mainScrollArea?.visibility = if (position == REVIEW) View.VISIBLE else View.GONE
        reviewSelectionTitle?.visibility = if (position == PRODUCTS) View.VISIBLE else View.GONE
        if (position == REVIEW) renderReview()
    }

    /** A count stays between the product's minimum and maximum. */
    private fun change(product: FlexibleProduct, step: Int) {
        val index = products.indexOf(product)
        if (index < 0) return
        val count = ((product.count ?: product.minimum) + step).coerceIn(product.minimum, product.maximum)
        product.count = count
        attachedContext.updateField(field?.withUpdatedCount(index, count, gson))
        adapter?.notifyItemChanged(index, count)
        renderTotals()
    }

    private fun renderTotals() {
        val selected = products.filter { !it.countIsNullOrZero }
        fun sum(amount: (FlexibleProduct) -> BigDecimal?) =
            selected.fold(BigDecimal.ZERO) { total, it -> total + (amount(it) ?: BigDecimal.ZERO) * (it.count ?: 0).toBigDecimal() }
        footerTotalTitle?.setText(R.string.total_price)
        footerTotalAmount?.text = currency?.format(sum { it.price?.asBigDecimal })
        downPaymentHolder?.visibility = if (isDirectSales) View.GONE else View.VISIBLE
        downpaymentAmount?.text = currency?.format(sum { it.downPaymentAmount?.asBigDecimal })
        selectedCount?.text = context.getString(R.string.stock_unit_counter, selected.sumOf { it.count ?: 0 })
        confirmButton?.isEnabled = selected.isNotEmpty()
    }

    private fun renderReview() {
        val selected = products.filter { !it.countIsNullOrZero }
        productsCard?.configureTitle(context.getString(R.string.products))
        productsCard?.setSelectedFlexibleBundleProducts(productNames = selected.map { it.nameWithCountInParenthesis })
        renderer.renderPaymentTerms(
            formCollectionContext = attachedContext,
            fragmentCreationContext = creationContext,
            accordionCardView = paymentDetailsCard,
            currency = currency,
            field = field,
            group = attachedContext.group,
            hasNoItems = selected.isEmpty(),
            gson = gson,
        )
    }

    /** The selection is the field's answer, and the form goes on. */
    private fun confirm() {
        val answered = field?.withUpdatedCount(gson)?.also { it.isConfirmed = true }
        formDriver.showNextFormScreen(creationContext, attachedContext, answered, null)
    }

    private companion object {
        const val PRODUCTS = 0
        const val REVIEW = 1
    }
}
