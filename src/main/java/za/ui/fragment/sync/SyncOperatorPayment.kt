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
 * SyncOperatorBase members are forwarded by hand to base. The remaining
 * UnitIdentityConsumerPayment members, such as transformer and fragmentMaker, come from idConsumer
 * through delegation.
 */
class SyncOperatorPayment(
        private val base: SyncOperatorBase,
        idConsumer: UnitIdentityConsumerPayment)
    : SyncOperatorBase, UnitIdentityConsumerPayment by idConsumer {

    /**
     * Constructor properties are assigned before this block runs, so base is ready when these
     * forwarders use creationContext and persistence.
     */
    init {
        setTitle(creationContext)
        setBody()
        setCards()
        setToolbar(creationContext, persistence)
        setButton()
    }

    /**
     * Explicit overrides take precedence over delegated members, so these four come from base and
     * not from idConsumer.
     */
    override fun getLocationReader() = base.locationReader

    override fun getPersistence() = base.persistence

    override fun getRequestMaker() = base.requestMaker

    override val navigator: Navigator?
        get() = base.navigator

    // With activations pending, moves on to the next activation, or to the account details after the last one.
    override val exitTransformer: ObservableTransformer<*, *>
        get() =
            if (activationList.isEmpty()) transformer
            else ObservableTransformer<List<UnitIdentificationResult>, List<UnitIdentificationResult>> { upstream -> upstream.observeOn(AndroidSchedulers.mainThread())
                    .doOnNext{
                        // Runs on the main thread because of observeOn above. doOnNext passes the
                        // emitted list downstream unchanged.
                        navigator?.hideLoadingScreen()
                        // Both lists are copied into new ArrayLists before they go to the next
                        // screen, so later changes here do not reach it.
                        navigator?.showScreens(true,
                                when {
                                    // With 3 activations, index 0 or 1 opens activation index+1,
                                    // and index 2 opens account details for the last result.
                                    // it.last() throws on an empty list. activationList.isEmpty()
                                    // is checked once, when exitTransformer is read, not for each
                                    // emission.
                                    index+1 >= activationList.size ->
                                        fragmentMaker.accountDetails(
                                                it.last(),
                                                includeTransaction = false )
                                    else -> fragmentMaker.activationApplication(
                                                activationList = ArrayList(activationList),
                                                index = index+1,
                                                isCreatingNew = false,
                                                creationContext = FragmentCreationContext.PAYMENT,
                                                accountList = ArrayList(it))
        })                }}

    override fun begin(exitTransformer: ObservableTransformer<*, *>) = base.begin(exitTransformer)

    override fun clear() = base.clear()

    override fun getActivation() = base.activation

    override fun getActivationList() = base.activationList

    override fun getActivity() = base.activity

    override fun getArguments() = base.arguments

    override fun getBodyText() = base.bodyText

    override fun getButton() = base.button

    override fun getCardContainer() = base.cardContainer

    override fun getComplexExceptionReporter() = base.complexExceptionReporter

    override fun getCreationContext() = base.creationContext

    override fun getDatabaseDisposable() = base.databaseDisposable

    override fun getDisposables() = base.disposables

    override fun getHandlesBackPress() = base.handlesBackPress

    override fun getImageLoader() = base.imageLoader

    override fun getIndex() = base.index

    override fun getNewRegistrationTransformer(postRegistrationActivationHandler: PostRegistrationActivationHandler, registration: Registration): ObservableTransformer<*, *> =
            base.getNewRegistrationTransformer(postRegistrationActivationHandler, registration)

    override fun getNewTradeInRegistration() = base.newTradeInRegistration

    override fun getReplacementNewActivation() = base.replacementNewActivation

    override fun getReplacementUnitData() = base.replacementUnitData

    override fun getStaticWrapper() = base.staticWrapper

    override fun getTitle(creationContext: FragmentCreationContext?, formCollectionContext: FormCollectionContext?) =
            base.getTitle(creationContext, formCollectionContext)

    override fun getTitleText() = base.titleText

    override fun getToolbarBuilder() = base.toolbarBuilder

    override fun getUnitInfo() = base.unitInfo

    override fun getUnitInfoList() = base.unitInfoList

    override fun getUnitOperator() = base.unitOperator

    override fun onPause() = base.onPause()

    override fun onRequestPermissionsResult(requestCode: Int, result: Map<String, Int>, exitTransformer: ObservableTransformer<*, *>) = base.onRequestPermissionsResult(requestCode, result, exitTransformer)

    override fun onResume(exitTransformer: ObservableTransformer<*, *>) = base.onResume(exitTransformer)

    override fun readAndPut() = base.readAndPut()

    override fun setBody() = base.setBody()

    override fun setButton() = base.setButton()

    override fun setCards() = base.setCards()

    override fun setNewTradeInRegistration(registration: Registration?) = base.setNewTradeInRegistration(registration)

    override fun setTitle(creationContext: FragmentCreationContext?) = base.setTitle(creationContext)

    override fun setToolbar(creationContext: FragmentCreationContext?, persistence: Persistence) = base.setToolbar(creationContext, persistence)

    override fun writeAndPatch(payload: Pair<*, *>) = base.writeAndPatch(payload)
}
