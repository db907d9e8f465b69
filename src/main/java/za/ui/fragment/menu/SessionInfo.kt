package za.ui.fragment.menu

import android.app.Activity
import android.content.Context
import android.text.Spanned
import android.text.TextUtils
import android.util.Patterns
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.privorix.agent.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import za.LanguageManager
import za.RequestMaker
import za.cyvevan.User
import za.ixvito.worker.AsyncJobRunnerWorker
import za.renlenix.ComplexExceptionReporter
import za.ui.AppLauncherWidgetManager
import za.ui.DisposableHolder
import za.ui.FragmentMaker
import za.ui.Navigator
import za.ui.RennezoWidgetManager
import za.ui.ToolbarBuilder
import za.ui.dialog.ButtonParameters
import za.ui.dialog.DialogBuilder
import za.veldaro.ErrorReporter
import za.zalneren.Persistence

/**
 * The signed-in user as the phone holds them: name, e-mail (which the agent may change) and phone.
 * Refresh fetches the user again and has Home sync everything anew; log out clears the user's data
 * and returns to the sign-in screen.
 */
class SessionInfo(
    private val activity: Activity,
    private val complexExceptionReporter: ComplexExceptionReporter,
    private val context: Context,
    private val dialogBuilder: DialogBuilder,
    private val elapsedTimeMaker: () -> Long,
    private val errorReporter: ErrorReporter,
    private val fragmentMaker: FragmentMaker,
    private val fromHtmlFunc: (String) -> Spanned,
    private val languageManager: LanguageManager,
    loginLabel: TextView,
    private val loginName: TextView,
    private val loginContainer: ViewGroup,
    logoutButton: View,
    private val navigator: Navigator,
    private val persistence: Persistence,
    private val refreshButton: View,
    private val requestMaker: RequestMaker,
    private val resetSession: () -> Unit,
    statusObservable: Observable<AsyncJobRunnerWorker.State>,
    toolbarBuilder: ToolbarBuilder,
    private val emailAddressInputLayout: TextInputLayout,
    private val emailAddress: TextInputEditText,
    private val phoneNumberText: TextView,
    private val phoneNumberTooltip: TextView,
    showKeyboard: () -> Unit,
) : DisposableHolder by DisposableHolder.Impl() {

    init {
        toolbarBuilder.clearMenu().withBackButton().title(R.string.menu_session_info)
        render()
        // An agent with no e-mail on record is asked for one straight away.
        if (emailAddress.text.isNullOrBlank()) showKeyboard()
        emailAddress.setOnEditorActionListener { _, _, _ -> saveEmail(); true }
        refreshButton.setOnClickListener { refresh() }
        logoutButton.setOnClickListener { confirmLogOut() }
        // A session refresh from the job queue lands while the screen is open.
        disposables.add(statusObservable.filter { it == AsyncJobRunnerWorker.State.NO_ASYNC_JOB }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { render() })
    }

    private fun render() {
        val session = persistence.session
        val user = session?.user
        loginContainer.visibility = if (session != null) View.VISIBLE else View.GONE
        loginName.text = fromHtmlFunc(
            listOfNotNull(session?.userFullName?.takeIf { it.isNotBlank() }?.let { "<b>${TextUtils.htmlEncode(it)}</b>" },
                user?.userName?.let(TextUtils::htmlEncode)).joinToString("<br>")
        )
        if (!emailAddress.hasFocus()) emailAddress.setText(user?.emailAddress ?: user?.email)
        phoneNumberText.text = user?.primaryPhone
        phoneNumberText.visibility = if (user?.primaryPhone.isNullOrBlank()) View.GONE else View.VISIBLE
        phoneNumberTooltip.visibility = phoneNumberText.visibility
    }

    /** Fetches the user with their organisation and balances; Home then syncs the rest again. */
    private fun refresh() = send(requestMaker.get<User>("users/me", User::class.java)) { resetSession() }

    /** Sends a changed, well-formed e-mail address to the server; a malformed one is marked on the field. */
    private fun saveEmail() {
        val text = emailAddress.text?.toString()?.trim().orEmpty()
        if (!Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
            emailAddressInputLayout.error = context.getString(R.string.invalid_entry)
            return
        }
        emailAddressInputLayout.error = null
        emailAddress.clearFocus()
        val user = persistence.session?.user
        if (text != (user?.emailAddress ?: user?.email)) {
            send(requestMaker.patch<User>("users/me", mapOf("email_address" to text), User::class.java)) {}
        }
    }

    /** Stores the user the server sent back as the session and shows it. */
    private fun send(request: Single<User>, then: () -> Unit) {
        refreshButton.isEnabled = false
        disposables.add(request
            .doOnSuccess { user ->
                persistence.saveSession(user)
                persistence.saveTimeCache { it.copy(sessionCacheTimeElapsed = elapsedTimeMaker()) }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { refreshButton.isEnabled = true }
            .subscribe({
                then()
                render()
                // The organisation may have moved the agent to another interface language.
                if (languageManager.isTargetLocaleDifferent(activity)) activity.recreate()
            }, { complexExceptionReporter.errorDialog(activity, it) }))
    }

    private fun confirmLogOut() {
        dialogBuilder.show(
            activity,
            context.getString(R.string.log_out_body),
            ButtonParameters(android.R.id.button2, context.getString(R.string.cancel), {}),
            ButtonParameters(android.R.id.button1, context.getString(R.string.log_out), { logOut() }),
            context.getString(R.string.log_out)
        )
    }

    private fun logOut() {
        clear()
        persistence.logOut()
        resetSession()
        errorReporter.resetIdentity()
        AppLauncherWidgetManager.updateAllWidgets(context)
        RennezoWidgetManager.updateAllWidgets(context)
        navigator.showRootScreen(fragmentMaker.preLogin())
        // Without a session the app speaks the phone's language again.
        if (languageManager.isTargetLocaleDifferent(activity)) activity.recreate()
    }

    fun onPause() {
        clear()
    }
}
