/*
 * Wraps a SyncOperatorBase as a UnitIdentityConsumerPayment. Kotlin interface delegation supplies,
 * from idConsumer, every member of that interface not overridden here, and explicit overrides send
 * the rest to base. Construction lays out the screen through base at once. exitTransformer steps
 * through the pending activations: while activationList is non-empty, each emitted list of
 * identification results opens either the next activation's application screen or, after the last
 * one, the account details. With no activations it falls back to transformer.
 */
package za.ui.fragment.sync

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.ObservableTransformer

import za.brilera.UnitIdentityConsumerPayment
import za.cyvevan.FormCollectionContext
import za.cyvevan.registration.Registration
import za.zalneren.Persistence
import za.dalvetec.cable.UnitIdentificationResult
import za.ui.FragmentCreationContext
import za.ui.Navigator
import za.ui.fragment.sync.application.PostRegistrationActivationHandler

/**
 * idConsumer is a plain parameter rather than a property because only the delegation clause uses
 * it.
 */
class SyncOperatorPayment(
        private val base: SyncOperatorBase,
        idConsumer: UnitIdentityConsumerPayment)
    : SyncOperatorBase, UnitIdentityConsumerPayment by idConsumer {

    /**
     * base is assigned before this block, so the setters and the creationContext and persistence
     * getters already read its state.
     */
    init {
        setTitle(creationContext)
        setBody()
        setCards()
        setToolbar(creationContext, persistence)
        setButton()
    }

    /**
     * Read from base; navigator below is the one exitTransformer uses to change screens.
     */
    override val locationReader get() = base.locationReader

    override val persistence get() = base.persistence

    override val requestMaker get() = base.requestMaker

    override val navigator: Navigator?
        get() = base.navigator

    // With activations pending, moves on to the next activation, or to the account details after the last one.
    override val exitTransformer: ObservableTransformer<*, *>
        get() =
            if (activationList.isEmpty()) transformer
            else ObservableTransformer<List<UnitIdentificationResult>, List<UnitIdentificationResult>> { upstream -> upstream.observeOn(AndroidSchedulers.mainThread())
                    .doOnNext{
                        // Whether to step through activations is decided when the getter is read,
                        // so activationList must be filled by then. Items pass through doOnNext
                        // unchanged after observeOn, so both navigator calls run on the Android
                        // main thread and are skipped when navigator is null.
                        navigator?.hideLoadingScreen()
                        // With three activations, index 0 opens activationApplication at index 1
                        // and index 1 opens it at index 2, while index 2 gives 3 >= 3 and opens
                        // accountDetails.
                        navigator?.showScreens(true,
                                when {
                                    // accountDetails receives the last result of the emitted list,
                                    // so that list must not be empty here; the other branch copies
                                    // both lists into new ArrayLists and marks the next screen
                                    // with the PAYMENT context.
                                    index+1 >= activationList.size ->
                                        fragmentMaker.accountDetails(
                                                it.last())
                                    else -> fragmentMaker.activationApplication(
                                                activationList = ArrayList(activationList),
                                                activationIndex = index+1,
                                                context = FragmentCreationContext.PAYMENT,
                                                unitInfoList = ArrayList(it))
        })                }}

    /**
     * The transformer comes from the caller; this forward never reads the exitTransformer
     * property.
     */
    override fun begin(exitTransformer: ObservableTransformer<*, *>) = base.begin(exitTransformer)

    override fun clear() = base.clear()

    override val activation get() = base.activation

    override val activationList get() = base.activationList

    override val activity get() = base.activity

    override val arguments get() = base.arguments

    override val bodyText get() = base.bodyText

    override val button get() = base.button

    override val cardContainer get() = base.cardContainer

    override val complexExceptionReporter get() = base.complexExceptionReporter

    override val creationContext get() = base.creationContext

    override var databaseDisposable
        get() = base.databaseDisposable
        set(disposable) { base.databaseDisposable = disposable }

    override val disposables get() = base.disposables

    override val handlesBackPress get() = base.handlesBackPress

    override val imageLoader get() = base.imageLoader

    /**
     * exitTransformer treats this as the current activation's position and opens the screen for
     * index+1.
     */
    override val index get() = base.index

    override fun getNewRegistrationTransformer(postRegistrationActivationHandler: PostRegistrationActivationHandler, registration: Registration) =
            base.getNewRegistrationTransformer(postRegistrationActivationHandler, registration)

    /**
     * Writes go to base; unlike SyncOperatorExisting, this class's exitTransformer never reads it.
     */
    override var newTradeInRegistration
        get() = base.newTradeInRegistration
        set(registration) { base.newTradeInRegistration = registration }

    override val replacementNewActivation get() = base.replacementNewActivation

    override val replacementUnitData get() = base.replacementUnitData

    override val staticWrapper get() = base.staticWrapper

    override fun getTitle(creationContext: FragmentCreationContext?, formCollectionContext: FormCollectionContext?) =
            base.getTitle(creationContext, formCollectionContext)

    override val titleText get() = base.titleText

    override val toolbarBuilder get() = base.toolbarBuilder

    override val unitInfo get() = base.unitInfo

    override val unitInfoList get() = base.unitInfoList

    override val unitOperator get() = base.unitOperator

    override fun onPause() = base.onPause()

    override fun onRequestPermissionsResult(requestCode: Int, result: Map<String, Int>, exitTransformer: ObservableTransformer<*, *>) = base.onRequestPermissionsResult(requestCode, result, exitTransformer)

    override fun onResume(exitTransformer: ObservableTransformer<*, *>) = base.onResume(exitTransformer)

    override fun readAndPut() = base.readAndPut()

    override fun setBody() = base.setBody()

    override fun setButton() = base.setButton()

    override fun setCards() = base.setCards()

    override fun setTitle(creationContext: FragmentCreationContext?) = base.setTitle(creationContext)

    override fun setToolbar(creationContext: FragmentCreationContext?, persistence: Persistence) = base.setToolbar(creationContext, persistence)

    override fun writeAndPatch(payload: Pair<*, *>) = base.writeAndPatch(payload)
}
