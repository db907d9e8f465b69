package za

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.constraints.trackers.Trackers

import apiserver.ApiServer
import apiserver.Upload

import com.privorix.agent.R
import com.zendevan.android.EmbeddedAuthActivity

import java.time.Duration

import kotlinx.coroutines.sync.Mutex

import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo

import za.ixvito.worker.AsyncJobRunnerWorker
import za.ui.MainActivity
import za.ui.fragment.HomeFragment

/**
 * Runs the app as an agent does: the API stand-in on a localhost port (the app pointed at it by its
 * setting), the launcher's activity, the sign-in form. Screens are driven through their views.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: ApiServer
    lateinit var controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()

    @Before
    fun startServer() {
        server = ApiServer.start()
        System.setProperty(Environments.API_ENDPOINT_SETTING, server.root)
        // The phone's network is validated, as WorkManager's network constraint asks.
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        // Its clock is set by the network, as a phone's usually is.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().contentResolver, Settings.Global.AUTO_TIME, 1)
    }

    @After
    fun stopServer() {
        // The activity ends, as the app's process would: its screens leave the app-wide streams the next test's app uses.
        if (::controller.isInitialized) controller.pause().stop().destroy()
        // No more work starts, and a job run under way ends against this test's server: its answers (a 401 from the
        // next test's server among them) would reach the next test's screens through the app-wide streams.
        val runs = AsyncJobRunnerWorker::class.java.getDeclaredField("lock").apply { isAccessible = true }.get(null) as Mutex
        waitFor("the job run under way") { WorkManager.getInstance(RuntimeEnvironment.getApplication()).cancelAllWork(); !runs.isLocked }
        System.clearProperty(Environments.API_ENDPOINT_SETTING)
        server.stop()
        // The next test's application starts its own WorkManager and network tracker, as a new process would.
        listOf(WorkManagerImpl::class.java to "sDelegatedInstance", WorkManagerImpl::class.java to "sDefaultInstance", Trackers::class.java to "sInstance")
            .forEach { (type, name) -> type.getDeclaredField(name).apply { isAccessible = true }.set(null, null) }
    }

    /** Runs the main thread's work (its clock moving on too) until [done] holds. */
    fun waitFor(what: String, timeoutMs: Long = 30_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    fun launch(intent: Intent = Intent(Intent.ACTION_MAIN)): MainActivity {
        controller = Robolectric.buildActivity(MainActivity::class.java, intent.setClass(RuntimeEnvironment.getApplication(), MainActivity::class.java)).setup()
        return activity
    }

    /** Starts the app, signs [user] in through the sign-in form and waits for the home screen with the session. */
    fun signIn(user: String = "agent1", intent: Intent = Intent(Intent.ACTION_MAIN)): MainActivity {
        launch(intent)
        waitFor("the sign-in button") { activity.findViewById<View?>(R.id.loading_button) != null }
        activity.findViewById<View>(R.id.loading_button).performClick()
        var started: Intent? = null
        waitFor("the sign-in form") { shadowOf(activity).nextStartedActivity?.also { started = it } != null }
        val auth = Robolectric.buildActivity(EmbeddedAuthActivity::class.java, started).setup().get()
        val form = auth.findViewById<ViewGroup>(R.id.custom_webview)
        (form.getChildAt(0) as EditText).setText(user)
        (form.getChildAt(1) as EditText).setText("$user-password")
        form.getChildAt(2).performClick()
        waitFor("the token") { auth.isFinishing }
        controller.pause().resume()
        waitFor("home with the session") { activity.navigator.topFragment is HomeFragment && RennezoAgentApp.persistence.session != null }
        return activity
    }

    /** Signs in with the server requiring an update of this version, and waits for the first sync's update check to find it. */
    fun signInWithAnUpdateRequired() {
        server.store.latestVersionCode = BuildConfig.VERSION_CODE + 1
        server.store.requiredVersionCode = BuildConfig.VERSION_CODE + 1
        server.store.uploads["agent.apk"] = Upload("application/vnd.android.package-archive", byteArrayOf(1, 2, 3), "")
        signIn()
        waitFor("the update check") { RennezoAgentApp.persistence.isForceUpdate }
    }

    /** Takes the phone's network away or gives it back, telling its listeners (WorkManager's among them). */
    fun setOnline(online: Boolean) {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val (network, info) = connectivity.activeNetwork!! to connectivity.activeNetworkInfo!!
        val state = if (online) NetworkInfo.State.CONNECTED else NetworkInfo.State.DISCONNECTED
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.valueOf(state.name), info.type, info.subtype, true, state))
        shadowOf(connectivity).networkCallbacks.forEach { it.onCapabilitiesChanged(network, connectivity.getNetworkCapabilities(network)!!) }
    }

    fun <T : View> view(id: Int): T = activity.findViewById(id)

    /** Picks the toolbar menu's item [id], as the agent does from the overflow. */
    fun menu(id: Int) {
        activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.performIdentifierAction(id, 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun click(id: Int) { view<View>(id).performClick(); shadowOf(Looper.getMainLooper()).idle() }

    /** Starts the form of the home card [card] with the [group]-th of the two groups offered, past its terms. */
    fun startForm(card: Int, group: Int = 0) {
        click(card)
        val groups = { view<RecyclerView>(R.id.dialog_choices_recycler_view) }
        waitFor("the groups") { groups().childCount == 2 }
        groups().getChildAt(group).performClick()
        click(R.id.dialog_ok_button)
        click(R.id.end_button)
    }

    /** The shown view of the top screen that reads [text]. */
    fun shown(text: String, root: View? = activity.navigator.topFragment?.view): TextView? = when {
        root is TextView && root.isShown && root.text.toString() == text -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { shown(text, root.getChildAt(it)) }
        else -> null
    }

    /** Taps what reads [text] on the top screen as a finger would: its nearest view that takes taps. */
    fun tap(text: String) {
        var v: View = checkNotNull(shown(text)) { "nothing reads $text" }
        while (!v.isClickable) v = v.parent as View
        v.performClick(); shadowOf(Looper.getMainLooper()).idle()
    }
}
