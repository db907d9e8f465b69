/*
 * Drives the pre-login screen, which starts login after a short delay once connectivity has been
 * checked. Setup hides the toolbar and footer and shows the logged-out banner when a forced logout
 * is recorded. The owning fragment must call onResume and onPause: onResume resets the views if
 * login had already begun, and when it is not a cold start it starts login itself after 1500 ms,
 * while a tap starts it after 500 ms. When offline the wait is always 2500 ms, after which a retry
 * message shows instead of login. Each attempt and each pause clears pending posts first, so at
 * most one delayed attempt waits at a time.
 */
package za.ui.fragment

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView

import com.privorix.agent.R
import com.zendevan.android.getZendevanAuth
import com.google.android.material.button.MaterialButton

import za.NetworkMonitor
import za.miratra.hide
import za.miratra.show
import za.zalneren.Persistence
import za.ui.FragmentMaker
import za.ui.MainActivity
import za.ui.Navigator
import za.ui.ProgressButton
import za.ui.ToolbarBuilder
import za.ui.card.BannerCardView

class PreLogin(
    private val activity: Activity,
    private val persistence: Persistence,
    private val navigator: Navigator,
    private val fragmentMaker: FragmentMaker,
    private val continueButton: ProgressButton,
    private val connectivityMessage: TextView,
    private val loggedOutCard: BannerCardView,
    private val networkMonitor: NetworkMonitor,
    private val devModeButton: MaterialButton,
    toolbar: ToolbarBuilder,
) {
    /**
     * Set true only once login has been launched, so onPause keeps the loading state and the next
     * onResume resets the views.
     */
    private var toNextScreen = false

    /**
     * Main-looper handler, so the delayed callback updates views on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    init {
        toolbar.hide()
        setupLoggedOutBanner()
        (activity as MainActivity).footer.hide()
    }

    private fun setupGetStarted() {
        if (toNextScreen) {
            resetViews()
        }

        toNextScreen = false
        setGetStartedClickListener()
        if (persistence.isColdStart.not())
            getStarted(1500L)
    }

    private fun setGetStartedClickListener() {
        continueButton.setClickListener {
            getStarted(500L)
        }
    }

    private fun getStarted(delayMillis: Long) {
        val isConnected = networkMonitor.isOnline()
        // For example, a tap while offline waits 2500 ms instead of 500 ms before showing the
        // retry message.
        val delay = if (!isConnected) 2500L else delayMillis

        continueButton.setText(R.string.get_started)
        continueButton.setLoading(true)
        connectivityMessage.hide()

        // Cancels any earlier pending attempt so repeated taps or resumes never queue a second
        // login.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({
            // Uses the connectivity captured when the attempt started, not the state at the time
            // the callback runs.
            if (isConnected) {
                toNextScreen = true
                activity.getZendevanAuth().login(activity)
            } else {
                connectivityMessage.show()
                continueButton.setLoading(false)
                continueButton.setText(R.string.try_again)
            }
        }, delay)
    }

    private fun setupLoggedOutBanner() {
        if (persistence.isForceLogOut()) {
            loggedOutCard.apply {
                setText(R.string.you_have_been_logged_out_due_to_inactivity)

                setPrimaryStyle(R.drawable.ic_info_teal_24px)
                visibility = View.VISIBLE
            }
        }
    }

    private fun resetViews() {
        continueButton.setLoading(false)
        continueButton.setText(R.string.get_started)
        connectivityMessage.hide()
    }

    fun onResume() {
        setupGetStarted()
    }

    fun onPause() {
        // Drops a pending attempt so no login starts while the screen is paused.
        handler.removeCallbacksAndMessages(null)
        if (!toNextScreen)
            resetViews()
    }

    companion object {
    }
}
