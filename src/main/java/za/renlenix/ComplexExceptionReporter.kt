package za.renlenix

import android.app.Activity
import io.sentry.Sentry
import timber.log.Timber
import za.RennezoAgentApp
import za.miratra.isBadNetwork
import za.ui.MainActivity
import za.ui.dialog.ButtonParameters
import za.ui.dialog.DialogBuilder
import com.privorix.agent.R

/**
 * Turns any error into its support code: logs it, reports the codes that ask for it, and shows the
 * agent the code's dialog.
 */
class ComplexExceptionReporter {

    fun report(throwable: Throwable) {
        Timber.e(throwable)
        if (supportCodeOf(throwable).reportingPolicy == ReportingPolicy.FULL_REPORT) {
            Sentry.captureException(throwable)
        }
    }

    /**
     * Shows nothing when the activity is gone or finishing; onComplete runs when the agent
     * dismisses the dialog.
     */
    fun errorDialog(activity: Activity?, throwable: Throwable, onComplete: (() -> Unit)? = null) {
        report(throwable)
        if (activity == null) return
        val code = supportCodeOf(throwable)
        // The request found the session expired and logged the agent out: to the sign-in, as a job that finds it goes,
        // with no dialog (the sign-in's banner says why, and its form would open over the dialog, which outlives it).
        if (code == SupportCode.SESSION_EXPIRED && activity is MainActivity) return activity.showSignIn()
        val error = throwable as? ActivatorException
        DialogBuilder(RennezoAgentApp.eventProcessor).showSupport(
            activity,
            body = error?.body ?: code.body(activity, error?.supportCodeExtra),
            category = error?.title ?: activity.getString(code.title),
            positiveButtonParameters = ButtonParameters(
                android.R.id.button1, activity.getString(R.string.button_ok), onComplete ?: {}),
            supportCode = code.codeNumber.toString()
        )
    }

    private fun supportCodeOf(throwable: Throwable) =
        (throwable as? ActivatorException)?.supportCode
            ?: if (throwable.isBadNetwork) SupportCode.COMMUNICATION_EXCEPTION else SupportCode.UNKNOWN
}
