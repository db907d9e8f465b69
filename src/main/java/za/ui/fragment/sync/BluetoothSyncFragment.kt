/*
 * Builds a sync screen whose behaviour lives in a delegate picked by the creation context stored
 * in the fragment arguments. onViewCreated gathers view references, app-wide services and
 * constructor data into one SyncOperatorBase.Impl. It then pairs that base with a unit identity
 * consumer that matches the context, inside an Existing, Payment, Replacement or Form operator.
 * Resume, pause, permission results and the back-press query are then forwarded to that delegate,
 * and each does nothing while no delegate is set.
 */
package za.ui.fragment.sync

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import io.reactivex.ObservableTransformer

import za.RennezoAgentApp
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
import za.cyvevan.activation.Activation
import za.cyvevan.activation.unit_data.UnitData
import za.ixvito.queue.RefreshIntentServiceMaker
import za.zalneren.FileHandler
import za.dalvetec.cable.UnitIdentificationResult
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.InterUnitSelectionBackHandler
import za.ui.fragment.BaseFragment
import za.calnovan.HexToByteArray
import za.calnovan.NetworkUtils
import com.privorix.agent.R

/**
 * Data comes in through constructor parameters rather than arguments. The defaults are empty
 * lists, index -1 and null replacement values, and they are passed unchanged into the base
 * operator.
 */
@SuppressLint("validfragment")
class BluetoothSyncFragment(
  private val activationList: List<Activation> = emptyList(),
  private val index: Int = -1,
  private val replacementNewActivation: Activation? = null,
  private val replacementUnitData: UnitData? = null,
  private val unitInfoList: List<UnitIdentificationResult> = emptyList()
) :
    BaseFragment() {
  override val layoutResource: Int = R.layout.fragment_activation

  /**
   * Set only in onViewCreated. It stays null when the creation context matches no branch, so every
   * forwarding method null-checks it first.
   */
  private var delegate: SyncOperatorBase? = null

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Don't perform Android logic here. Delegate instead.

    // Create necessary bridges between this fragment and the delegate
    val creationContext: FragmentCreationContext? =
        arguments?.getSerializable("KEY_CREATION_CONTEXT") as FragmentCreationContext?
    val exceptionReporter = ComplexExceptionReporter()
    // Throws if the fragment is not attached. The value is captured by the drawableRetriever
    // lambda and by the refresh service makers below.
    val context = requireContext()

    // One base is built and handed to whichever operator is chosen, so the views, services and
    // constructor data are shared rather than rebuilt per branch. The arguments fall back to an
    // empty Bundle. backgroundTransformer is the identity, so this fragment adds no scheduling to
    // the observables.
    val baseImpl = SyncOperatorBase.Impl(
        activationList = activationList,
        bundle = arguments ?: Bundle(),
        exceptionReporter = exceptionReporter,
        index = index,
        requestCodeHandler = activity,
        requestMaker = RennezoAgentApp.requestMaker,
        persistence = RennezoAgentApp.persistence,
        // UI Support
        bodyText = view.findViewById<TextView>(R.id.body_text),
        cardViewContainer = view.findViewById<LinearLayout>(R.id.card_container),
        nextButton = view.findViewById<Button>(R.id.next_button),
        iconImageView = view.findViewById<ImageView>(R.id.icon),
        imageViewLoader = PhotoImageLoader(FileHandler(),
            RennezoAgentApp.persistence,
            picasso),
        locationReader = locationReader,
        navigator = navigator,
        replacementNewActivation = replacementNewActivation,
        replacementUnitData = replacementUnitData,
        staticWrapper = StaticWrapper(),
        titleTextView = view.findViewById<TextView>(R.id.title_text),
        toolbarBuilder = toolbarBuilder,
        unitInfoList = unitInfoList,
        // Utility
        backgroundTransformer = ObservableTransformer { it },
        // interfaces
        elapsedTimeMaker = RennezoAgentApp.elapsedTimeMaker,
        drawableRetriever = { drawable ->
          VectorDrawableCompat.create(resources, drawable, context.theme)
        },
        unitIdentifier = UnitOperator.BluetoothImpl(RennezoAgentApp.reporter)
    )

    // The two fixed values are matched by equality first. Any other non-null context is then
    // sorted by its flags. Replacement is tested before registration or prospect, so a context
    // with both flags gets the replacement operator.
    this.delegate = when (creationContext) {
      FragmentCreationContext.EXISTING_ACCOUNT -> {
        val unitIdentityConsumer = UnitIdentityConsumerExisting.Impl(
            currentActivity = activity,
            fragmentMaker = FragmentMaker(),
            navigator = navigator
        )
        // formCollectionContext is passed here as it stands, possibly null, unlike the form
        // branch, which asserts it.
        SyncOperatorExisting(
            baseImpl,
            unitIdentityConsumer,
            formCollectionContext,
            RefreshIntentServiceMaker(context,
                RennezoAgentApp.elapsedTimeMaker,
                RennezoAgentApp.persistence))
      }
      FragmentCreationContext.PAYMENT -> {
        // timeReader is asserted non-null, so reaching this branch without one throws a
        // NullPointerException while the view is being created.
        val unitIdentityConsumer = UnitIdentityConsumerPayment.Impl(
            activationActor = AsyncActivationActor(RennezoAgentApp.persistence,
                HexToByteArray()),
            currentActivity = activity,
            fragmentMaker = FragmentMaker(),
            gson = RennezoAgentApp.gson,
            locationReader = locationReader,
            navigator = navigator,
            networkUtils = NetworkUtils(),
            persistence = RennezoAgentApp.persistence,
            requestMaker = RennezoAgentApp.requestMaker,
            timeReader = timeReader!!
        )
        SyncOperatorPayment(
            baseImpl,
            unitIdentityConsumer)
      }
      is FragmentCreationContext -> {
        when {
          creationContext.isReplacement -> {
            val unitIdentityConsumer = UnitIdentityConsumerReplacement.Impl(
                arguments ?: Bundle(), FragmentMaker(), navigator)
            SyncOperatorReplacement(
                baseImpl,
                unitIdentityConsumer)
          }
          creationContext.isRegistration || creationContext.isProspect -> {
            // Both formCollectionContext and timeReader are asserted non-null here. Each
            // collaborator is created fresh for this consumer, and the app-wide persistence and
            // request maker are shared with the base.
            val unitIdentityConsumer = UnitIdentityConsumerForm.Impl(
                activity,
                AsyncActivationActor(RennezoAgentApp.persistence,
                    HexToByteArray()),
                AsyncFormActor(RennezoAgentApp.persistence,
                    PaygClockHourMoneyConsumer()),
                exceptionReporter,
                context,
                creationContext,
                formCollectionContext!!,
                arguments ?: Bundle(),
                FragmentMaker(),
                RennezoAgentApp.gson,
                navigator,
                NetworkUtils(),
                RennezoAgentApp.persistence,
                RefreshIntentServiceMaker(context,
                    RennezoAgentApp.elapsedTimeMaker,
                    RennezoAgentApp.persistence),
                RennezoAgentApp.requestMaker,
                timeReader!!
            )

            // Receives the same creationContext as the consumer, passed here as the
            // registrationStep, together with the same formCollectionContext.
            val backHandler = InterUnitSelectionBackHandler.Impl(
                registrationStep = creationContext,
                formCollectionContext = formCollectionContext,
                navigator = navigator
            )
            SyncOperatorForm(
                baseImpl,
                unitIdentityConsumer, backHandler)
          }
          else -> {
            // A context with none of the three flags leaves the delegate null, so the layout shows
            // but the lifecycle forwarding below does nothing.
            null
          }
        }
      }
      else -> {
        null
      }
    }

  }

  override fun onRequestPermissionsResult(
      requestCode: Int,
      permissions: Array<out String>, grantResults: IntArray
  ) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)

    // The exit transformer is fetched from the same delegate and passed back into that delegate's
    // own handler, after the base class has handled the result.
    delegate?.onRequestPermissionsResult(
        requestCode,
        permissions,
        grantResults,
        delegate!!.getExitTransformer()
    )
  }

  // So an activity can know if should call onBackPressed in parent class
  override val handlesBackPress: Boolean
    get() = delegate?.handlesBackPress ?: false

  override fun onResume() {
    super.onResume()

    // Runs on every resume, again with the delegate's own exit transformer.
    delegate?.onResume(delegate!!.getExitTransformer())
  }

  override fun onPause() {
    super.onPause()

    delegate?.onPause()
  }

}
