package za.ui.fragment.portfolio

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import com.google.gson.Gson
import com.privorix.agent.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import za.NetworkMonitor
import za.PhotoImageLoader
import za.RequestMaker
import za.calnovan.ProspectConversionValidator
import za.cyvevan.FormCollectionContext
import za.cyvevan.registration.Prospect
import za.miratra.hide
import za.miratra.show
import za.renlenix.ComplexExceptionReporter
import za.veldaro.EventProcessor
import za.welrerex.AsyncFormActor
import za.zalneren.Persistence
import za.ui.DisposableHolder
import za.ui.FragmentMaker
import za.ui.MainActivity
import za.ui.Navigator
import za.ui.ToolbarBuilder
import za.ui.ColoredStatusCard
import za.ui.card.AccordionCardView
import za.ui.card.BannerCardView
import za.ui.card.PairedText
import za.ui.card.ProductListItem
import za.ui.card.ProfileCardView
import za.ui.dialog.DialogBuilder
import za.ui.fragment.PaymentTermsRenderer

/**
 * One prospect: its status, client, fields, products and payment terms, fetched again when there is
 * a network. It can be sold (turned into a registration) once approved, or resubmitted once
 * rejected.
 */
class ProspectDetails(
    private val activity: MainActivity,
    private val asyncFormActor: AsyncFormActor,
    private val complexExceptionReporter: ComplexExceptionReporter,
    override val context: Context,
    currentTimeProvider: () -> Long,
    private val detailsHolderHost: View,
    private val dialogBuilder: DialogBuilder,
    private val eventProcessor: EventProcessor,
    private val fragmentMaker: FragmentMaker,
    private val formCollectionContext: FormCollectionContext,
    private val gson: Gson,
    private val imageLoader: PhotoImageLoader,
    private val infoCard: AccordionCardView,
    private val isHideProductDetailSelected: Boolean,
    override val isRightToLeft: Boolean,
    private val productsCard: AccordionCardView,
    private val navigator: Navigator,
    private val networkMonitor: NetworkMonitor,
    private val paymentTermsCard: AccordionCardView,
    private val persistence: Persistence,
    private val profile: ProfileCardView,
    private val prospectConversionValidator: ProspectConversionValidator,
    private val prospectQid: String?,
    private val prospectUuid: String?,
    private val qualifyingProductCard: AccordionCardView,
    private val requestMaker: RequestMaker,
    private val resubmitChildCard: AccordionCardView,
    private val resubmitParentCard: AccordionCardView,
    private val sellOrResubmitButton: Button,
    private val rootLinearLayout: LinearLayout,
    private val scrollView: ScrollView,
    private val showUpdateDetails: Boolean,
    private val statusCard: ColoredStatusCard,
    private val formatBoldText: (String) -> SpannableStringBuilder,
    private val toolbarBuilder: ToolbarBuilder,
    private val unsyncedBanner: BannerCardView,
    private val upgradeCard: AccordionCardView,
    private val udiFactory: (String, String) -> Uri,
) : PaymentTermsRenderer, DisposableHolder by DisposableHolder.Impl() {

    override val spannableStringBuilderMaker: (String) -> CharSequence get() = formatBoldText

    init {
        toolbarBuilder.clearMenu().withBackButton().title(R.string.prospect)
        detailsHolderHost.hide()
        prospectQid?.let(eventProcessor::prospectView)
    }

    fun onResume() {
        fetchFromDatabase()
        // A prospect the server knows is fetched again, for its latest status.
        if (prospectQid != null && networkMonitor.isOnline()) {
            navigator.showLoadingScreen()
            disposables.add(requestMaker.get<Prospect>("prospects/$prospectQid", Prospect::class.java)
                .doOnSuccess { persistence.saveProspects(listOf(it), prospectUuid) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnEvent { _, _ -> navigator.hideLoadingScreen() }
                .subscribe({ fetchFromDatabase() }, { complexExceptionReporter.errorDialog(activity, it) }))
        }
    }

    fun onPause() {
        clear()
    }

    private fun fetchFromDatabase() {
        databaseDisposable?.dispose()
        databaseDisposable = persistence.observe { getProspectByIdentifier(prospectQid, prospectUuid)!! }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::render) { complexExceptionReporter.errorDialog(activity, it) }
    }

    private fun render(prospect: Prospect) {
        detailsHolderHost.show()
        toolbarBuilder.title(prospect.clientName ?: context.getString(R.string.prospect))
        if (prospect.lastUpdated != null) toolbarBuilder.syncedWhenSubtitle(prospect.lastUpdated)

        if (prospect.isAsyncJobPresent == true) {
            unsyncedBanner.setAsyncStyle()
            unsyncedBanner.setText(R.string.unsynced_prospect)
            unsyncedBanner.show()
            unsyncedBanner.setOnClickListener { unsyncedBanner.showSyncDialog(activity, navigator, dialogBuilder) }
        } else {
            unsyncedBanner.hide()
        }

        profile.loadProfile(prospect.clientPhoto, imageLoader, persistence)
        profile.configureName(prospect.clientName)
        val phone = prospect.clientPhone.orEmpty()
        profile.configurePhone(
            Intent(Intent.ACTION_DIAL, udiFactory("tel", phone)), isRightToLeft, prospect.clientPhone,
            Intent(Intent.ACTION_SENDTO, udiFactory("smsto", phone)),
        )

        val update = prospect.embedded?.confirmationUpdate
        statusCard.initFor(prospect.status, if (showUpdateDetails || prospect.status == Prospect.Status.REJECTED) update else null)

        renderResubmission(prospect)
        infoCard.configureTitle(context.getString(R.string.prospect_information))
        infoCard.setInfo(imageLoader, pairs = prospect.getPairedInfoList(context, persistence))
        renderProducts(prospect)
        renderPaymentTerms(paymentTermsCard, prospect.tradeInProperties, prospect.embedded?.group, null, gson)
        renderButton(prospect)
        scrollView.post { scrollView.scrollTo(0, rootLinearLayout.top) }
    }

    private fun renderResubmission(prospect: Prospect) {
        // A rejected prospect that was resubmitted points to its resubmission, a resubmission to the
        // rejected prospect it comes from.
        prospect.embedded?.resubmissionUpdate.let { update ->
            resubmitParentCard.visibility = if (update != null) View.VISIBLE else View.GONE
            if (update != null) {
                resubmitParentCard.configureTitle(context.getString(R.string.resubmitted))
                resubmitParentCard.setInfo(imageLoader, pairs = listOf(PairedText(
                    name = context.getString(R.string.date),
                    value = update.createdWhen?.getLocalizedDateTime("yyyy-MM-dd HH:mm").orEmpty())))
            }
        }
        prospect.links?.parent.let { parent ->
            resubmitChildCard.visibility = if (parent != null) View.VISIBLE else View.GONE
            if (parent != null) {
                resubmitChildCard.configureTitle(context.getString(R.string.resubmission_of_rejected_prospect))
                resubmitChildCard.setInfo(imageLoader, pairs = listOf(PairedText(
                    name = context.getString(R.string.prospect), value = parent.getEntityQid().orEmpty())))
                resubmitChildCard.setOnClickListener { navigator.showScreen(fragmentMaker.prospectDetails(parent.getEntityQid())) }
            }
        }
    }

    private fun renderProducts(prospect: Prospect) {
        val group = prospect.embedded?.group
        productsCard.configureTitle(context.getString(R.string.products))
        val flexible = prospect.selectedFlexibleProductList
        if (flexible.isNotEmpty()) {
            productsCard.setProspectFlexibleProducts(persistence, imageLoader, flexible, true)
        } else {
            productsCard.setProducts(imageLoader, group?.embedded?.products?.items.orEmpty().map { ProductListItem(it) }, null, persistence, group?.name)
        }
        productsCard.visibility = if (isHideProductDetailSelected) View.GONE else View.VISIBLE

        val tradeIn = prospect.tradeInAccountNumber
        qualifyingProductCard.visibility = if (tradeIn != null) View.VISIBLE else View.GONE
        if (tradeIn != null) {
            qualifyingProductCard.configureTitle(context.getString(
                if (group?.isTransfer == true) R.string.qualifying_product_transfer else R.string.qualifying_product_trade_in))
            qualifyingProductCard.setInfo(imageLoader, pairs = listOf(PairedText(name = context.getString(R.string.account_number), value = tradeIn)))
        }
        val upgradeProducts = group?.embedded?.upgradeProducts?.items.orEmpty()
        upgradeCard.visibility = if (group?.upgradeAction != null && upgradeProducts.isNotEmpty()) View.VISIBLE else View.GONE
        upgradeCard.configureTitle(context.getString(if (group?.isTransfer == true) R.string.requires_transfer else R.string.requires_trade_in))
        upgradeCard.setProducts(imageLoader, upgradeProducts.map { ProductListItem(it) }, null, persistence, null)
    }

    private fun renderButton(prospect: Prospect) {
        val session = persistence.session
        val status = prospect.status ?: Prospect.Status.UNKNOWN
        sellOrResubmitButton.visibility = View.VISIBLE
        when {
            prospect.isAsyncJobPresent == true -> sellOrResubmitButton.visibility = View.GONE
            session?.isRegistrationAllowed == true && status.canRegister -> {
                sellOrResubmitButton.setText(R.string.sell)
                sellOrResubmitButton.setOnClickListener { sell(prospect) }
            }
            session?.isProspectCreateAllowed == true && status == Prospect.Status.REJECTED && prospect.embedded?.resubmissionUpdate == null -> {
                sellOrResubmitButton.setText(R.string.resubmit)
                sellOrResubmitButton.setOnClickListener {
                    try {
                        startResubmission(prospect, asyncFormActor, context, formCollectionContext, fragmentMaker, gson, navigator, persistence)
                    } catch (e: Exception) {
                        complexExceptionReporter.errorDialog(activity, e)
                    }
                }
            }
            else -> sellOrResubmitButton.visibility = View.GONE
        }
    }

    private fun sell(prospect: Prospect) {
        sellOrResubmitButton.isEnabled = false
        navigator.showLoadingScreen()
        disposables.add(prospectConversionValidator.validate(prospect.qid, prospect.uuid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnEvent { _, _ ->
                navigator.hideLoadingScreen()
                sellOrResubmitButton.isEnabled = true
            }
            .subscribe({ startConversion(it, asyncFormActor, context, formCollectionContext, fragmentMaker, gson, navigator) },
                { complexExceptionReporter.errorDialog(activity, it) }))
    }
}
