/*
 * Hosts a single choice list whose behaviour depends on the creation context carried in the
 * fragment arguments. When the view is created, it reads that context and builds either a
 * payment-category delegate or a product delegate. Each delegate gets the same continue button,
 * recycler view and title view from the layout, plus an adapter factory that wraps
 * ChoiceListAdapter. Each delegate sets up its UI right after it is built, and the fragment then
 * forwards onResume and onPause to whichever delegate exists. A context that matches neither
 * branch, including missing arguments, throws NotImplementedError.
 */
package za.ui.fragment

import android.os.Build
import android.os.Bundle
import android.view.View
import util.buildVersionIsAtLeast
import za.RennezoAgentApp
import za.PhotoImageLoader
import za.StaticWrapper
import za.renlenix.ComplexExceptionReporter
import za.miratra.getCreationContext
import za.zalneren.FileHandler
import za.dalvetec.cable.UnitIdentificationResult
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.dialog.DialogBuilder
import za.ui.recycler.ChoiceListAdapter
import com.privorix.agent.R

class SimpleListSelectFragment : BaseFragment() {

    /**
     * The delegate instance that will handle the logic of this fragment.
     * It is created in onViewCreated, once the view exists.
     */
    private var delegate: SimpleListDelegate? = null

    override val layoutResource: Int = R.layout.simple_list_select

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read once and passed to the payment delegate, and in the product branch to the
        // PhotoImageLoader inside each adapter the factory creates.
        val persistence = RennezoAgentApp.persistence

        delegate = when {
            // Checked first, so a payment context is settled here before the stock/order test.
            // Null arguments make this false and the later test false as well, which ends in the
            // else branch.
            arguments?.getCreationContext() == FragmentCreationContext.PAYMENT ->
                PaymentCategorySelection(
                    amount = arguments?.getString("KEY_AMOUNT")!!,
                    arguments = arguments ?: Bundle(),
                    applicationContext = requireContext(),
                    fragmentMaker = FragmentMaker(),
                    navigator = navigator,
                    button = view.findViewById(R.id.continue_button),
                    persistence = persistence,
                    recyclerView = view.findViewById(R.id.choices_recycler_view),
                    adapterFactory = { choices, onClick ->
                        ChoiceListAdapter(
                            context = view.context,
                            list = choices,
                            onSelection = onClick
                        )
                    },
                    labelView = view.findViewById(R.id.title_text_view),
                    unitIdentities = arguments?.let {
                        // From Android 13 the class-typed getParcelableArrayList overload is used,
                        // and older versions fall back to the untyped one. Either way the trailing
                        // !! throws if the arguments are absent or the list is missing, as the
                        // lookup above does for KEY_AMOUNT.
                        if (buildVersionIsAtLeast(Build.VERSION_CODES.TIRAMISU)) {
                            it.getParcelableArrayList(
                                "KEY_UNIT_IDENTITY_LIST",
                                UnitIdentificationResult::class.java
                            )
                        } else {

                            @Suppress("DEPRECATION")
                            it.getParcelableArrayList<UnitIdentificationResult>(
                                "KEY_UNIT_IDENTITY_LIST"
                            )
                        }
                    }!!
                ).also { it.setUpUi() }

            // Elvis binds tighter than ||, so this reads as isStock (with a null context counted
            // as false) or an ORDER context. Both cases lead to the product delegate.
            arguments?.getCreationContext()
                ?.isStock ?: false || arguments?.getCreationContext() == FragmentCreationContext.ORDER -> {
                MeteredMobileUnitInfo(
                    pageNavigator = requireActivity(),
                    arguments = arguments ?: Bundle(),
                    applicationContext = requireContext(),
                    complexExceptionReporter = ComplexExceptionReporter(),
                    dialogBuilder = DialogBuilder(RennezoAgentApp.eventProcessor),
                    fragmentMaker = FragmentMaker(),
                    imei = arguments?.getString("KEY_IMEI"),
                    navigator = navigator,
                    button = view.findViewById(R.id.continue_button),
                    persistence = RennezoAgentApp.persistence,
                    recyclerView = view.findViewById(R.id.choices_recycler_view),
                    adapterFactory = { products, onProductSelected ->
                        ChoiceListAdapter(
                            context = view.context,
                            imageLoader = PhotoImageLoader(
                                FileHandler(),
                                persistence,
                                coil = this@SimpleListSelectFragment.coil
                            ),
                            staticWrapper = StaticWrapper(),
                            list = products,
                            onSelection = onProductSelected
                        )
                    },
                    requestMaker = RennezoAgentApp.requestMaker,
                    labelView = view.findViewById(R.id.title_text_view),
                    productSearchContainer = view.findViewById(R.id.product_search_holder),
                    productsSearchDropDown = view.findViewById(R.id.products_search_drop_down),
                    productSearchChipGroup = view.findViewById(R.id.product_search_chips),
                    productSearchChipGroupScroll = view.findViewById(R.id.product_search_chip_group),
                    hideKeyboardAction = {
                        hideKeyboard()
                    }
                ).apply {
                    // Runs while still inside onViewCreated, so the delegate's views are wired
                    // before the first forwarded onResume.
                    setupUi()
                }
            }

            else -> throw NotImplementedError()
        }
    }

    override fun onResume() {
        super.onResume()
        // Forwarded after the base class resumes; a null delegate means nothing is forwarded.
        delegate?.onResume()
    }

    override fun onPause() {
        // Unlike onResume, the delegate pauses before the base class does, while the fragment is
        // still in its resumed state.
        delegate?.onPause()
        super.onPause()
    }
}
