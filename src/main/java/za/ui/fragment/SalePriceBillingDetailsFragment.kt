/*
 * Builds a SalesPriceBillingDetails delegate from this screen's views and shared app objects, then
 * forwards resume and pause to it. Missing arguments become an empty bundle, but
 * formCollectionContext, navigator and toolbarBuilder must already be set, or `!!` throws in
 * onViewCreated.
 */
package za.ui.fragment

import android.os.Bundle
import android.view.View

import androidx.core.os.bundleOf

import com.privorix.agent.R

import za.RennezoAgentApp
import za.ui.FragmentMaker

class SalePriceBillingDetailsFragment : BaseFragment() {

    private var delegate: SalesPriceBillingDetails? = null
    override val layoutResource = R.layout.fragment_sale_billing_details

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        delegate = SalesPriceBillingDetails(
            arguments = arguments ?: bundleOf(),
            context = requireContext(),
            formCollectionContext = formCollectionContext!!,
            fragmentMaker = FragmentMaker(),
            navigator = navigator!!,
            persistence = RennezoAgentApp.persistence,
            nextButton = view.findViewById(R.id.end_button),
            bannerView = view.findViewById(R.id.banner),
            paymentPlan = view.findViewById(R.id.payment_plan),
            saleDetails = view.findViewById(R.id.sale_details),
            statusCard = view.findViewById(R.id.status_card),
            toolbarBuilder = toolbarBuilder!!,
        )
    }

    override fun onResume() {
        super.onResume()
        // Resumes the delegate after the fragment itself has resumed.
        delegate?.onResume()
    }

    override fun onPause() {
        // Pauses the delegate first, while the fragment is still fully active.
        delegate?.onPause()
        super.onPause()
    }
}
