package za.ui.fragment.portfolio

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.privorix.agent.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import za.LocationReader
import za.NetworkMonitor
import za.PhotoImageLoader
import za.RequestMaker
import za.StaticWrapper
import za.brilera.AttributePersist
import za.cyvevan.Account
import za.cyvevan.FormCollectionContext
import za.cyvevan.Note
import za.cyvevan.SyncProtocol
import za.cyvevan.activation.unit_data.NumberUnitData
import za.cyvevan.attribute.Attribute
import za.cyvevan.presentation.Client
import za.cyvevan.presentation.Keycode
import za.cyvevan.registration.fields.FormType
import za.cyvevan.registration.fields.PhotoField
import za.dalvetec.cable.UnitIdentificationResult
import za.ixvito.jobs.HubActionJob
import za.ixvito.jobs.JobType
import za.ixvito.queue.RefreshIntentServiceMaker
import za.miratra.hide
import za.miratra.show
import za.pelnemex.OfflineTimeReader
import za.renlenix.ComplexExceptionReporter
import za.veldaro.EventProcessor
import za.zalneren.Persistence
import za.ui.ColoredStatusCard
import za.ui.DisposableHolder
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.Navigator
import za.ui.ToolbarBuilder
import za.ui.card.AccordionCardView
import za.ui.card.BannerCardView
import za.ui.card.PairedChip
import za.ui.card.PairedInfo
import za.ui.card.PairedText
import za.ui.card.ProfileCardView
import za.ui.dialog.DialogBuilder
import za.ui.recycler.AccountNotesAdapter

/**
 * One account, in a details tab (client, status, upgrade, account and client information, products,
 * recent keycodes, latest payment, payment and offline activation) and a notes tab. It shows what is
 * stored and asks the queue to fetch the account again.
 */
class AccountDetails(
    private val accountInformationCard: AccordionCardView,
    private val accountQid: String?,
    private val accountUuid: String?,
    microfinanceActivity: Activity,
    private val accountDetailsHolder: View,
    private val addNoteButton: Button,
    private val args: Bundle,
    private val attributePersist: AttributePersist,
    private val bottomButtonHolder: Button,
    private val buildCallIntent: (String?) -> Intent,
    private val clientInformationCard: AccordionCardView,
    private val completionObservable: Observable<Pair<HubActionJob, Throwable?>>,
    internal val complexExceptionReporter: ComplexExceptionReporter,
    private val context: Context,
    private val detailsScroll: ScrollView,
    private val detailsSyncBanner: BannerCardView,
    private val detailsSyncHolder: View,
    private val dialogBuilder: DialogBuilder,
    private val drawableMachine: (Int) -> Drawable?,
    private val eventProcessor: EventProcessor,
    private val formCollectionContext: FormCollectionContext,
    private val fragmentMaker: FragmentMaker,
    gson: Gson,
    private val imageLoader: PhotoImageLoader,
    private val isRightToLeft: Boolean,
    private val keycodeCardView: AccordionCardView,
    locationReader: LocationReader,
    private val productsCard: AccordionCardView,
    primaryNavigator: Navigator,
    private val networkMonitor: NetworkMonitor,
    private val nonKeycodeCardView: AccordionCardView,
    private val textForBannerView: TextView,
    notesAdapter: ((Note) -> Unit) -> AccountNotesAdapter,
    private val notesRecyclerView: RecyclerView,
    private val notesSyncBanner: BannerCardView,
    private val notesSyncHolder: View,
    private val currentTimeProvider: () -> Long,
    private val offlineActivityCard: AccordionCardView,
    private val offlineConfirmationButton: Button,
    private val persistence: Persistence,
    private val profileCard: ProfileCardView,
    private val refreshRequest: RefreshIntentServiceMaker,
    private val startOfflineButton: Button,
    private val requestMaker: RequestMaker,
    private val buildSmsIntent: (String?) -> Intent,
    private val stringWrapper: StaticWrapper,
    private val statusCard: ColoredStatusCard,
    private val tabLayout: TabLayout,
    timeReader: OfflineTimeReader,
    private val toolbarBuilder: ToolbarBuilder,
    private val unitFor: UnitIdentificationResult?,
    private val upgradeCard: View,
    private val upgradeCardIcon: ImageView,
    private val upgradeCardText: TextView,
) : DisposableHolder by DisposableHolder.Impl() {

    internal val activity = microfinanceActivity
    internal val navigator = primaryNavigator

    /** The organisation's client attributes, which name the client's fields. */
    internal var clientAttributeList: List<Attribute> = emptyList()

    private var account: Account? = null

    private val notes = notesAdapter { note ->
        eventProcessor.touchAccountNoteListItem(note.qid)
        navigator.showScreen(fragmentMaker.accountNoteDetails(note.qid, note.uuid))
    }

    init {
        toolbarBuilder.clearMenu().withBackButton().title(R.string.account)
        accountDetailsHolder.hide()
        notesRecyclerView.layoutManager = LinearLayoutManager(context)
        notesRecyclerView.adapter = notes
        Tab.values().forEach {
            tabLayout.addTab(tabLayout.newTab().setText(it.titleId).setTag(it), it.name == args.getString("KEY_TAB_NAME", Tab.DETAILS.name))
        }
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                args.putString("KEY_TAB_NAME", (tab.tag as Tab).name)
                if (tab.tag == Tab.NOTES) accountQid?.let(eventProcessor::accountNotes)
                showTab()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        showTab()
        addNoteButton.setOnClickListener {
            navigator.showScreen(fragmentMaker.noteEntry(accountQid = account?.qid ?: accountQid, accountUuid = account?.registrationUuid ?: accountUuid, context = FragmentCreationContext.ACCOUNT_NOTE))
        }
        startOfflineButton.setText(R.string.offline_activation)
        startOfflineButton.setOnClickListener { showOfflineActivation() }
        offlineConfirmationButton.setText(R.string.confirm_and_continue)
        offlineConfirmationButton.setOnClickListener { account?.let { navigator.showScreen(fragmentMaker.paymentAmountEntry(identify(it))) } }
        bottomButtonHolder.setText(R.string.add_payment)
        bottomButtonHolder.setOnClickListener { startPayment() }
        accountQid?.let(eventProcessor::accountView)
    }

    fun onResume() {
        fetchFromDatabase()
        refresh(args.getBoolean("KEY_ALWAYS_FETCH"))
        // The account is read again once the queue has fetched it, sent a note of it or sent its registration.
        disposables.add(completionObservable
            .filter { (job, _) -> job.jobType == JobType.ACCOUNT_GET || job.jobType == JobType.NOTE_PUT || job.jobType == JobType.REGISTRATION_PUT }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { (_, error) ->
                navigator.hideLoadingScreen()
                if (error == null) fetchFromDatabase() else if (account == null) complexExceptionReporter.errorDialog(activity, error)
            })
    }

    fun onPause() {
        clear()
        navigator.hideLoadingScreen()
    }

    private fun refresh(force: Boolean) {
        val qid = account?.qid ?: accountQid ?: return
        if (force) navigator.showLoadingScreen()
        refreshRequest.accountRefresh(qid, force)
    }

    private fun fetchFromDatabase() {
        databaseDisposable?.dispose()
        databaseDisposable = attributePersist.fetchFromDatabase()
            .doOnSuccess(FetchFromDatabaseAttributesConsumer(this))
            .map(FetchFromDatabaseMapper)
            .flatMap { persistence.observe { listOfNotNull(getAccountByIdentifier(accountQid, accountUuid) ?: unitFor?.account) } }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ it.firstOrNull()?.let(::render) }, { complexExceptionReporter.errorDialog(activity, it) })
    }

    private fun render(account: Account) {
        this.account = account
        accountDetailsHolder.show()
        toolbarBuilder.clearMenu()
            .menu(R.menu.refresh_menu, { refresh(true); true })
            .title(context.getString(R.string.account_with_number, account.getPresentableNumber(context)))
        account.lastUpdated?.let { toolbarBuilder.syncedWhenSubtitle(it) }
        val session = persistence.session
        val now = currentTimeProvider()
        val state = account.computedState(now)

        for (banner in listOf(detailsSyncBanner, notesSyncBanner)) {
            if (account.isAsyncJobPresent == true) {
                banner.setAsyncStyle()
                banner.setText(R.string.account_not_synced)
                banner.setOnClickListener { banner.showSyncDialog(activity, navigator, dialogBuilder) }
                banner.show()
            } else {
                banner.hide()
            }
        }

        val client = account.embedded?.primaryClient
        val fields = client?.let {
            za.cyvevan.Client.getRegistrationFields(it.attributeList, it.qid ?: account.registrationUuid.orEmpty(), context, clientAttributeList, true)
        }.orEmpty()
        profileCard.loadProfile(fields.firstOrNull { it.type == FormType.PHOTO } as? PhotoField, imageLoader, persistence)
        profileCard.configureName(client?.name ?: account.getPresentableName())
        profileCard.configurePhone(buildCallIntent(account.phoneNumber), isRightToLeft, account.phoneNumber, buildSmsIntent(account.phoneNumber))

        statusCard.initFor(state, Math.abs(account.timeUntilNextPaymentInDays(now)), account.isTesting)
        renderUpgrade(account)

        accountInformationCard.configureTitle(context.getString(R.string.account_information))
        accountInformationCard.setInfo(imageLoader, pairs = accountInformation(account, state))
        clientInformationCard.configureTitle(context.getString(R.string.client_information))
        clientInformationCard.setInfo(imageLoader, pairs = Client(null, client?.links?.self?.href, client?.name, client?.primaryPhone, client?.qid, null, fields, account.registrationUuid)
            .getPairedInfoList(context, persistence))

        val units = account.embedded?.units?.items.orEmpty()
        productsCard.configureTitle(context.getString(R.string.products))
        // A unit opens the account's products, where an agent allowed to replace units picks the one to replace.
        productsCard.setUnits(imageLoader, false, units, onClick = {
            navigator.showScreen(fragmentMaker.productList(account.getPresentableNumber(context), account.qid, account.registrationUuid,
                if (session?.isReplacementAllowed == true) FragmentCreationContext.REPLACEMENT else FragmentCreationContext.VIEW_PRODUCTS,
                ArrayList(units), account.embedded?.upgrade))
        })

        // Keycodes are shown for the units that take them, with a resend by SMS to the client.
        val keycodes = Keycode.fromUnitList(context, units)
        keycodeCardView.visibility = if (units.any { it.activationSyncProtocols?.contains(SyncProtocol.KEYCODE) == true }) View.VISIBLE else View.GONE
        keycodeCardView.configureTitle(context.getString(R.string.recent_activity_title))
        keycodeCardView.setRecentKeycode(keycodes, account.phoneNumber, isRightToLeft, account.phoneNumber == null) {
            navigator.showScreen(fragmentMaker.keycodeList(account.qid, account.registrationUuid, account.lastUpdated, 0))
        }
        if (keycodes.isEmpty()) keycodeCardView.setInfo(imageLoader, pairs = listOf(PairedText(name = context.getString(R.string.no_keycodes), value = "")))

        // The latest payment is the recent activity of units that take no keycodes.
        nonKeycodeCardView.visibility = if (account.latestPaymentWhen != null) View.VISIBLE else View.GONE
        nonKeycodeCardView.configureTitle(context.getString(R.string.latest_payment))
        nonKeycodeCardView.setInfo(imageLoader, pairs = listOf(
            PairedText(name = context.getString(R.string.date), value = account.latestPaymentWhen?.getLocalizedDateTime("yyyy-MM-dd HH:mm").orEmpty()),
            PairedText(name = context.getString(R.string.amount), value = account.currency?.format(account.latestPaymentAmount?.asDouble ?: 0.0).orEmpty()),
        ))

        val canPay = session?.isPaymentAllowed == true && !account.isUnlocked && units.isNotEmpty()
        val online = networkMonitor.isOnline()
        bottomButtonHolder.visibility = if (canPay && online) View.VISIBLE else View.GONE
        startOfflineButton.visibility =
            if (canPay && !online && session?.isOfflineAllowed == true && offlineActivityCard.visibility != View.VISIBLE) View.VISIBLE else View.GONE
        if (online) hideOfflineActivation()

        addNoteButton.visibility = if (session?.isNoteCreationAllowed == true) View.VISIBLE else View.GONE
        val noteList = account.embedded?.notes?.items.orEmpty().sortedByDescending { it.recordedWhen.asMillis }
        notes.list = noteList
        notes.notifyDataSetChanged()
        textForBannerView.setText(R.string.no_notes)
        textForBannerView.visibility = if (noteList.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun accountInformation(account: Account, state: za.cyvevan.AccountState): List<PairedInfo> = listOfNotNull(
        PairedText(name = context.getString(R.string.account_number), value = account.getPresentableNumber(context)),
        state.stringId.takeIf { it > 0 }?.let { PairedChip(state, context.getString(R.string.status), context.getString(it)) },
        account.groupName?.let { PairedText(name = context.getString(R.string.product_group), value = it) },
        account.registrationDate?.let { PairedText(name = context.getString(R.string.registration_date), value = it.getLocalizedDateTime("yyyy-MM-dd")) },
        account.paymentDueWhen?.let { PairedText(name = context.getString(R.string.payment_due), value = it.getLocalizedDateTime("yyyy-MM-dd HH:mm")) },
        PairedText(name = context.getString(R.string.total_paid), value = account.paidDisplayString()),
        PairedText(name = context.getString(R.string.total_price), value = account.unlockPriceDisplayString()),
        PairedText(name = context.getString(R.string.remaining_balance), value = account.remainingBalanceDisplayString()),
        account.userStubList?.firstOrNull { it.isPrimary }?.let { PairedText(name = context.getString(R.string.responsible_agent), value = it.fullName) },
    ).filter { it !is PairedText || it.value.isNotEmpty() }

    /** An upgraded account points to the account it became, a new one to the account it came from. */
    private fun renderUpgrade(account: Account) {
        val forward = account.embedded?.forwardUpgrade
        val backward = account.embedded?.upgrade
        val (text, qid) = when {
            forward != null -> context.getString(R.string.upgraded_to_account, forward.newAccountNumber ?: forward.newAccountLastNumber.orEmpty()) to forward.newAccountQid
            backward != null -> context.getString(R.string.upgraded_from_account, backward.oldAccountNumber ?: backward.oldAccountLastNumber.orEmpty()) to backward.oldAccountQid
            else -> null to null
        }
        upgradeCard.visibility = if (text != null) View.VISIBLE else View.GONE
        upgradeCardText.text = text
        upgradeCardIcon.setImageDrawable(drawableMachine(R.drawable.ic_upgrade_24px)?.also {
            stringWrapper.drawableTint(it, stringWrapper.compatColor(context, R.color.primary_default))
        })
        upgradeCard.setOnClickListener { qid?.let { navigator.showScreen(fragmentMaker.accountDetails(it, null)) } }
    }

    private fun showTab() {
        val notesTab = tabLayout.getTabAt(tabLayout.selectedTabPosition)?.tag == Tab.NOTES
        detailsSyncHolder.visibility = if (notesTab) View.GONE else View.VISIBLE
        notesSyncHolder.visibility = if (notesTab) View.VISIBLE else View.GONE
        if (!notesTab) detailsScroll.post { detailsScroll.scrollTo(0, 0) }
    }

    /**
     * Offline, a payment still activates the account's units with the keycodes reserved for them;
     * the card says how many are left before the agent goes on.
     */
    private fun showOfflineActivation() {
        val account = account ?: return
        offlineActivityCard.configureTitle(context.getString(R.string.offline_activation))
        offlineActivityCard.setInfo(imageLoader, pairs = listOf(PairedText(
            name = context.getString(R.string.offline_keycodes_left),
            value = account.availableKeycodeCount.coerceAtLeast(0).toString(),
        )))
        offlineActivityCard.show()
        offlineConfirmationButton.isEnabled = account.availableKeycodeCount > 0
        offlineConfirmationButton.show()
        startOfflineButton.hide()
    }

    private fun hideOfflineActivation() {
        offlineActivityCard.hide()
        offlineConfirmationButton.hide()
    }

    /**
     * Online, the account is fetched first so the payment starts from what the server holds now.
     */
    private fun startPayment() {
        val qid = account?.qid ?: return
        navigator.showLoadingScreen()
        disposables.add(requestMaker.get<Account>("accounts/$qid", Account::class.java)
            .doOnSuccess { persistence.saveAccount(it) }
            .map { persistence.getAccountByIdentifier(qid, it.registrationUuid) ?: it }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                navigator.hideLoadingScreen()
                formCollectionContext.clear()
                navigator.showScreen(fragmentMaker.paymentAmountEntry(identify(it)))
            }
            .subscribe(PaymentButtonIgnoreConsumer, PaymentButtonErrorConsumer(this)))
    }

    /** The account's units as identified ones, which the payment screens take. */
    private fun identify(account: Account): ArrayList<Parcelable> =
        ArrayList(account.embedded?.units?.items.orEmpty().map { unit ->
            unitFor?.takeIf { it.unit.qid == unit.qid }?.copy(account = account)
                ?: UnitIdentificationResult(account, unit, NumberUnitData(unit.defaultAccountNumber.orEmpty()))
        })

    private enum class Tab(val titleId: Int) {
        DETAILS(R.string.details), NOTES(R.string.notes)
    }
}
