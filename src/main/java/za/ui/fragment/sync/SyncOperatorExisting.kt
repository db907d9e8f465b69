/*
 * Wraps a SyncOperatorBase so it also acts as a UnitIdentityConsumerExisting. Screen state and
 * lifecycle calls go to base, while the identity consumer supplies the fragment maker and the
 * per-context transformer. Construction lays out the screen at once. Later, exitTransformer
 * decides for each emitted list whether to finish a pending trade-in registration through a
 * PostRegistrationActivationHandler or to pass the list to the identity consumer. Nearly every
 * other member forwards to base, so state such as newTradeInRegistration and databaseDisposable
 * lives in base and is shared with anything else holding it.
 */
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
 * Both interfaces are implemented by hand rather than by delegation. Only fragmentMaker,
 * getTransformer and the fallback branch of exitTransformer use idConsumer, and formContext and
 * refreshMaker are kept only to build the post-registration handler.
 */
class SyncOperatorExisting(
        private val base: SyncOperatorBase,
        private val idConsumer: UnitIdentityConsumerExisting,
        private val formContext: FormCollectionContext?,
        private val refreshMaker: RefreshIntentServiceMaker): SyncOperatorBase, UnitIdentityConsumerExisting {

    /**
     * base is a constructor property, so it is assigned before this block runs and creationContext
     * and persistence already resolve through it; title, body, cards, toolbar and button are then
     * filled in this order.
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
                // The lambda runs once per emitted list, so newTradeInRegistration is read when
                // each list arrives rather than when the getter was called.
                Observable.just(list).compose(
                        (if (newTradeInRegistration != null) {
                            // A new handler is built for every list, from formContext, the
                            // identity consumer's fragment maker, base's navigator and
                            // persistence, and refreshMaker.
                            val handler =
                            PostRegistrationActivationHandler.Impl(
                                formContext,
                                idConsumer.fragmentMaker,
                                navigator,
                                persistence,
                                refreshMaker)
                            // newTradeInRegistration is a var forwarded to base, so the null check
                            // above cannot smart-cast it and the value is read again with !!.
                            getNewRegistrationTransformer(handler, newTradeInRegistration!!)
                        } else {
                            // Without a pending registration the list goes to the same transformer
                            // getTransformer returns for base's creationContext; either branch's
                            // result is then cast, unchecked, to ObservableTransformer<List<*>,
                            // Any> so compose accepts it.
                            idConsumer.getTransformer(creationContext)
                        }) as ObservableTransformer<List<*>, Any>)
            } }
        }

    /**
     * The caller passes the transformer in; this method does not read the exitTransformer property
     * itself.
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

    /**
     * Taken from idConsumer, not base, so it is the same fragment maker handed to the
     * post-registration handler.
     */
    override val fragmentMaker get() = idConsumer.fragmentMaker

    override val handlesBackPress get() = base.handlesBackPress

    override val imageLoader get() = base.imageLoader

    override val index get() = base.index

    override val locationReader get() = base.locationReader

    override val navigator get() = base.navigator

    override fun getNewRegistrationTransformer(postRegistrationActivationHandler: PostRegistrationActivationHandler, registration: Registration) =
            base.getNewRegistrationTransformer(postRegistrationActivationHandler, registration)

    /**
     * Writes go straight to base, so setting this decides which branch exitTransformer takes for
     * the next list.
     */
    override var newTradeInRegistration
        get() = base.newTradeInRegistration
        set(registration) { base.newTradeInRegistration = registration }

    override val persistence get() = base.persistence

    override val replacementNewActivation get() = base.replacementNewActivation

    override val replacementUnitData get() = base.replacementUnitData

    override val requestMaker get() = base.requestMaker

    override val staticWrapper get() = base.staticWrapper

    override fun getTitle(creationContext: FragmentCreationContext?, formCollectionContext: FormCollectionContext?) =
            base.getTitle(creationContext, formCollectionContext)

    override val titleText get() = base.titleText

    override val toolbarBuilder get() = base.toolbarBuilder

    /**
     * exitTransformer calls idConsumer directly instead of this method, with the same result.
     */
    override fun getTransformer(creationContext: FragmentCreationContext?): ObservableTransformer<*, *> =
            idConsumer.getTransformer(creationContext)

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

    override fun setToolbar(creationContext: FragmentCreationContext?, persistence: Persistence) =
            base.setToolbar(creationContext, persistence)

    override fun writeAndPatch(payload: Pair<*, *>) = base.writeAndPatch(payload)
}
