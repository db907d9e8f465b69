/*
 * Builds the flexible bundle pricing screen and hands all of its behaviour to a
 * FlexibleBundleOverview controller. Setup runs in a fixed order. First the form's
 * FlexibleProductField is replaced with a copy whose counts are updated. Then that field's
 * selections are parsed, and they are passed to the controller along with the view references and
 * app services. The controller gets a lambda that builds the FlexibleBundleAdapter from the
 * components and click handlers it supplies. Resume, pause and back-press handling are all
 * forwarded to the stored controller.
 */
package za.ui.fragment.portfolio

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import com.privorix.agent.R
import extensions.orFalse
import za.RennezoAgentApp
import za.PhotoImageLoader
import za.StaticWrapper
import za.welrerex.AsyncFormActor
import za.sollelor.PaygClockHourMoneyConsumer
import za.renlenix.ComplexExceptionReporter
import za.cyvevan.registration.fields.FlexibleProductField
import za.ixvito.queue.RefreshIntentServiceMaker
import za.zalneren.FileHandler
import za.ui.FragmentMaker
import za.ui.fragment.BaseFragment
import za.ui.recycler.FlexibleBundleAdapter

/**
 * Flexible product bundle pricing overview screen.  This fragment renders the
 * pricing breakdown and product bundle list.  It delegates all
 * non-trivial behaviour to a [FlexibleBundleOverview] controller.
 */
class FlexibleBundleOverviewFragment : BaseFragment() {

    /**
     * The layout resource for this fragment.
     */
    override val layoutResource: Int = R.layout.fragment_flexible_bundle_overview

    /**
     * Set only at the end of onViewCreated. While it is null, onResume and onPause do nothing and
     * handlesBackPress reports false.
     */
    private var delegate: FlexibleBundleOverview? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val diContainer = RennezoAgentApp.persistence

        // Must run before fieldList is read below, so that the selections are parsed from the
        // updated copy of the field rather than the original.
        updateNullCountsInField()

        val gson = formCollectionContext.gson
        val fieldList = formCollectionContext.fieldList
        // first throws NoSuchElementException when the form has no FlexibleProductField, so this
        // screen requires one in the field list.
        val optionsField = fieldList.first { it is FlexibleProductField } as FlexibleProductField
        val selections = optionsField.parseValue(gson)

        // This local shadows the delegate property and is stored into it only after construction.
        // The adapter lambda reads currency, layout direction and the direct-sales flag from the
        // form context each time the controller calls it. Null components reach the adapter as a
        // null list.
        val delegate = FlexibleBundleOverview(
            requireActivity(),
            getAdapterMaker = { comps, onIncreaseQuantityClick, onDecreaseQuantityClick, onGenericPlusClick, onCardClick ->
                val currency = formCollectionContext.group?.currency
                val right = this.isRightToLeft
                val imgLoader = PhotoImageLoader(
                    FileHandler(), RennezoAgentApp.persistence, coil
                )
                FlexibleBundleAdapter(
                    currency,
                    right,
                    imgLoader,
                    comps?.toMutableList(),
                    onIncreaseQuantityClick,
                    onDecreaseQuantityClick,
                    onGenericPlusClick,
                    onCardClick,
                    persistence = diContainer,
                    viewMaker = { resource, parent, attachImmediately, inflater ->
                        inflater!!.inflate(resource, parent, attachImmediately)
                    },
                    isDirectSale = formCollectionContext.group?.isDirectSales.orFalse()
                )
            },
            args = arguments ?: Bundle(),
            formActor = AsyncFormActor(diContainer, PaygClockHourMoneyConsumer()),
            formRouter = completionObservable,
            complexExceptionReporter = ComplexExceptionReporter(),
            context = requireContext(),
            currency = formCollectionContext.group?.currency,
            confirmButton = view.findViewById(R.id.flexible_bundle_product_confirm_button),
            confirmButtonHolder = view.findViewById(R.id.flexible_bundle_product_confirm_button_holder),
            reviewSelectionTitle = view.findViewById(R.id.review_selection_button),
            currentChecker = RennezoAgentApp.currentTimeProvider,
            processor = RennezoAgentApp.eventProcessor,
            attachedContext = formCollectionContext,
            downPaymentHolder = view.findViewById(R.id.footer_down_payment_holder),
            downpaymentAmount = view.findViewById(R.id.footer_down_payment_amount),
            totalPriceHolder = view.findViewById(R.id.footer_total_price_holder),
            footerTotalPriceInnerHolder = view.findViewById(R.id.footer_total_price_inner_holder),
            footerTotalTitle = view.findViewById(R.id.footer_total_price_title),
            footerTotalAmount = view.findViewById(R.id.footer_total_price_amount),
            footerBottomSheet = view.findViewById(R.id.pricing_overview_footer_constraint_layout),
            bottomSheetLayoutBuilder = FragmentMaker(),
            gson = RennezoAgentApp.gson,
            componentTitleTextView = view.findViewById(R.id.flexible_product_bundle_group_name),
            recyclerViewGroupName = view.findViewById(R.id.flexible_product_bundle_recyclerview_group_name),
            hideKeyboard = {
                hideKeyboard()
            },
            isDirectSales = formCollectionContext.group?.isDirectSales.orFalse(),
            navigator = navigator,
            persistence = diContainer,
            productsCard = view.findViewById(R.id.flexible_product_bundle_products_card),
            paymentDetailsCard = view.findViewById(R.id.flexible_product_bundle_payment_terms_card),
            productsRecyclerView = view.findViewById(R.id.flexible_product_bundle_product_list_recycler_view),
            mainScrollArea = view.findViewById(R.id.pricing_overview_scrollview),
            recyclerViewScrollArea = view.findViewById(R.id.recyclerview_scrollview),
            optionsField = selections,
            syncRefreshIntentServiceFactory = RefreshIntentServiceMaker(requireContext().applicationContext, RennezoAgentApp.elapsedTimeMaker, diContainer),
            selectedCount = view.findViewById(R.id.selected_product_count),
            staticEntity = StaticWrapper(),
            tabLayout = view.findViewById(R.id.flexible_product_bundle_overview_tabs),
            toolbarBuilder = toolbarBuilder,
            requestMaker = RennezoAgentApp.requestMaker,
            isRightToLeft = isRightToLeft,
            markdown = { SpannableStringBuilder(it) }
        )


        // Delegate all UI and business logic to the controller.
        this.delegate = delegate
    }

    /**
     * The controller is resumed after the base fragment's own resume has finished.
     */
    override fun onResume() {
        super.onResume()
        // Forward resume to the controller
        this.delegate?.onResume()
    }

    /**
     * The controller is cleared before super.onPause, so its cleanup runs while the fragment is
     * still in its resumed state.
     */
    override fun onPause() {
        // Ensure controller cleanup on pause
        this.delegate?.clear()
        super.onPause()
    }

    /**
     * The back press is claimed only when a controller exists and it reports true.
     */
    override val handlesBackPress: Boolean
        get() = this.delegate?.handlesBackPress.orFalse()

    /**
     * Replaces the flexible product field in the form context with a copy whose counts are updated.
     */
    private fun updateNullCountsInField()  {
        // The field is matched by type. withUpdatedCount returns a field that replaces the
        // original by identity below, and the original is left untouched.
        val optionsField = (formCollectionContext.fieldList
            .first { it is FlexibleProductField } as FlexibleProductField)
            .withUpdatedCount(RennezoAgentApp.gson)

        val fieldList = formCollectionContext.fieldList
        // The list is reassigned rather than mutated, and the other fields keep their positions.
        // For example, [A, P] becomes [A, P'] when P' has P's name and attributeQid.
        formCollectionContext.fieldList =
            fieldList.map {
                // Replace the existing field with the updated one
                if (it.name == optionsField.name
                    && it.attributeQid ==  optionsField.attributeQid) {
                    // A field is replaced only when both name and attributeQid match. Matching on
                    // name alone could swap a different field that shares the name.
                    optionsField
                } else it
            }
    }
}
