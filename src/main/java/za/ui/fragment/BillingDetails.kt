package za.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.google.gson.Gson
import com.privorix.agent.R
import io.reactivex.rxjava3.core.Observable
import java.util.UUID
import za.PhotoImageLoader
import za.RequestMaker
import za.brilera.FormDriver
import za.cyvevan.FormCollectionContext
import za.cyvevan.SyncProtocol
import za.cyvevan.registration.Group
import za.cyvevan.registration.fields.FormType
import za.ixvito.queue.RefreshIntentServiceMaker
import za.renlenix.ActivatorException
import za.renlenix.ComplexExceptionReporter
import za.renlenix.SupportCode
import za.ui.DisposableHolder
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.MainActivity
import za.ui.Navigator
import za.ui.PostUnitSelectionBackHandler
import za.ui.ToolbarBuilder
import za.ui.card.AccordionCardView
import za.ui.dialog.DialogBuilder
import za.ui.fragment.sync.ToolbarTitleMaker
import za.welrerex.AsyncFormActor
import za.zalneren.Persistence

/**
 * The terms of the product group a form was started with, and the step after them: a prospect's or
 * a merchant's fields, or the unit a new account is registered with.
 */
class BillingDetails(
    private val stateActor: AsyncFormActor,
    context: MainActivity,
    private val arguments: Bundle,
    private val selectionBackHandler: PostUnitSelectionBackHandler,
    private val completionObservable: Observable<*>,
    private val androidContext: Context,
    private val creationContext: FragmentCreationContext?,
    private val details_card: AccordionCardView?,
    private val dialogBuilder: DialogBuilder,
    private val exceptionReporter: ComplexExceptionReporter,
    private val flexibleProductBundleGroupName: TextView?,
    private val groupNameParent: ViewGroup?,
    private val formCollectionContext: FormCollectionContext,
    override val fragmentMaker: FragmentMaker,
    private val groupQid: String,
    private val gson: Gson,
    private val imageLoader: PhotoImageLoader,
    private val isFullGroupInfo: Boolean,
    private val isNextVisible: Boolean,
    private val isRightToLeft: Boolean,
    override val navigator: Navigator,
    private val payGShowPaymentScheduleButton: Button?,
    private val payGPaymentScheduleView: RecyclerView?,
    override val persistence: Persistence,
    private val qualifyingPaymentScheduleView: RecyclerView?,
    private val flexibleQualifyingAccordion: AccordionCardView?,
    private val flexibleProductAccordion: AccordionCardView?,
    private val refreshIntentServiceMaker: RefreshIntentServiceMaker,
    private val requestMaker: RequestMaker,
    private val scrollView: ScrollView?,
    private val showProspectApprovalRequired: Boolean?,
    private val toolbarBuilder: ToolbarBuilder,
    private val makeSpannable: (String) -> CharSequence,
    private val createIcon: (Int) -> VectorDrawableCompat?,
) : DisposableHolder by DisposableHolder.Impl(),
    FormDriver by FormDriver.Impl(androidContext, fragmentMaker, navigator, persistence),
    ToolbarTitleMaker {

    private val activity = context
    private val renderer = PaymentTermsRenderer.Impl(androidContext, isRightToLeft, makeSpannable)

    /** The form's own group when it is the one shown, else the group as stored. */
    private val group: Group?
        get() = formCollectionContext.group?.takeIf { it.qid == groupQid } ?: persistence.getGroup(groupQid)

    val handlesBackPress: Boolean
        get() = selectionBackHandler.handlesBackPress

    fun setupUi() {
        toolbarBuilder.clearMenu().withBackButton().title(getTitle(creationContext, formCollectionContext))
        payGPaymentScheduleView?.visibility = View.GONE
        qualifyingPaymentScheduleView?.visibility = View.GONE
        flexibleQualifyingAccordion?.visibility = View.GONE
        payGShowPaymentScheduleButton?.apply {
            visibility = if (isNextVisible) View.VISIBLE else View.GONE
            setText(R.string.next)
            setOnClickListener { proceed() }
        }
    }

    fun onResume() {
        val group = group ?: return
        groupNameParent?.visibility = View.VISIBLE
        flexibleProductBundleGroupName?.text = group.name
        renderer.renderPaymentTerms(details_card, formCollectionContext.billingProperties, group, null, gson)
        val products = group.embedded?.products?.items.orEmpty().mapNotNull { it.name }
        flexibleProductAccordion?.visibility = if (products.isEmpty()) View.GONE else View.VISIBLE
        flexibleProductAccordion?.configureTitle(androidContext.getString(R.string.products))
        flexibleProductAccordion?.setSelectedFlexibleBundleProducts(productNames = products)
        if (showProspectApprovalRequired != false && creationContext?.isProspect == true && group.isApprovalRequired == true) {
            details_card?.setInfo(null, clear = false, pairs = null, infoText = androidContext.getString(R.string.prospect_approval_required_body))
        }
    }

    fun onPause() {
        clear()
    }

    private fun proceed() {
        try {
            val group = group ?: throw ActivatorException(SupportCode.NO_GROUP_FOUND)
            formCollectionContext.group = group
            when {
                creationContext?.isProspect == true -> {
                    startFields { stateActor.makeFieldsForProspect(androidContext, client(), formCollectionContext) }
                    showNextProspectScreen(formCollectionContext)
                }
                // A merchant's unit comes with the order the form becomes.
                persistence.session?.isMerchant == true -> {
                    startFields {
                        formCollectionContext.fieldList += stateActor.makeFieldsForAsync(
                            androidContext, formCollectionContext, persistence.getInputListForRegistration(group.links?.self?.href!!)
                        )
                    }
                    showNextRegistrationScreen(formCollectionContext)
                }
                else -> identifyUnit(group)
            }
        } catch (e: Exception) {
            exceptionReporter.errorDialog(activity, e)
        }
    }

    /** The fields of the group's inputs follow its selection; coming back here builds them anew. */
    private fun startFields(make: () -> Unit) {
        if (formCollectionContext.asyncUuid == null) formCollectionContext.asyncUuid = UUID.randomUUID().toString()
        formCollectionContext.fieldList = formCollectionContext.fieldList.filter { it.type == FormType.GROUP_SELECTION }
        make()
    }

    private fun client() = formCollectionContext.clientQid?.let { persistence.getClientByIdentifier(it, null) }

    /** A new account starts from its unit, identified by any way the group's products allow. */
    private fun identifyUnit(group: Group) {
        val products = group.embedded?.products?.items.orEmpty()
        val protocols = products.flatMap { it.getSyncProtocolList(persistence) }.distinct()
        navigator.showScreen(
            fragmentMaker.syncProtocolScreen(
                context = creationContext,
                syncProtocolList = protocols.ifEmpty { listOf(SyncProtocol.KEYCODE) },
                unitConditionList = group.embedded?.registrationUnitConditionOptions?.items?.mapNotNull { it.qid },
                clientQid = formCollectionContext.clientQid,
                groupQid = group.qid,
                productImageUrl = products.firstOrNull()?.imageUrl,
                productName = products.firstOrNull()?.name,
                productQidList = products.mapNotNull { it.qid },
                prospectQid = formCollectionContext.prospectQidForRegistration,
            )
        )
    }
}
