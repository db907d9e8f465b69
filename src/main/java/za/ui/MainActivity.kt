package za.ui

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.location.Location
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.privorix.agent.R
import com.zendevan.android.getZendevanAuth

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

import za.LanguageManager
import za.LocationReader
import za.RennezoAgentApp
import za.calnovan.LoginCompletionHandler
import za.cyvevan.FormCollectionContext
import za.ixvito.jobs.HubActionJob
import za.ixvito.queue.RefreshIntentServiceMaker
import za.ixvito.worker.AsyncJobRunnerWorker
import za.pelnemex.AutoTimeSettingReader
import za.pelnemex.BootIdentifier
import za.pelnemex.MockLocationIdentifier
import za.pelnemex.OfflineTimeReader
import za.pelnemex.OfflineTimeReaderImpl
import za.pelnemex.OfflineTimeWriterImpl
import za.renlenix.ActivatorException
import za.renlenix.SupportCode
import za.ui.fragment.PreLoginFragment

/**
 * The app's single activity: it owns the toolbar, the screen container, the loading overlay and
 * the network footer, and shows every screen through [navigator]. Fragments reach the members
 * below through BaseFragment.
 */
class MainActivity : AppCompatActivity() {
    lateinit var navigator: Navigator
    lateinit var toolbarBuilder: ToolbarBuilder
    lateinit var locationReader: LocationReader
    lateinit var offlineTimeReader: OfflineTimeReader
    lateinit var statusObservable: Observable<AsyncJobRunnerWorker.State>
    lateinit var completionObservable: Observable<Pair<HubActionJob, Throwable?>>
    lateinit var formCollectionContext: FormCollectionContext
    var isRightToLeft = false
    lateinit var languageManager: LanguageManager
    lateinit var footer: NetworkFooterLinearLayout

    private val fragmentMaker = FragmentMaker()
    private val deepLinker by lazy { DeepLinker(RennezoAgentApp.eventProcessor) }

    /** The intent not handled yet: navigation only commits once the activity is resumed. */
    private var pendingIntent: Intent? = null
    private var subscriptions: Disposable? = null

    override fun attachBaseContext(newBase: Context) {
        languageManager = LanguageManager(RennezoAgentApp.persistence, systemResources = Resources.getSystem())
        super.attachBaseContext(languageManager.updateLanguage(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The navigator keeps its screens in memory only, so nothing is restored: the first screen
        // is shown anew once the activity is resumed.
        super.onCreate(null)
        setContentView(R.layout.activity_main)
        val persistence = RennezoAgentApp.persistence
        toolbarBuilder = ToolbarBuilder(
            { onBackPressedDispatcher.onBackPressed() },
            findViewById<TextView>(R.id.toolbar_subtitle),
            findViewById<TextView>(R.id.toolbar_title),
            findViewById<Toolbar>(R.id.toolbar)
        )
        navigator = Navigator(this, findViewById(R.id.loading_screen))
        locationReader = LocationReader(
            this,
            OfflineTimeWriterImpl(BootIdentifier(), persistence, RennezoAgentApp.elapsedTimeMaker)
        ) { Location(it) }
        offlineTimeReader = OfflineTimeReaderImpl(
            AutoTimeSettingReader(), BootIdentifier(), MockLocationIdentifier(), persistence, locationReader,
            RennezoAgentApp.elapsedTimeMaker, RennezoAgentApp.currentTimeProvider, RennezoAgentApp.eventProcessor
        )
        statusObservable = RennezoAgentApp.statusStream.hide()
        // Screens show what a finished job changed (or its error) on the main thread, as they read it there.
        completionObservable = RennezoAgentApp.completionStream.observeOn(AndroidSchedulers.mainThread())
        formCollectionContext = FormCollectionContext(RennezoAgentApp.gson)
        isRightToLeft = resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
        footer = findViewById(R.id.network_footer)
        pendingIntent = intent
        // The navigator is asked once per press; the screens' handlesBackPress may navigate.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (!navigator.handlesBackPress()) finish()
            }
        })
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        pendingIntent = intent
    }

    override fun onResume() {
        super.onResume()
        if (languageManager.isTargetLocaleDifferent(this)) {
            recreate()
            return
        }
        subscriptions = CompositeDisposable(
            statusObservable.observeOn(AndroidSchedulers.mainThread()).subscribe { footer.setState(it) },
            // A job that found the session expired has logged the agent out: back to the sign-in.
            completionObservable.filter { (it.second as? ActivatorException)?.supportCode == SupportCode.SESSION_EXPIRED }
                .subscribe { showSignIn() })
        LoginCompletionHandler.completeLoginWhenResumed(this) { onResumed() }
    }

    /** After a log-out the session expiry forced: the sign-in, unless it is showing already. */
    fun showSignIn() {
        if (navigator.topFragment !is PreLoginFragment) navigator.showRootScreen(fragmentMaker.preLogin())
    }

    override fun onPause() {
        subscriptions?.dispose()
        super.onPause()
    }

    private fun onResumed() {
        navigator.isReady = true
        val intent = pendingIntent
        pendingIntent = null
        val authenticated = getZendevanAuth().isAuthenticated.value == true
        when {
            navigator.topFragment is PreLoginFragment && authenticated -> completeLogin()
            // Signed in until the session arrives, which the login's session refresh fetches.
            RennezoAgentApp.persistence.session == null && !authenticated ->
                if (navigator.topFragment !is PreLoginFragment) navigator.showRootScreen(fragmentMaker.preLogin())
            intent != null -> showIntent(intent)
        }
    }

    /** After the sign-in activity: fetch the session, refresh the widgets, go home. */
    private fun completeLogin() {
        RennezoAgentApp.initialized = false
        RefreshIntentServiceMaker(applicationContext, RennezoAgentApp.elapsedTimeMaker, RennezoAgentApp.persistence)
            .sessionRefresh(RefreshIntentServiceMaker.Mode.ONE_TIME, RefreshIntentServiceMaker.Urgency.FORCE_QUEUE, true)
        AppLauncherWidgetManager.updateAllWidgets(this)
        RennezoWidgetManager.updateAllWidgets(this)
        navigator.showRootScreen(fragmentMaker.home())
    }

    private fun showIntent(intent: Intent) {
        val first = navigator.topFragment == null
        when {
            intent.action == ACTION_OPEN_TASK && intent.getStringExtra("TASK_QID") != null ->
                navigator.showScreens(true, fragmentMaker.home(), fragmentMaker.taskDetails(intent.getStringExtra("TASK_QID")!!))
            intent.action == ACTION_OPEN_SALES -> navigator.showScreens(true, fragmentMaker.home(), fragmentMaker.sales())
            intent.data != null && !first -> deepLinker.onNewIntent(intent, navigator, fragmentMaker)
            first && !deepLinker.onCreate(intent, navigator, fragmentMaker) -> navigator.showRootScreen(fragmentMaker.home())
        }
    }

    /** The app menu, which Home puts in the toolbar (each screen sets its own). */
    fun showMainMenu(showDevelopment: Boolean) {
        toolbarBuilder.menu(R.menu.main_menu, { item: MenuItem ->
            when (item.itemId) {
                R.id.menu_session_info -> navigator.showScreen(fragmentMaker.sessionInfo())
                R.id.menu_balance -> navigator.showScreen(fragmentMaker.balanceFragment())
                R.id.menu_app_phone_info -> navigator.showScreen(fragmentMaker.appPhoneInfo())
                R.id.menu_development -> navigator.showScreen(fragmentMaker.development())
                else -> return@menu false
            }
            true
        })
        toolbarBuilder.toggleMenuItemIconVisibility(R.id.menu_development, showDevelopment)
    }

    companion object {
        const val ACTION_OPEN_TASK = "za.ui.ACTION_OPEN_TASK"
        const val ACTION_OPEN_SALES = "za.ui.ACTION_OPEN_SALES"
    }
}
