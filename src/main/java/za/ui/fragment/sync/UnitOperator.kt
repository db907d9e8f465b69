/*
 * Gives a unit-sync screen its guidance text, handles the audio permission and the headset-jack
 * listener, and builds the RxJava streams that identify a cable unit and push an activation to it.
 * In CableImpl, init checks for or requests the audio permission. A grant, whether already held or
 * reported through onRequestPermissionsResult, leads to onPermissionSuccess, which registers a
 * jack-plug receiver and wires the begin button; onPause unregisters that receiver. The update
 * stream chains an update operation, the extraction of usage data from the APCMessage it emits,
 * and the caller's activation processor, each created again for every subscription.
 */
package za.ui.fragment.sync

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.widget.Button

import com.rennezo.libcable.phonematching.PhoneMatcher
import com.privorix.agent.R

import extensions.orFalse

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

import util.buildVersionIsAtLeast

import za.AudioLevelsManager
import za.cyvevan.SyncProtocol
import za.cyvevan.UnitUsage
import za.cyvevan.activation.Activation
import za.calsato.PermissionUtils
import za.calsato.RequestCode
import za.ixranix.AudioJackPlugReceiver
import za.dalvetec.cable.ExtractUsageDataOperation
import za.dalvetec.cable.FetchCableUnitOperation
import za.dalvetec.cable.UpdateACEDataOperation
import za.dalvetec.cable.UpdateLegacyDataOperation
import za.dalvetec.cable.apc.APCLinkLayer
import za.dalvetec.cable.apc.APCMessage
import za.ui.FragmentCreationContext
import za.ui.dialog.ButtonParameters
import za.ui.dialog.DialogBuilder

sealed interface UnitOperator {
    fun getSubtitleText(
        context: Context?,
        creationContext: FragmentCreationContext?,
        unitNumber: String?,
        kind: String?,
    ): String?

    fun onResume(
        activity: Activity?,
        arguments: Bundle,
        begin: () -> Unit,
        beginButton: Button?,
    )

    fun onPause(context: Context?)

    fun onRequestPermissionsResult(
        activity: Activity?,
        arguments: Bundle,
        begin: () -> Unit,
        beginButton: Button?,
        requestCode: Int,
        result: Map<String, Int>,
    )

    /**
     * Trigger unit identification.
     */
    fun identifyStream(context: Context?): Observable<out Any>

    /**
     * Build [Observable] to process activations.
     *
     * @param syncProtocol Legacy or ACE protocol for cable Units.
     */
    fun updateStream(
        activation: Activation,
        activationProcessor: (UnitUsage) -> Observable<out Any>,
        context: Context?,
        syncProtocol: SyncProtocol,
    ): Observable<out Any>

    /**
     * Handles cable connection and transfer operations for cable Units.
     */
    class CableImpl(
        private val apcLink: APCLinkLayer,
        private val audioLevelsManager: AudioLevelsManager,
        private val dialogBuilder: DialogBuilder,
        private val permissionUtils: PermissionUtils,
        private val phoneMatcher: PhoneMatcher,
    ) : UnitOperator {
        // Non-null only while a headset-plug receiver is registered. The null check in
        // onPermissionSuccess prevents a second registration, and onPause resets it after
        // unregistering so that a later permission success can register again.
        private var audioReceiver: AudioJackPlugReceiver? = null

        override fun getSubtitleText(
            context: Context?,
            creationContext: FragmentCreationContext?,
            unitNumber: String?,
            kind: String?,
        ): String? {
            // A null matchingAttributes means the phone was not matched, so the
            // unsupported-hardware message replaces any connection guidance. The same check
            // decides in onPermissionSuccess whether the begin button is wired at all.
            return if (phoneMatcher.matchingAttributes == null) {
                context?.getString(
                    R.string.dialog_unsupported_hardware_body_html,
                    "3.01.02.001.004",
                    phoneMatcher.identifier
                )
            } else {
                // Branches are tried in order, most specific first. For example, a known kind with
                // a null unitNumber and a null creationContext fails here and on the qualifying
                // branch, then gets the with-type message, because each null-safe `!= true` check
                // passes on null.
                if (unitNumber != null && kind != null
                    && creationContext?.isReplacement != true
                ) {
                    context?.getString(
                        R.string.using_the_payg_cable_connect_to_the_unit_with_number_and_type,
                        unitNumber, kind
                    )
                } else if (creationContext?.isQualifyingUnit == true
                    && kind != null
                ) {
                    context?.getString(R.string.using_the_payg_cable_connect_to_the_qualifying_unit_with_type, kind)
                } else if (creationContext?.isQualifyingUnit != true
                    && kind != null
                    && creationContext?.isReplacement != true
                ) {
                    context?.getString(R.string.using_the_payg_cable_connect_to_the_unit_with_type, kind)
                } else if (creationContext?.isQualifyingUnit == true) {
                    // With no kind, a qualifying unit gets its own message. A non-qualifying
                    // replacement, even with a kind, falls through to the generic message.
                    context?.getString(R.string.using_the_payg_cable_connect_to_the_qualifying_unit)
                } else if (creationContext?.isQualifyingUnit == true) {
                    null
                } else {
                    context?.getString(R.string.using_the_payg_cable_connect_to_the_unit)
                }
            }
        }

        override fun onPause(context: Context?) {
            // Unregister headphone jack plug/unplug receiver if applied.
            audioReceiver?.let {
                // The receiver was registered on the activity, so the context passed here must be
                // that same activity. The field is reset even when the context is null.
                context?.unregisterReceiver(it)
                audioReceiver = null
            }
        }

        override fun onRequestPermissionsResult(
            activity: Activity?,
            arguments: Bundle,
            begin: () -> Unit,
            beginButton: Button?,
            requestCode: Int,
            result: Map<String, Int>,
        ) {
            // A grant takes priority. Otherwise the rationale flag chooses between a dialog that
            // asks again and one that opens settings. A request code with no matching RequestCode
            // skips the rationale check and ends in the settings dialog.
            val permissionGranted = permissionUtils.allPermissionsGranted(requestCode, result)
            val showPermissionRationale = RequestCode.fromOrdinal(requestCode)?.let {
                permissionUtils.shouldShowRequestPermissionRationale(it)
            }.orFalse()
            if (permissionGranted) {
                onPermissionSuccess(activity, arguments, begin, beginButton)
            } else if (showPermissionRationale) {
                // We should show why we need permission.
                showRationaleDialog(activity, true)
            } else {
                // We will be in here if the result is not granted. And if the
                // user has selected "Never Ask Again".
                showRationaleDialog(activity, false)
            }
        }

        private fun showRationaleDialog(
            activity: Activity?,
            requestPermission: Boolean,
        ) {
            // requestPermission sets both the button label and its action: OK requests the audio
            // permission again, Settings opens the permission settings. The label falls back to an
            // empty string when activity is null.
            val body = activity?.getString(R.string.dialog_audio_permission_required_body)
            val okButtonParams = ButtonParameters(
                id = R.id.audio_permission_required_ok_button,
                text = activity?.getString(
                    if (requestPermission) {
                        R.string.button_ok
                    } else {
                        R.string.settings
                    }
                )
                    ?: "",
                onClick = {
                    if (requestPermission) {
                        permissionUtils.requestSinglePermission(RequestCode.REQUEST_AUDIO)
                    } else {
                        permissionUtils.goToPermissionSettings()
                    }
                }
            )

            dialogBuilder.show(
                activity = activity,
                text = body,
                positiveButtonParameters = okButtonParams,
                title = activity?.getString(R.string.permission_required)
            )
        }

        fun onPermissionSuccess(
            activity: Activity?,
            arguments: Bundle,
            begin: () -> Unit,
            beginButton: Button?,
        ) {
            // On unmatched hardware nothing is registered or enabled, and the begin button keeps
            // whatever state it had.
            if (phoneMatcher.matchingAttributes != null) {
                // Auto-connect defaults to on when the argument is absent. The guard on
                // audioReceiver stops repeated permission successes from stacking receivers.
                if (
                    audioReceiver == null
                    && arguments.getBoolean("KEY_AUTO_CONNECT", true)
                ) {
                    // When the receiver reports true, the volume is set before begin runs,
                    // matching the manual button path below. A null activity at setup makes the
                    // callback do nothing.
                    audioReceiver = AudioJackPlugReceiver {
                        if (activity != null && it) {
                            audioLevelsManager.setVolume()
                            begin.invoke()
                        }
                    }
                    val filter = IntentFilter(Intent.ACTION_HEADSET_PLUG)

                    // From TIRAMISU onward the receiver is registered as not exported, so other
                    // apps cannot send broadcasts to it. Older versions use the overload without
                    // flags.
                    if (buildVersionIsAtLeast(Build.VERSION_CODES.TIRAMISU)) {
                        activity?.registerReceiver(audioReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
                    } else {
                        activity?.registerReceiver(audioReceiver, filter)
                    }
                }

                // The button is wired whether or not auto-connect is on, so the user can always
                // start manually once the hardware is matched.
                beginButton?.isEnabled = true
                beginButton?.setOnClickListener {
                    audioLevelsManager.setVolume()
                    begin()
                }
            }
        }

        fun init(
            activity: Activity?,
            arguments: Bundle,
            begin: () -> Unit,
            beginButton: Button?,
        ) {
            val permissions = arrayOf(RequestCode.REQUEST_AUDIO)

            // When the permission is already held, setup runs at once. Otherwise only a request is
            // made here, and onPermissionSuccess is reached only when the caller passes the result
            // to onRequestPermissionsResult.
            if (permissionUtils.isGranted(*permissions)) {
                // Permission has already been granted. Start displaying for cable synchronisation
                onPermissionSuccess(activity, arguments, begin, beginButton)
            } else {
                // Permission is not granted. Request it
                permissionUtils.requestSinglePermission(
                    permission = permissions.first()
                )
            }
        }

        // Observable.create runs the fetch operation once per subscriber on the io scheduler.
        // Identification therefore starts only on subscription, and each new subscription talks to
        // the cable again.
        override fun identifyStream(context: Context?) =
            Observable.create(
                FetchCableUnitOperation(apcLink, context, audioLevelsManager)
            ).subscribeOn(Schedulers.io())

        override fun updateStream(
            activation: Activation,
            activationProcessor: (UnitUsage) -> Observable<out Any>,
            context: Context?,
            syncProtocol: SyncProtocol,
        ): Observable<out Any> =
            Observable.create(
                when (syncProtocol) {
                    // Only CABLE_ACE selects the ACE update. Any other protocol value uses the
                    // legacy operation.
                    SyncProtocol.CABLE_ACE -> UpdateACEDataOperation(
                        apcLink,
                        activation,
                        context,
                        audioLevelsManager
                    )
                    else -> UpdateLegacyDataOperation(
                        apcLink,
                        activation,
                        context,
                        audioLevelsManager
                    )
                }
            ).flatMap {
                // Each item from the update step is cast to APCMessage and turned into usage data
                // using the same protocol. An item of any other type fails the cast, and the
                // stream ends with an error.
                Observable.create(
                    ExtractUsageDataOperation(
                        apcLink,
                        activation,
                        it as APCMessage,
                        syncProtocol,
                        context
                    )
                )
            }.flatMap {
                // Each extracted item must be a UnitUsage. It is passed to the caller's processor,
                // and the processor's emissions become the stream's output. No scheduler is set on
                // this stream, so the operations run on whichever thread subscribes.
                activationProcessor(it as UnitUsage)
            }

        override fun onResume(
            activity: Activity?,
            arguments: Bundle,
            begin: () -> Unit,
            beginButton: Button?,
        ) {
        }
    }
}
