/*
 * A sync form assembled by delegation that forwards the SyncOperatorBase, UnitIdentityConsumerForm
 * and InterUnitSelectionBackHandler members to the objects it is given, and builds its screen in
 * init. Its main logic is the exitTransformer getter. That getter builds a new transformer on
 * every read, choosing one by current state: a pending trade-in registration, remaining
 * activations, a registration context, a qualifying-unit conversion, or the default more-units
 * transformer.
 */
package za.ui.fragment.sync

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableTransformer
import io.reactivex.rxjava3.schedulers.Schedulers

import za.brilera.UnitIdentityConsumerForm
import za.cyvevan.activation.Activation
import za.cyvevan.activation.unit_data.UnitData
import za.dalvetec.cable.UnitIdentificationResult
import za.ui.FragmentCreationContext
import za.ui.InterUnitSelectionBackHandler
import za.ui.fragment.sync.application.PostRegistrationActivationHandler

class SyncOperatorForm(
    private val base: SyncOperatorBase,
    private val idConsumer: UnitIdentityConsumerForm,
    interBack: InterUnitSelectionBackHandler
) : SyncOperatorBase by base,
        UnitIdentityConsumerForm by idConsumer,
        InterUnitSelectionBackHandler by interBack {

    /**
     * The setup calls run in this order once, at construction; setTitle and setToolbar read
     * creationContext and persistence through the getters below, so they see the base's values.
     */
    init {
        setTitle(creationContext)
        setBody()
        setCards()
        setToolbar(creationContext, persistence)
        setButton()
    }

    // Uses the SyncOperatorBase default rather than a delegate
    override val creationContext
        get() = super<SyncOperatorBase>.creationContext

    /**
     * fragmentMaker and gson are taken from the identity consumer, while navigator and persistence
     * come from the base.
     */
    override val fragmentMaker get() = idConsumer.fragmentMaker
    override val gson get() = idConsumer.gson
    override val navigator get() = base.navigator
    override val persistence get() = base.persistence

    /**
     * The inter-unit handler is asked first; the base is only consulted when it returns false.
     */
    override val handlesBackPress
        get() = super<InterUnitSelectionBackHandler>.handlesBackPress || super<SyncOperatorBase>.handlesBackPress

    override val exitTransformer: ObservableTransformer<Any, Any>
        get() {
            val exitTransformer: ObservableTransformer<Any, Any>

            // Branches are tested top to bottom, so a non-null newTradeInRegistration wins even
            // when activationList has entries.
            if (newTradeInRegistration != null) {
                exitTransformer = getNewRegistrationTransformer(
                    PostRegistrationActivationHandler.Impl(formCollectionContext, idConsumer.fragmentMaker, navigator, persistence, refreshIntentServiceMaker),
                    newTradeInRegistration!!
                )
            } else if (activationList.isNotEmpty()) {
                // Each emission is handled on the main thread and is expected to be the full list
                // of identified units.
                exitTransformer = ObservableTransformer { source ->
                    source
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext {
                            val fullList = it as List<UnitIdentificationResult>

                            navigator?.hideLoadingScreen()

                            // With three activations, index 2 gives 3 >= 3, so account details
                            // open for the last result; index 0 instead shows the activation
                            // screen for index 1.
                            if (index + 1 >= activationList.count()) {
                                launchAccountDetails(fullList.last())
                            } else {
                                navigator?.showScreen(
                                    fragmentMaker.activationApplication(
                                        arrayListOf(*activationList.toTypedArray()),
                                        index + 1,
                                        false,
                                        creationContext,
                                        arrayListOf(*activationList.map { activation ->
                                            // Latest identified unit with the activation's qid, else the keycode result
                                            formCollectionContext?.involvedUnitList?.findLast { unitIdFound ->
                                                unitIdFound.unit.qid == activation.embedded?.unit?.qid
                                            } ?: keycodeResult(activation)
                                        }.toTypedArray())
                                    )
                                )
                            }
                        }
                }
            } else if (creationContext == FragmentCreationContext.REGISTRATION) {

                exitTransformer = ObservableTransformer {
                    it.doOnNext {
                        if (creationContext == FragmentCreationContext.REGISTRATION) {
                            val prospectQid = formCollectionContext?.prospectQidForRegistration
                            // The group survives the clear only when a prospect qid exists; with
                            // no qid, both end up null after clear().
                            val group = if (prospectQid != null) formCollectionContext?.group else null

                            formCollectionContext?.apply {
                                clear()
                                this.group = group
                                prospectQidForRegistration = prospectQid
                            }
                        }
                    }
                            .compose(getTransformerFirstUnit())
                }
            } else if (creationContext == FragmentCreationContext.CONVERSION_QUALIFYING_UNIT) {
                // Adds more units, reads and puts, then writes and patches on the io scheduler,
                // and wraps the result as a one-element list of UnitIdentificationResult.
                exitTransformer = ObservableTransformer {
                    it.compose(idConsumer.transformerMoreUnits)
                        .flatMap {
                            readAndPut()
                        }
                        .observeOn(Schedulers.io())
                        .flatMap {
                            writeAndPatch(it as Pair<Activation, UnitData>)
                        }
                        .map {
                            listOf(
                                UnitIdentificationResult(
                                    (it.first as Activation).embedded?.account,
                                    (it.first as Activation).embedded?.unit!!,
                                    it.second as UnitData
                                )
                            )
                        }
                        .flatMap { Observable.defer { Observable.just(it).compose(this@SyncOperatorForm.exitTransformer) } }
                }

            } else {
                // Used for every other creation context when no registration or activation is
                // pending.
                exitTransformer = transformerMoreUnits
            }

            return exitTransformer
        }
}
