package za.ui.fragment.sync

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableTransformer

import za.brilera.UnitIdentityConsumerExisting
import za.cyvevan.FormCollectionContext
import za.cyvevan.registration.Registration
import za.ixvito.queue.RefreshIntentServiceMaker
import za.zalneren.Persistence
import za.ui.FragmentCreationContext
import za.ui.fragment.sync.application.PostRegistrationActivationHandler

/**
 * Forwards nearly every SyncOperatorBase member to base; only the fragment maker and
 * getTransformer come from idConsumer. formContext may be null and is passed as-is to the
 * post-registration handler.
 */
class SyncOperatorExisting(
        private val base: SyncOperatorBase,
        private val idConsumer: UnitIdentityConsumerExisting,
        private val formContext: FormCollectionContext?,
        private val refreshMaker: RefreshIntentServiceMaker): SyncOperatorBase, UnitIdentityConsumerExisting {

    /**
     * Constructor properties are assigned before this block runs, so base is already set when
     * these forwarders read creationContext and persistence from it.
     */
    init {
        setTitle(creationContext)
        setBody()
        setCards()
        setToolbar(creationContext, persistence)
        setButton()
    }

    // A pending trade-in registration is finished first; otherwise the identity consumer's transformer runs.
    override val exitTransformer: ObservableTransformer<*, *>
        get() = ObservableTransformer<List<*>, Any> { upstream ->
            upstream.flatMap<Any>{ list -> Observable.defer {
                // Wrapped in defer, so newTradeInRegistration is read when each list arrives, not
                // when exitTransformer is read. The cast below is unchecked, so both branches must
                // accept a List upstream.
                Observable.just(list).compose(
                        (if (newTradeInRegistration != null) {
                            // A fresh handler is built for every emitted list, using the
                            // consumer's fragment maker rather than base's.
                            val handler =
                            PostRegistrationActivationHandler.Impl(
                                formContext,
                                idConsumer.fragmentMaker,
                                navigator,
                                persistence,
                                refreshMaker)
                            getNewRegistrationTransformer(handler, newTradeInRegistration!!)
                        } else {
                            // Same transformer that getTransformer returns, so the non-trade-in
                            // exit matches the consumer's normal flow.
                            idConsumer.getTransformer(creationContext)
                        }) as ObservableTransformer<List<*>, Any>)
            } }
        }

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

    /**
     * Taken from idConsumer, not base, so this and the post-registration handler use the same
     * fragment maker.
     */
    override fun getFragmentMaker() = idConsumer.fragmentMaker

    override fun getHandlesBackPress() = base.handlesBackPress

    override fun getImageLoader() = base.imageLoader

    override fun getIndex() = base.index

    override fun getLocationReader() = base.locationReader

    override fun getNavigator() = base.navigator

    override fun getNewRegistrationTransformer(postRegistrationActivationHandler: PostRegistrationActivationHandler, registration: Registration) =
            base.getNewRegistrationTransformer(postRegistrationActivationHandler, registration)

    override fun getNewTradeInRegistration() = base.newTradeInRegistration

    override fun getPersistence() = base.persistence

    override fun getReplacementNewActivation() = base.replacementNewActivation

    override fun getReplacementUnitData() = base.replacementUnitData

    override fun getRequestMaker() = base.requestMaker

    override fun getStaticWrapper() = base.staticWrapper

    override fun getTitle(creationContext: FragmentCreationContext?, formCollectionContext: FormCollectionContext?) =
            base.getTitle(creationContext, formCollectionContext)

    override fun getTitleText() = base.titleText

    override fun getToolbarBuilder() = base.toolbarBuilder

    override fun getTransformer(creationContext: FragmentCreationContext?): ObservableTransformer<*, *> =
            idConsumer.getTransformer(creationContext)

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

    override fun setToolbar(creationContext: FragmentCreationContext?, persistence: Persistence) =
            base.setToolbar(creationContext, persistence)

    override fun writeAndPatch(payload: Pair<*, *>) = base.writeAndPatch(payload)
}
