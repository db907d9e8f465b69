/*
 * Runs a cable sync screen for a unit, choosing its behaviour from the creation context stored in
 * the fragment arguments. The fragment first builds a cable UnitOperator, which layers an APC link
 * over a physical layer and adds audio levels and an audio-permission launcher. It then builds one
 * SyncOperatorBase that holds the views and the argument data. Finally it wraps that base in the
 * one SyncOperator variant that fits the creation context. The operator is set up before delegate
 * is assigned, so both its start callback and the permission callback read delegate only when they
 * fire. Resume, pause and back press go to whichever delegate was chosen.
 */
package za.ui.fragment.sync

import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.activity.result.contract.ActivityResultContracts
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.rennezo.libcable.phonematching.PhoneMatcher
import com.privorix.agent.R

import io.reactivex.rxjava3.core.ObservableTransformer

import util.buildVersionIsAtLeast

import za.RennezoAgentApp
import za.AudioLevelsManager
import za.PhotoImageLoader
import za.StaticWrapper
import za.welrerex.AsyncActivationActor
import za.welrerex.AsyncFormActor
import za.sollelor.PaygClockHourMoneyConsumer
import za.brilera.UnitIdentityConsumerExisting
import za.brilera.UnitIdentityConsumerForm
import za.brilera.UnitIdentityConsumerPayment
import za.brilera.UnitIdentityConsumerReplacement
import za.renlenix.ComplexExceptionReporter
import za.miratra.getParcelableArrayListCompat
import za.miratra.getReplacementActivation
import za.miratra.getReplacementUnitData
import za.cyvevan.activation.Activation
import za.calsato.RequestCode
import za.ixvito.queue.RefreshIntentServiceMaker
import za.zalneren.FileHandler
import za.dalvetec.cable.UnitIdentificationResult
import za.dalvetec.cable.apc.APCLinkLayer
import za.dalvetec.cable.apc.APCPhysicalLayer
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.InterUnitSelectionBackHandler
import za.ui.dialog.DialogBuilder
import za.ui.fragment.BaseFragment
import za.calnovan.HexToByteArray
import za.calnovan.NetworkUtils

class CableSyncFragment : BaseFragment() {
    /**
     * Null until onViewCreated runs. It stays null if the creation context matches no branch of
     * the when below, in which case every forward becomes a no-op.
     */
    private var delegate: SyncOperatorBase? = null

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Null when there are no arguments or the key is absent.
        val creationContext: FragmentCreationContext? =
            arguments?.let {
                // The typed getSerializable overload is only available from API 33 on
                if (buildVersionIsAtLeast(Build.VERSION_CODES.TIRAMISU)) {
                    it.getSerializable("KEY_CREATION_CONTEXT", FragmentCreationContext::class.java)
                } else {
                    // On older API levels the untyped lookup is narrowed with a safe cast, so a
                    // value of any other type becomes null.
                    it.getSerializable("KEY_CREATION_CONTEXT") as? FragmentCreationContext
                }
            }
        // Built from the device's Build fields. Its matchingAttributes feed AudioLevelsManager,
        // and the matcher itself is also handed to the cable operator.
        val phoneSettings =
            PhoneMatcher(
                phoneBrand = Build.BRAND,
                phoneManufacturer = Build.MANUFACTURER,
                phoneModel = Build.MODEL,
                phoneDevice = Build.DEVICE,
                phoneHardware = Build.HARDWARE,
            )
        // These shared instances are reused by the base operator and by the identity consumers
        // built further down.
        val requestMaker = RennezoAgentApp.requestMaker
        val exceptionReporter = ComplexExceptionReporter()
        val persistence = RennezoAgentApp.persistence
        val context = requireContext()
        // The physical layer is created once and wrapped by the link layer. While building the
        // operator, a permission launcher is also registered on the shared permissionUtils
        // instance.
        val cableOperator =
            APCPhysicalLayer().let { electricalLayer ->
                UnitOperator.CableImpl(
                    apcLink = APCLinkLayer(electricalLayer),
                    audioLevelsManager =
                        AudioLevelsManager(
                            context = requireActivity(),
                            errorReporter = RennezoAgentApp.reporter,
                            phoneSettings = phoneSettings.matchingAttributes,
                        ),
                    dialogBuilder = DialogBuilder(RennezoAgentApp.eventProcessor),
                    permissionUtils =
                        permissionUtils.also {
                            // Forwards the audio permission result to the active sync operator
                            permissionUtils.setSinglePermissionLauncher(
                                registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
                                    delegate?.let {
                                        // The single boolean from the launcher is turned into the
                                        // shape of a permission result. It becomes the
                                        // REQUEST_AUDIO ordinal plus a map from the first audio
                                        // permission to GRANTED or DENIED. If delegate is still
                                        // null, the result is dropped.
                                        it.onRequestPermissionsResult(
                                            RequestCode.REQUEST_AUDIO.ordinal,
                                            mapOf(RequestCode.REQUEST_AUDIO.permissions.first() to if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED),
                                            it.exitTransformer,
                                        )
                                    }
                                },
                            )
                        },
                    phoneMatcher = phoneSettings,
                )
            }.also {
                // The exchange is started through a lambda because delegate is only assigned
                // further down. At this point delegate is still null, so reading it eagerly would
                // hand the operator null.
                it.init(
                    requireActivity(),
                    arguments ?: Bundle(),
                    { delegate?.let { operator -> operator.begin(operator.exitTransformer) } },
                    view.findViewById(R.id.next_button),
                )
            }
        // Missing arguments fall back to defaults: deviceIndex becomes -1, and the activation and
        // unit identity lists become empty. The exitTransformer returns its input observable
        // unchanged. getDrawable loads a vector drawable from a resource id using the current
        // theme.
        val baseOperator =
            SyncOperatorBase.Impl(
                activity = requireActivity(),
                devices = arguments?.getParcelableArrayListCompat<Activation>("KEY_ACTIVATION_LIST")?.toList().orEmpty(),
                deviceIndex = arguments?.getInt("KEY_ACTIVATION_INDEX", -1) ?: -1,
                arguments = arguments ?: Bundle(),
                instructionTextView = view.findViewById(R.id.body_text),
                nextButton = view.findViewById(R.id.next_button),
                cardContainer = view.findViewById(R.id.card_container),
                exceptionReporter = exceptionReporter,
                elapsedTime = RennezoAgentApp.elapsedTimeMaker,
                exitTransformer =
                    ObservableTransformer { input ->
                        input
                    },
                getDrawable = {
                    VectorDrawableCompat.create(
                        resources,
                        it,
                        context.theme,
                    )
                },
                toolbarIcon = view.findViewById(R.id.icon),
                imageLoader =
                    PhotoImageLoader(
                        fileHandler = FileHandler(),
                        persistence = RennezoAgentApp.persistence,
                        coil = coil,
                    ),
                locationReader = locationReader,
                navigator = navigator,
                persistence = persistence,
                requestMaker = requestMaker,
                existingActivation = arguments?.getReplacementActivation(),
                bluetoothDeviceId = arguments?.getReplacementUnitData(),
                staticWrapper = StaticWrapper(),
                titleText = view.findViewById(R.id.title_text),
                toolbarSetter = toolbarBuilder,
                unitIdentities =
                    arguments?.getParcelableArrayListCompat<UnitIdentificationResult>("KEY_UNIT_IDENTITY_LIST")
                        ?.toList().orEmpty(),
                unitOperator = cableOperator,
            )
        // A single FragmentMaker is shared by whichever identity consumer gets built.
        val creator = FragmentMaker()
        // Passed to the Existing and Form variants only; the Payment and Replacement branches do
        // not receive it.
        val refreshService =
            RefreshIntentServiceMaker(
                context = context.applicationContext,
                elapsedTimeMaker = RennezoAgentApp.elapsedTimeMaker,
                persistence = persistence,
            )
        // Branches are checked in order and the first match wins. EXISTING_ACCOUNT and PAYMENT are
        // matched by equality before any flag is checked. So a context whose isReplacement and
        // isRegistration flags are both true ends up with the Replacement variant. A null context,
        // or one that fits no branch, leaves delegate null.
        delegate =
            when {
                // This consumer receives the nullable activity property, whereas the Form branch
                // uses requireActivity.
                creationContext == FragmentCreationContext.EXISTING_ACCOUNT ->
                    SyncOperatorExisting(
                        base = baseOperator,
                        idConsumer =
                            UnitIdentityConsumerExisting.Impl(
                                hostActivity = activity,
                                creator = creator,
                                navigator = navigator,
                            ),
                        formContext = formCollectionContext,
                        refreshMaker = refreshService,
                    )

                // The Payment variant gets its own AsyncActivationActor, which uses a
                // hex-to-byte-array converter, and it reads the app-wide gson.
                creationContext == FragmentCreationContext.PAYMENT ->
                    SyncOperatorPayment(
                        base = baseOperator,
                        idConsumer =
                            UnitIdentityConsumerPayment.Impl(
                                asyncActivationActor =
                                    AsyncActivationActor(
                                        persistence = persistence,
                                        byteArrayMaker = HexToByteArray(),
                                    ),
                                context = requireContext(),
                                creator = creator,
                                gson = RennezoAgentApp.gson,
                                locationReader = locationReader,
                                navigator = navigator,
                                networkUtils = NetworkUtils(),
                                persistence = persistence,
                                requestMaker = requestMaker,
                                timeReader = timeReader,
                            ),
                    )

                // The Replacement consumer receives the arguments bundle, so it can read the
                // replacement data the base operator also uses.
                creationContext?.isReplacement == true ->
                    SyncOperatorReplacement(
                        base = baseOperator,
                        idConsumer =
                            UnitIdentityConsumerReplacement.Impl(
                                arguments ?: Bundle(),
                                creator,
                                navigator,
                            ),
                    )

                // Covers both registration and prospect contexts. Besides the identity consumer,
                // this variant gets an InterUnitSelectionBackHandler tied to the same creation
                // context and form context. That handler takes gson from the persistence mapper,
                // while the consumer takes the app-wide instance. It also builds a separate
                // AsyncActivationActor from the one the Payment branch makes.
                creationContext?.isRegistration == true || creationContext?.isProspect == true ->
                    SyncOperatorForm(
                        base = baseOperator,
                        idConsumer =
                            UnitIdentityConsumerForm.Impl(
                                hostActivity = requireActivity(),
                                asyncActivationActor =
                                    AsyncActivationActor(
                                        persistence = persistence,
                                        byteArrayMaker = HexToByteArray(),
                                    ),
                                asyncFormActor =
                                    AsyncFormActor(
                                        persistence = persistence,
                                        paygClockHourMoneyConsumer = PaygClockHourMoneyConsumer(),
                                    ),
                                exceptionReporter = exceptionReporter,
                                context,
                                creationContext = creationContext,
                                formCollectionContext = formCollectionContext,
                                arguments = arguments ?: Bundle(),
                                creator = creator,
                                gson = RennezoAgentApp.gson,
                                navigator = navigator,
                                networkUtils = NetworkUtils(),
                                persistence = persistence,
                                refreshService = refreshService,
                                requestMaker = requestMaker,
                                timeReader = timeReader,
                            ),
                        interBack =
                            InterUnitSelectionBackHandler.Impl(
                                creationContext = creationContext,
                                formContext = formCollectionContext,
                                navigator = navigator,
                                gson = persistence.mapper.gson,
                            ),
                    )

                else -> null
            }
    }

    /**
     * Supplies the ids looked up in onViewCreated, including the next button that both the
     * operator and the base operator receive.
     */
    override val layoutResource: Int = R.layout.fragment_activation

    /**
     * False when no delegate was chosen.
     */
    override val handlesBackPress: Boolean
        get() = delegate?.handlesBackPress == true

    override fun onResume() {
        super.onResume()
        // The delegate receives its own exitTransformer back, which as built above passes the
        // observable through unchanged.
        delegate?.let { it.onResume(it.exitTransformer) }
    }

    override fun onPause() {
        super.onPause()
        // Here the delegate pauses after the base fragment, unlike the stock selection screen,
        // which pauses its delegate first.
        delegate?.onPause()
    }
}
