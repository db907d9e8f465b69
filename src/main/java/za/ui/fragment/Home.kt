package za.ui.fragment

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.location.LocationManager
import android.text.SpannableString
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.location.LocationManagerCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import com.google.gson.Gson
import com.privorix.agent.R
import za.AppUpdateMaintainer
import za.RequestMaker
import za.calsato.PermissionUtils
import za.calsato.RequestCode
import za.cyvevan.FormCollectionContext
import za.cyvevan.LoginToken
import za.cyvevan.SyncProtocol
import za.ixvito.jobs.JobType
import za.ixvito.queue.RefreshIntentServiceMaker
import za.ixvito.queue.RefreshIntentServiceMaker.Mode
import za.ixvito.queue.RefreshIntentServiceMaker.Urgency
import za.pelnemex.OfflineTimeReader
import za.renlenix.ComplexExceptionReporter
import za.ui.DisposableHolder
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.MainActivity
import za.ui.Navigator
import za.ui.ToolbarBuilder
import za.ui.card.GenericActionCardView
import za.ui.dialog.ButtonParameters
import za.ui.dialog.DialogBuilder
import za.veldaro.ErrorReporter
import za.veldaro.EventProcessor
import za.welrerex.AsyncFormActor
import za.zalneren.Persistence

/**
 * The home dashboard: a welcome, one card per job the agent's session allows, and the app menu.
 * The first Home after sign-in starts the first sync; every Home asks for the location permission
 * (unless told to wait) and cleans up after an app update.
 */
class Home(
    private val activity: FragmentActivity,
    updateMaintainer: AppUpdateMaintainer,
    private val formActor: AsyncFormActor,
    complexExceptionReporter: ComplexExceptionReporter,
    private val context: Context,
    fragmentContainer: ViewGroup,
    currentTimeProvider: () -> Long,
    private val dialogBuilder: DialogBuilder,
    drawableMaker: (Int) -> Drawable?,
    elapsedTimeMaker: () -> Long,
    errorReporter: ErrorReporter,
    eventProcessor: EventProcessor,
    private val existingAccountCard: GenericActionCardView,
    private val formCollectionContext: FormCollectionContext,
    private val fragmentMaker: FragmentMaker,
    private val gson: Gson,
    private val isDebug: (LoginToken) -> Boolean,
    private val isInitialized: () -> Boolean,
    isRightToLeft: Boolean,
    private val locationSettingsIntentMaker: () -> Intent,
    private val navigator: Navigator,
    private val newAccountCard: GenericActionCardView,
    private val merchantApplicationCard: GenericActionCardView,
    private val newProspectCard: GenericActionCardView,
    timeReader: OfflineTimeReader,
    private val permissionUtils: PermissionUtils,
    private val persistence: Persistence,
    private val portfolioCard: GenericActionCardView,
    private val refreshIntentServiceMaker: RefreshIntentServiceMaker,
    requestMaker: RequestMaker,
    private val salesCard: GenericActionCardView,
    private val setInitialized: () -> Unit,
    private val spannableMaker: (String) -> SpannableString,
    private val stockCard: GenericActionCardView,
    private val tasksCard: GenericActionCardView,
    private val toolbarBuilder: ToolbarBuilder,
    usableSpaceProvider: () -> Long,
    private val welcomeLabel: TextView,
    viewLifecycleOwner: LifecycleOwner,
    shouldPreventImmediatePermissionRequest: Boolean,
) : DisposableHolder by DisposableHolder.Impl() {

    init {
        if (updateMaintainer.isInstallDone()) updateMaintainer.cleanStaleFiles(context)
        if (usableSpaceProvider() < LOW_SPACE_BYTES) showDialog(R.string.low_storage_title, R.string.low_storage_body, null)
        if (!shouldPreventImmediatePermissionRequest && !permissionUtils.isGranted(RequestCode.REQUEST_LOCATION)) {
            permissionUtils.requestSinglePermission(RequestCode.REQUEST_LOCATION)
        }
    }

    fun onResume() {
        toolbarBuilder.clearMenu().noBackButton().title(R.string.app_name)
        render()
        // The session the sign-in asked for arrives later; the cards follow what it allows.
        disposables.add(
            (activity as MainActivity).completionObservable
                .filter { it.first.jobType == JobType.SESSION_GET }
                .subscribe { render() }
        )
    }

    private fun render() {
        val session = persistence.session
        // The first sync waits for the session the sign-in fetches: its refreshes are the signed-in user's.
        if (session != null && !isInitialized()) firstSync(refreshIntentServiceMaker).also { setInitialized() }
        welcomeLabel.text = session?.userFullName?.takeIf { it.isNotBlank() }
            ?.let { context.getString(R.string.welcome_user, it) } ?: context.getString(R.string.welcome)
        val token = session?.token
        (activity as MainActivity).showMainMenu(session?.isDebug == true || token != null && isDebug(token))

        val canRegister = session?.isRegistrationAllowed == true
        val isMerchant = session?.isMerchant == true
        newAccountCard.show(canRegister && !isMerchant) { startForm(FragmentCreationContext.REGISTRATION) }
        merchantApplicationCard.show(canRegister && isMerchant) { startForm(FragmentCreationContext.REGISTRATION) }
        newProspectCard.show(session?.isProspectCreateAllowed == true) { startForm(FragmentCreationContext.PROSPECT) }
        existingAccountCard.show(session != null) {
            val protocols = persistence.session?.user?.mobileSettings?.syncProtocolList ?: listOf(SyncProtocol.KEYCODE)
            navigator.showScreen(
                fragmentMaker.syncProtocolScreen(context = FragmentCreationContext.EXISTING_ACCOUNT, syncProtocolList = protocols)
            )
        }
        portfolioCard.show(true) { navigator.showScreen(fragmentMaker.portfolio(persistence.session?.isProspectReadAllowed == true)) }
        salesCard.show(true) { navigator.showScreen(fragmentMaker.sales()) }
        stockCard.show(session?.isAnyStockActionAllowed == true) { navigator.showScreen(fragmentMaker.stock(false)) }
        tasksCard.show(session?.isTaskViewAllowed == true) { navigator.showScreen(fragmentMaker.tasks()) }
    }

    private fun GenericActionCardView.show(visible: Boolean, onTap: () -> Unit) {
        visibility = if (visible) View.VISIBLE else View.GONE
        setOnClickListener { onTap() }
    }

    /** A new registration or prospect starts from the choice of product group, field 0. */
    private fun startForm(creationContext: FragmentCreationContext) {
        formCollectionContext.clear()
        formActor.startForm(context, gson = gson, formCollectionContext = formCollectionContext)
        navigator.showScreen(fragmentMaker.list(creationContext, 0, isProductGroupSelect = true))
    }

    /** Fetches what the screens read, once now and then periodically. */
    private fun firstSync(maker: RefreshIntentServiceMaker) {
        for (mode in listOf(Mode.ONE_TIME, Mode.PERIODIC)) {
            val urgency = if (mode == Mode.ONE_TIME) Urgency.FORCE_QUEUE else Urgency.AS_NEEDED
            maker.sessionRefresh(mode, urgency)
            maker.groupRefresh(mode, urgency)
            maker.registrationInputRefresh(mode, urgency)
            maker.clientRefresh(mode, urgency)
            maker.prospectRefresh(mode, urgency)
            maker.taskRefresh(mode, urgency)
            maker.stockRefresh(mode, urgency)
            maker.transactionRefresh(mode, urgency)
            maker.unitConditionOptionsRefresh(mode, urgency)
            maker.agentRefresh(mode, urgency)
            maker.attributeRefresh(mode, urgency)
            maker.appUpdateCheck(mode, urgency)
            maker.activatorPing(mode, urgency)
            maker.pendingJobReport(mode, urgency)
        }
    }

    /** With the permission granted but location switched off, the agent is offered the settings. */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Map<String, Boolean>) {
        if (requestCode != RequestCode.REQUEST_LOCATION.ordinal || permissions.values.none { it }) return
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (!LocationManagerCompat.isLocationEnabled(manager)) {
            showDialog(R.string.location_off_title, R.string.location_off_body) {
                activity.startActivity(locationSettingsIntentMaker())
            }
        }
    }

    private fun showDialog(title: Int, body: Int, action: (() -> Unit)?) {
        dialogBuilder.show(
            activity,
            spannableMaker(context.getString(body)),
            null,
            ButtonParameters(R.id.positive_button, context.getString(R.string.button_ok), action ?: {}),
            context.getString(title)
        )
    }

    companion object {
        private const val LOW_SPACE_BYTES = 50L * 1024 * 1024
    }
}
