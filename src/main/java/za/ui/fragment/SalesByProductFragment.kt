/*
 * Builds a product-level sales screen by handing the card container, an image loader, navigation,
 * persistence and the toolbar to a SalesByProduct delegate once the view exists. The list of sales
 * elements comes from this fragment's arguments. setupUi is then called once on the delegate. The
 * delegate is kept in a field, but no later lifecycle events are passed to it.
 */
package za.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.privorix.agent.R
import util.buildVersionIsAtLeast
import za.RennezoAgentApp
import za.PhotoImageLoader
import za.cyvevan.SalesElement
import za.zalneren.FileHandler
import za.ui.FragmentMaker

/**
 * SalesByProductFragment for creation of [SalesByProduct] from the sales elements in its arguments
 */
class SalesByProductFragment : BaseFragment() {

    private var delegate: SalesByProduct? = null

    override val layoutResource: Int = R.layout.fragment_sales

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        delegate = SalesByProduct(
                view.findViewById(R.id.card_container),
                requireContext(),
                FragmentMaker(),
                PhotoImageLoader(FileHandler(),
                        RennezoAgentApp.persistence,
                        coil),
                { LayoutInflater.from(context) },
                navigator,
                RennezoAgentApp.persistence,
                (arguments?.let {
                    // API 33 and later use the typed getParcelableArrayList overload, and older
                    // versions use the deprecated untyped one with a cast. In both cases, missing
                    // arguments or a missing KEY_SALES_ELEMENT entry throw instead of giving an
                    // empty list.
                    if (buildVersionIsAtLeast(33)) {
                        it.getParcelableArrayList("KEY_SALES_ELEMENT", SalesElement::class.java)
                    } else {
                        @Suppress("DEPRECATION")
                        it.getParcelableArrayList<SalesElement>("KEY_SALES_ELEMENT") as ArrayList<SalesElement>
                    }
                })!!,
                toolbarBuilder).also {
            it.setupUi()
        }
    }
}
