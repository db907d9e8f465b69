/*
 * Shows a billing screen by building one BillingDetails delegate in onViewCreated from the
 * fragment arguments, app-wide services from the app companion, and views found in this layout.
 * After setup the fragment only forwards resume, pause and back-press handling to that delegate.
 * The delegate is stored only after setupUi returns, so the lifecycle calls before that do nothing
 * and back press reports false.
 */
package za.ui.fragment

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import androidx.core.os.bundleOf
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.privorix.agent.R
import util.buildVersionIsAtLeast
import za.RennezoAgentApp
import za.PhotoImageLoader
import za.welrerex.AsyncFormActor
import za.sollelor.PaygClockHourMoneyConsumer
import za.renlenix.ComplexExceptionReporter
import za.zalneren.FileHandler
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.MainActivity
import za.ui.PostUnitSelectionBackHandler
import za.ui.dialog.DialogBuilder
import za.ixvito.queue.RefreshIntentServiceMaker

/** Shows the billing details for a product group, delegating the UI work
 * to [BillingDetails]. */
class BillingDetailsFragment : BaseFragment() {
    /**
     * Stays null until onViewCreated finishes, which is why every forwarding call below uses a
     * safe call.
     */
    private var delegate: BillingDetails? = null

    override val layoutResource: Int = R.layout.fragment_billing_details

    override fun onViewCreated(view: android.view.View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val app = RennezoAgentApp.Companion
        val persistence = app.persistence
        val context = requireContext()

        // Creation context may be null.
        val creationContext = arguments?.let {
            // On API 33 and later the typed getSerializable is used. Older versions use the
            // untyped call with a safe cast, so a value of another type becomes null there.
            if (buildVersionIsAtLeast(33)) {
                it.getSerializable("KEY_CREATION_CONTEXT",
                    FragmentCreationContext::class.java) as FragmentCreationContext?
            } else {
                @Suppress("DEPRECATION")
                it.getSerializable("KEY_CREATION_CONTEXT")
                        as? FragmentCreationContext
            }
        }
        // This state actor is created fresh for each view and handed only to the delegate.
        val stateActor = AsyncFormActor(
            persistence,
            paygClockHourMoneyConsumer = PaygClockHourMoneyConsumer()
        )

        // Preconditions: KEY_GROUP_QID must be present, and formCollectionContext, navigator and
        // toolbarBuilder must be non-null, or the !! throws. Missing arguments become an empty
        // bundle. For example, with KEY_IS_FULL_GROUP_INFO true the NoOp handler is used and
        // isFullGroupInfo is true; when the key is absent, Impl is used and it is false.
        // isNextVisible defaults to true, and showProspectApprovalRequired is null when there are
        // no arguments.
        val delegate = BillingDetails(
            stateActor = stateActor,
            context = activity as MainActivity,
            arguments = arguments ?: bundleOf(),
            selectionBackHandler = if (arguments?.getBoolean("KEY_IS_FULL_GROUP_INFO") == true) {
                PostUnitSelectionBackHandler.NoOp(creationContext, formCollectionContext, navigator)
            } else {
                PostUnitSelectionBackHandler.Impl(creationContext, formCollectionContext, navigator)
            },
            completionObservable = completionObservable,
            androidContext = context,
            creationContext = creationContext,
            details_card = view.findViewById(R.id.details_card),
            dialogBuilder = DialogBuilder(app.eventProcessor),
            exceptionReporter = ComplexExceptionReporter(),
            flexibleProductBundleGroupName = view.findViewById(R.id.flexible_product_bundle_group_name),
            groupNameParent = view.findViewById(R.id.flexible_product_bundle_group_name_parent_constraint_layout),
            formCollectionContext = formCollectionContext!!,
            fragmentMaker = FragmentMaker(),
            groupQid = arguments?.getString("KEY_GROUP_QID")!!,
            gson = app.gson,
            imageLoader = PhotoImageLoader(FileHandler(), app.persistence, coil),
            isFullGroupInfo = arguments?.getBoolean("KEY_IS_FULL_GROUP_INFO") ?: false,
            isNextVisible = arguments?.getBoolean("KEY_IS_NEXT_VISIBLE", true) ?: true,
            isRightToLeft = isRightToLeft,
            navigator = navigator!!,
            payGShowPaymentScheduleButton = view.findViewById(R.id.end_button),
            payGPaymentScheduleView = view.findViewById(R.id.product_list),
            persistence = persistence,
            qualifyingPaymentScheduleView = view.findViewById(R.id.qualifying_product_list),
            flexibleQualifyingAccordion = view.findViewById(R.id.flexible_qualifying_product_list_accordion_cardview),
            flexibleProductAccordion = view.findViewById(R.id.flexible_product_list_accordion_cardview),
            refreshIntentServiceMaker = RefreshIntentServiceMaker(
                context = requireContext().applicationContext,
                elapsedTimeMaker = app.elapsedTimeMaker,
                persistence = persistence
            ),
            requestMaker = app.requestMaker,
            scrollView = view.findViewById(R.id.details_tab),
            showProspectApprovalRequired = arguments?.getBoolean("KEY_SHOW_PROSPECT_APPROVAL_REQUIRED_STATUS"),
            toolbarBuilder = toolbarBuilder!!,
            makeSpannable = { s: String -> SpannableStringBuilder(s) },
            createIcon = { resId: Int ->
                VectorDrawableCompat.create(context.resources, resId, context.theme)
            }
        )
        // UI setup runs before the field is assigned, so if setupUi throws, the lifecycle forwards
        // never see a half-built delegate.
        delegate.setupUi()
        this.delegate = delegate
    }

    override fun onResume() {
        super.onResume()
        // Resume is forwarded after super, while pause below is forwarded before super, so the
        // delegate's work sits inside the fragment's resumed period.
        delegate?.onResume()
    }

    override fun onPause() {
        delegate?.onPause()
        super.onPause()
    }

    override val handlesBackPress: Boolean
        get() {
            // Read on each back press, so it reports false until the delegate exists and then
            // follows the delegate's own answer.
            return delegate?.handlesBackPress ?: false
        }
}
