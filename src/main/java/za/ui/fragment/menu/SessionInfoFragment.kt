/*
 * Wires the session info screen by finding its login, contact and button views and collecting
 * app-wide services in onViewCreated. It then passes everything to a SessionInfo delegate, along
 * with four small callbacks. Two of these reach back into the fragment or the app: one clears the
 * application's initialized flag, and one opens the keyboard on the email field. Afterwards only
 * onPause is forwarded; the delegate gets no resume call.
 */
package za.ui.fragment.menu

import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.privorix.agent.R
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import za.RennezoAgentApp
import za.renlenix.ComplexExceptionReporter
import za.ui.dialog.DialogBuilder
import za.ui.fragment.BaseFragment

class SessionInfoFragment : BaseFragment() {

    /**
     * Stays null until the view exists, so onPause before that does nothing.
     */
    private var delegate: SessionInfo? = null
    override val layoutResource: Int = R.layout.fragment_session_info

    /**
     * This Bundle is the saved state. Because it is named arguments, inside this method arguments
     * means it, not the fragment's arguments property.
     */
    override fun onViewCreated(
        view: View,
        arguments: Bundle?
    ) {
        super.onViewCreated(
            view,
            arguments
        )

        val emailAddress: TextInputEditText = view.findViewById(R.id.email_address_text)
        val activity = requireActivity()
        val complexExceptionReporter = ComplexExceptionReporter()
        val context = requireContext()
        val eventProcessor = RennezoAgentApp.eventProcessor
        val dialogBuilder = DialogBuilder(eventProcessor)
        val elapsedTimeMaker = RennezoAgentApp.elapsedTimeMaker
        val errorReporter = RennezoAgentApp.reporter
        val fragmentMaker = za.ui.FragmentMaker()
        // Flag 0 is Html.FROM_HTML_MODE_LEGACY, so the delegate gets spans made with legacy
        // paragraph spacing.
        val fromHtmlFunc: (String) -> Spanned = { text -> Html.fromHtml(text, 0) }
        // Each of these local copies reads the inherited property once, at view creation. The
        // delegate keeps that value even if the property changes later.
        val languageManager = languageManager
        val loginLabel: TextView =
            view.findViewById(R.id.activity_agent_session_info_textview_login_label)
        val loginName: TextView =
            view.findViewById(R.id.activity_agent_session_info_textview_login_name)
        val loginContainer: ViewGroup = view.findViewById(R.id.logged_in_as_container)
        val logoutButton: View = view.findViewById(R.id.logout_button)
        val navigator = navigator
        val persistence = RennezoAgentApp.persistence
        val refreshButton: View = view.findViewById(R.id.activity_agent_session_info_button_refresh)
        val requestMaker = RennezoAgentApp.requestMaker
        // Only clears the app-wide initialized flag; the delegate sees just a function and never
        // touches RennezoAgentApp directly.
        val resetSession: () -> Unit = {
            RennezoAgentApp.initialized =
                false

        }
        val statusObservable = statusObservable
        // Passed as read, without the non-null assertion that BalanceFragment applies.
        val toolbarBuilder = toolbarBuilder
        val emailAddressInputLayout: TextInputLayout =
            view.findViewById(R.id.email_address_input_layout)
        val phoneNumberText: TextView = view.findViewById(R.id.phone_number_text)
        val phoneNumberTooltip: TextView = view.findViewById(R.id.phone_number_tooltip)
        // Binds the fragment's keyboard helper to the email field, so the delegate can focus it
        // without holding the fragment.
        val showKeyboard: () -> Unit = {
            showKeyboard(emailAddress)
        }
        delegate = SessionInfo(
            activity,
            complexExceptionReporter,
            context,
            dialogBuilder,
            elapsedTimeMaker,
            errorReporter,
            fragmentMaker,
            fromHtmlFunc,
            languageManager,
            loginLabel,
            loginName,
            loginContainer,
            logoutButton,
            navigator,
            persistence,
            refreshButton,
            requestMaker,
            resetSession,
            statusObservable,
            toolbarBuilder,
            emailAddressInputLayout,
            emailAddress,
            phoneNumberText,
            phoneNumberTooltip,
            showKeyboard
        )
    }

    /**
     * Pausing the delegate first lets it stop its work while the fragment is still fully active.
     */
    override fun onPause() {

        delegate?.onPause()

        super.onPause()
    }
}
