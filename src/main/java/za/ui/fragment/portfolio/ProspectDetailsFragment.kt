/*
 * Builds the prospect details screen by gathering app-wide singletons, the fragment's arguments
 * and the views of the inflated layout into one ProspectDetails delegate, which holds the screen's
 * behaviour. The fragment keeps only that delegate and forwards resume and pause to it. The
 * delegate exists only after onViewCreated has run, so before then the lifecycle calls do nothing
 * because they use safe calls.
 */
package za.ui.fragment.portfolio

import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View

import com.privorix.agent.R

import za.RennezoAgentApp
import za.welrerex.AsyncFormActor
import za.sollelor.PaygClockHourMoneyConsumer
import za.renlenix.ComplexExceptionReporter
import za.zalneren.FileHandler
import za.ui.FragmentMaker
import za.ui.MainActivity
import za.ui.dialog.DialogBuilder
import za.ui.fragment.BaseFragment
import za.calnovan.ProspectConversionValidator
import za.PhotoImageLoader

class ProspectDetailsFragment : BaseFragment() {
    override val layoutResource: Int = R.layout.fragment_prospect

    /**
     * Null until onViewCreated runs. It is replaced on each onViewCreated, so it holds the views
     * of the most recently inflated layout.
     */
    private var delegate: ProspectDetails? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val persistence = RennezoAgentApp.persistence
        val eventProcessor = RennezoAgentApp.eventProcessor

        // formCollectionContext is asserted non-null, so it must be set before the view is created
        // or this throws. The prospect qid, the prospect uuid and the flag read from
        // KEY_ALWAYS_FETCH all come from the arguments. With no arguments, both ids are null and
        // the flag is false. The same persistence instance feeds the form actor, the image loader
        // and the validator. udiFactory builds a Uri with no fragment from a scheme and a
        // scheme-specific part.
        delegate = ProspectDetails(
            activity = activity as MainActivity,
            asyncFormActor = AsyncFormActor(persistence, PaygClockHourMoneyConsumer()),
            complexExceptionReporter = ComplexExceptionReporter(),
            context = requireContext(),
            currentTimeProvider = RennezoAgentApp.currentTimeProvider,
            detailsHolderHost = view.findViewById(R.id.prospect_details_holder),
            dialogBuilder = DialogBuilder(eventProcessor),
            eventProcessor = eventProcessor,
            fragmentMaker = FragmentMaker(),
            formCollectionContext = formCollectionContext!!,
            gson = RennezoAgentApp.gson,
            imageLoader = PhotoImageLoader(FileHandler(), persistence, coil),
            infoCard = view.findViewById(R.id.prospect_information),
            isHideProductDetailSelected = arguments?.getBoolean("KEY_ALWAYS_FETCH", false) ?: false,
            isRightToLeft = isRightToLeft,
            productsCard = view.findViewById(R.id.products),
            navigator = navigator,
            networkMonitor = RennezoAgentApp.networkMonitor,
            paymentTermsCard = view.findViewById(R.id.payment_terms_card),
            persistence = RennezoAgentApp.persistence,
            profile = view.findViewById(R.id.profile_card),
            prospectConversionValidator = ProspectConversionValidator(context = requireContext(), persistence = persistence, requestMaker = RennezoAgentApp.requestMaker),
            prospectQid = arguments?.getString("KEY_PROSPECT_QID"),
            prospectUuid = arguments?.getString("KEY_PROSPECT_UUID"),
            qualifyingProductCard = view.findViewById(R.id.qualifying_product_card),
            requestMaker = RennezoAgentApp.requestMaker,
            resubmitChildCard = view.findViewById(R.id.resubmit_child_card),
            resubmitParentCard = view.findViewById(R.id.resubmit_parent_card),
            sellOrResubmitButton = view.findViewById(R.id.sell_or_resubmit_prospect),
            rootLinearLayout = view.findViewById(R.id.root_linear_layout),
            scrollView = view.findViewById(R.id.scroll_view),
            showUpdateDetails = false,
            statusCard = view.findViewById(R.id.status_card),
            formatBoldText = { SpannableStringBuilder(it) },
            toolbarBuilder = toolbarBuilder,
            unsyncedBanner = view.findViewById(R.id.unsynced_banner),
            upgradeCard = view.findViewById(R.id.upgrade_card),
            udiFactory = { scheme, ssp -> Uri.fromParts(scheme, ssp, null) }
        )
    }

    override fun onResume() {
        super.onResume()
        delegate?.onResume()
    }

    /**
     * The delegate pauses before the base fragment does, which reverses onResume, where the base
     * resumes first.
     */
    override fun onPause() {
        delegate?.onPause()
        super.onPause()
    }
}
