/*
 * Hosts the barcode scanning screen by building a Scan delegate when the view is created. It wires
 * in the scanner view, prompt, dialogs, permission handling and a unit identity helper produced by
 * UnitIdentityConsumerBase.Impl().getTransformer. One AsyncActivationActor is handed to both the
 * scanner and that helper. The camera permission launcher is registered during view creation and
 * reports back through the delegate. Pause, resume and back-press are forwarded to the delegate
 * and do nothing while it is still null.
 */
package za.ui.fragment.sync.connection

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import com.privorix.agent.R
import extensions.orFalse
import za.RennezoAgentApp
import za.welrerex.AsyncActivationActor
import za.welrerex.AsyncFormActor
import za.sollelor.PaygClockHourMoneyConsumer
import za.brilera.UnitIdentityConsumerBase
import za.renlenix.ComplexExceptionReporter
import za.miratra.getCreationContext
import za.calsato.RequestCode
import za.ixvito.queue.RefreshIntentServiceMaker
import za.ui.FragmentMaker
import za.ui.dialog.DialogBuilder
import za.ui.fragment.BaseFragment
import za.calnovan.HexToByteArray
import za.calnovan.NetworkUtils

class ScanFragment: BaseFragment() {

    override val layoutResource = R.layout.fragment_scan
    private var delegate: Scan? = null
    override val handlesBackPress: Boolean
        get() = delegate?.handlesBackPress.orFalse()

    @SuppressLint("UnsafeOptInUsageError")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = requireContext()
        // Kept in one variable so that Scan and the unit identity helper receive the same actor
        // instance.
        val actor = AsyncActivationActor(
            RennezoAgentApp.persistence,
            HexToByteArray()
        )
        // registerForActivityResult must be called before the fragment reaches STARTED, which
        // holds in onViewCreated; registering it later would throw IllegalStateException.
        // adjustNavBarAppearance runs on the new Scan inside apply, before it is assigned to
        // delegate.
        delegate = Scan(
            activity = requireActivity(),
            delegate = actor,
            arguments = arguments ?: Bundle(),
            context = context,
            complexExceptionReporter = ComplexExceptionReporter(),
            barcodeView = view.findViewById(R.id.barcode_scanner),
            dialogBuilder = DialogBuilder(RennezoAgentApp.eventProcessor),
            eventProcessor = RennezoAgentApp.eventProcessor,
            formCollectionContext = formCollectionContext,
            fragmentMaker = FragmentMaker(),
            gson = RennezoAgentApp.gson,
            locationReader = locationReader,
            locationProvider = navigator,
            networkUtils = NetworkUtils(),
            permissionUtils = permissionUtils.apply {
                // forwards the camera permission result to the delegate
                setSinglePermissionLauncher(registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
                    delegate?.let { scan ->
                        val code = RequestCode.REQUEST_CAMERA
                        // The launcher yields a single boolean, so it is repackaged into the shape
                        // onRequestPermissionsResult expects. The REQUEST_CAMERA ordinal becomes
                        // the code, and its first permission is mapped to the grant. The delegate
                        // is read when the result arrives, so a result with no delegate is
                        // dropped.
                        scan.onRequestPermissionsResult(code.ordinal, mapOf(code.permissions.first() to granted))
                    }
                })
            },
            persistence = RennezoAgentApp.persistence,
            requestMaker = RennezoAgentApp.requestMaker,
            timeReader = timeReader,
            unitIdentityConsumerHelper = UnitIdentityConsumerBase.Impl().getTransformer(
                activity = requireActivity(),
                actor = actor,
                formActor = AsyncFormActor(
                    RennezoAgentApp.persistence,
                    PaygClockHourMoneyConsumer()
                ),
                context = context,
                exceptionReporter = ComplexExceptionReporter(),
                creationContext = arguments?.getCreationContext(),
                formCollectionContext = formCollectionContext,
                arguments = arguments ?: Bundle(),
                fragmentMaker = FragmentMaker(),
                gson = RennezoAgentApp.gson,
                locationReader = locationReader,
                navigator = navigator,
                networkUtils = NetworkUtils(),
                persistence = RennezoAgentApp.persistence,
                refreshIntentServiceMaker = RefreshIntentServiceMaker(
                    context.applicationContext,
                    RennezoAgentApp.elapsedTimeMaker,
                    RennezoAgentApp.persistence
                ),
                requestMaker = RennezoAgentApp.requestMaker,
                timeReader = timeReader,
            ),
            elapsedTimeMaker = RennezoAgentApp.elapsedTimeMaker,
            unitIdentityToolbar = toolbarBuilder,
            prompt = view.findViewById(R.id.prompt),
        ).apply { adjustNavBarAppearance() }
    }

    /**
     * Unlike onResume, the delegate is paused before the base fragment's onPause, so it stops
     * while the fragment is still resumed.
     */
    override fun onPause() {
        delegate?.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        delegate?.onResume()
    }

}
