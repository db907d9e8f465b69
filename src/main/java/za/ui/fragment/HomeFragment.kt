/*
 * Builds the home screen by collecting app-wide objects from RennezoAgentApp, properties inherited
 * from BaseFragment and the action cards in the layout, then passing them with small lambdas to a
 * Home delegate. The fragment keeps that delegate for as long as the view exists. A location
 * permission launcher is registered here, and each granted or denied result goes to the delegate
 * through onRequestPermissionsResult. onResume and onPause only forward to the delegate, using
 * safe calls because it is unset until onViewCreated runs.
 */
package za.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.text.SpannableString
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.content.res.AppCompatResources
import com.privorix.agent.R
import java.io.File
import za.RennezoAgentApp
import za.AppUpdateMaintainer
import za.BuildConfig
import za.welrerex.AsyncFormActor
import za.sollelor.PaygClockHourMoneyConsumer
import za.renlenix.ComplexExceptionReporter
import za.cyvevan.LoginToken
import za.cyvevan.User
import za.calsato.RequestCode
import za.ixvito.queue.RefreshIntentServiceMaker
import za.ui.FragmentMaker
import za.ui.card.GenericActionCardView
import za.ui.dialog.DialogBuilder

class HomeFragment : BaseFragment() {

    /**
     * Null until onViewCreated runs, and replaced with a new Home each time the view is recreated.
     */
    private var delegate: Home? = null

    override val layoutResource = R.layout.fragment_home

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = requireActivity()
        val ctx = requireContext()
        val fragmentMaker = FragmentMaker()
        val persistence = RennezoAgentApp.persistence
        val refreshIntentServiceMaker =
            RefreshIntentServiceMaker(ctx.applicationContext, RennezoAgentApp.elapsedTimeMaker, persistence)
        val updateMaintainer = AppUpdateMaintainer(BuildConfig.VERSION_CODE, persistence)
        val formActor = AsyncFormActor(persistence, PaygClockHourMoneyConsumer())
        val reporter = ComplexExceptionReporter()
        val fragmentContainer = view.findViewById<ViewGroup>(R.id.home_content_container)
        val currentTimeProvider = RennezoAgentApp.currentTimeProvider
        val dialogBuilder = DialogBuilder(RennezoAgentApp.eventProcessor)
        val elapsedTimeMaker = RennezoAgentApp.elapsedTimeMaker
        val errorReporter = RennezoAgentApp.reporter
        val eventProcessor = RennezoAgentApp.eventProcessor
        val existingAccountAuthentication =
            view.findViewById<GenericActionCardView>(R.id.existing_account_singular)
        // Inherited properties are copied into locals once, so Home gets the values they hold when
        // the view is created rather than re-reading them later.
        val formCollectionContext = formCollectionContext
        val gson = RennezoAgentApp.gson
        val isRightToLeft = isRightToLeft
        val navigator = navigator
        val existingAccountRegistration =
            view.findViewById<GenericActionCardView>(R.id.new_application_merchant)
        val newAccountRegistration =
            view.findViewById<GenericActionCardView>(R.id.new_account_registration)
        val newProspectRegistration =
            view.findViewById<GenericActionCardView>(R.id.new_prospect_capture)
        val timeReader = timeReader
        val permissionsUtils = permissionUtils
        // The launcher is registered in onViewCreated, which runs before the fragment starts, as
        // registerForActivityResult requires. When the user grants the request, the delegate
        // receives REQUEST_LOCATION.ordinal and a one-entry map from that request's first
        // permission to true. A result arriving while delegate is null is dropped.
        permissionsUtils.setSinglePermissionLauncher(
            registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
                delegate?.onRequestPermissionsResult(
                    RequestCode.REQUEST_LOCATION.ordinal,
                    mapOf(RequestCode.REQUEST_LOCATION.permissions.first() to isGranted)
                )
            })
        val onProspectListTap = view.findViewById<GenericActionCardView>(R.id.portfolio)
        val requestMaker = RennezoAgentApp.requestMaker
        val onViewSalesNumbersTap = view.findViewById<GenericActionCardView>(R.id.view_sales_numbers)
        val onViewStockTap = view.findViewById<GenericActionCardView>(R.id.view_stock)
        val onViewTasksTap = view.findViewById<GenericActionCardView>(R.id.view_tasks)
        val toolbarBuilder = toolbarBuilder
        val welcomeLabel = view.findViewById<TextView>(R.id.welcome_text)
        val viewLifecycleOwner = viewLifecycleOwner
        // Missing arguments, or a bundle without this key, both give false.
        val shouldPreventImmediatePermissionRequest: Boolean = arguments?.getBoolean(
            "KEY_SHOULD_DELAY_PERMISSION_REQUEST"
        ) ?: false
        // The arguments are positional. Several share the type GenericActionCardView, so
        // reordering them would still compile but hand Home the wrong cards. The lambdas defer
        // work until Home calls them: drawable lookup, the debug check on a token, reading and
        // setting RennezoAgentApp.initialized, building the location-settings intent, wrapping
        // text in SpannableString, and measuring usable bytes on the volume holding filesDir.
        delegate = Home(
            activity,
            updateMaintainer,
            formActor,
            reporter,
            ctx,
            fragmentContainer,
            currentTimeProvider,
            dialogBuilder,
            { AppCompatResources.getDrawable(ctx, it) },
            elapsedTimeMaker,
            errorReporter,
            eventProcessor,
            existingAccountAuthentication,
            formCollectionContext,
            fragmentMaker,
            gson,
            { token: LoginToken -> User.isDebug(token) },
            { RennezoAgentApp.initialized },
            isRightToLeft,
            { Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS) },
            navigator,
            newAccountRegistration,
            existingAccountRegistration,
            newProspectRegistration,
            timeReader,
            permissionsUtils,
            persistence,
            onProspectListTap,
            refreshIntentServiceMaker,
            requestMaker,
            onViewSalesNumbersTap,
            { RennezoAgentApp.initialized = true },
            { SpannableString(it) },
            onViewStockTap,
            onViewTasksTap,
            toolbarBuilder,
            { File(activity.filesDir.absoluteFile.toString()).usableSpace },
            welcomeLabel,
            viewLifecycleOwner,
            shouldPreventImmediatePermissionRequest
        )
    }

    override fun onResume() {
        super.onResume()
        delegate?.onResume()
    }

    override fun onPause() {
        // The delegate is cleared before super.onPause, while the fragment is still in the resumed
        // state.
        delegate?.clear()
        super.onPause()
    }
}
