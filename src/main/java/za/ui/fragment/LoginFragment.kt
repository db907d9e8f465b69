/*
 * Sets up the login screen once its view exists by handing its views, the app-wide services and
 * callbacks to a Login delegate, then forwards resume and pause to it. The widget callback
 * refreshes every launcher widget, which redraws the logo from the current session.
 */
package za.ui.fragment

import android.os.Bundle
import android.view.View
import com.privorix.agent.R
import za.RennezoAgentApp
import za.renlenix.ComplexExceptionReporter
import za.ui.AppLauncherWidgetManager
import za.ui.dialog.DialogBuilder

/**
 * Fragment for the login panel. Implementation is delegated to Login.
 */
class LoginFragment : BaseFragment() {

    /**
     * Gets the display layout to use for this screen.
     */
    override val layoutResource: Int = R.layout.fragment_login

    /**
     * Assigned only in onViewCreated; reading it before then, as in onResume or onPause without a
     * created view, throws UninitializedPropertyAccessException.
     */
    private lateinit var delegate: Login

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val activity = requireActivity()

        val agentApp = RennezoAgentApp
        val eventProcessor = agentApp.eventProcessor
        // Without fragment arguments an empty Bundle is passed, so Login always receives a
        // non-null bundle.
        val intent = arguments ?: Bundle()

        // A new delegate is built on every view creation, so a recreated view gets a Login bound
        // to its own new widgets.
        delegate = Login(
            activity,
            intent,

            view.findViewById(R.id.forgot_password_button),
            view.findViewById(R.id.login_button),

            ComplexExceptionReporter(),
            requireContext(),
            DialogBuilder(eventProcessor),
            eventProcessor,
            onHideKeyboard = { hideKeyboard() },

            isRightToLeft(),
            languageManager,

            view.findViewById(R.id.logged_out_card),
            navigator,

            view.findViewById(R.id.activity_login_edittext_password),

            view.findViewById(R.id.activity_login_password_visible_toggle),

            agentApp.persistence,
            agentApp.reporter,
            agentApp.requestMaker,
            toolbarBuilder,

            onUpdateWidgets = { AppLauncherWidgetManager.updateAllWidgets(activity) },

            view.findViewById(R.id.activity_login_edittext_username)
        )

    }

    override fun onResume() {
        super.onResume()
        delegate.onResume()
    }

    override fun onPause() {
        super.onPause()
        delegate.onPause()
    }
}
