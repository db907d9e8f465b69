/*
 * Wraps a sync operator base and a unit-identity consumer and forwards their members to them. It
 * runs the screen setup once at construction and picks the screen that follows unit
 * identification. That choice depends on which activation the delegates hold when exitTransformer
 * is read.
 */
package za.ui.fragment.sync

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.ObservableTransformer

import za.brilera.UnitIdentityConsumerReplacement
import za.dalvetec.cable.UnitIdentificationResult
import za.ui.FragmentCreationContext
import za.ui.Navigator

class SyncOperatorReplacement(
        private val base: SyncOperatorBase,
        idConsumer: UnitIdentityConsumerReplacement
) : SyncOperatorBase by base, UnitIdentityConsumerReplacement by idConsumer {

    /**
     * Runs once the delegates are bound, so these delegated setup calls work, and always in this
     * order: title, body, cards, toolbar, button.
     */
    init {
        setTitle(creationContext)
        setBody()
        setCards()
        setToolbar(creationContext, persistence)
        setButton()
    }

    /**
     * Always read from base, so every screen change below goes through base's navigator.
     */
    override val navigator: Navigator?
        get() = base.navigator

    // A pending replacement activation goes on to confirmation, an existing activation back to account details,
    // anything else falls back to the identity consumer's transformer.
    override val exitTransformer: ObservableTransformer<List<UnitIdentificationResult>, List<UnitIdentificationResult>>
        get() = if (replacementNewActivation != null) {
            // Results move to the main thread before any navigator call, because those calls show
            // and hide screens.
            ObservableTransformer {
                it.observeOn(AndroidSchedulers.mainThread())
                        .doOnNext {
                            navigator?.hideLoadingScreen()

                            // Read again at emission time; if it has become null by then, only the
                            // loading screen is hidden.
                            replacementNewActivation?.let { newActivation ->
                                val target = newActivation.embedded?.unit?.embedded?.productVariant
                                // A variant whose keycode is hidden skips confirmation and opens
                                // account details for the last result, as the plain activation
                                // branch does.
                                if (target != null && target.isKeycodeHidden) {
                                    navigator?.showScreens(
                                            true,
                                            fragmentMaker.accountDetails(it.last())
                                    )
                                } else {
                                    // Opens confirmation for this single activation at index 0,
                                    // with one unit entry built from its account, unit and
                                    // replacementUnitData; if unit or replacementUnitData is null,
                                    // !! throws inside doOnNext and the stream gets an error.
                                    navigator?.showScreen(
                                            fragmentMaker.activationApplication(
                                                    arrayListOf(newActivation),
                                                    0,
                                                    context = FragmentCreationContext.REPLACEMENT_CONFIRM,
                                                    unitInfoList = arrayListOf(UnitIdentificationResult(
                                                            newActivation.embedded?.account,
                                                            newActivation.embedded?.unit!!,
                                                            replacementUnitData!!
                                                    ))
                                            )
                                    )
                                }
                            }
                        }
            }
        } else if (activation != null) {
            ObservableTransformer {
                it.observeOn(AndroidSchedulers.mainThread())
                        .doOnNext {
                            navigator?.hideLoadingScreen()
                            // Uses the last result, so an empty list makes last() throw and the
                            // stream ends in an error.
                            navigator?.showScreens(
                                    true,
                                    fragmentMaker.accountDetails(it.last())
                            )
                        }
            }
        } else {
            // The getter runs on every read, so this fallback applies whenever neither activation
            // is set at that moment.
            transformer
        }
}
