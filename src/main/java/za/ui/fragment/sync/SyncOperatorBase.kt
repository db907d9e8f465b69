package za.ui.fragment.sync

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.google.gson.JsonObject
import com.privorix.agent.R

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableTransformer

import org.joda.time.DateTime

import za.LocationReader
import za.PhotoImageLoader
import za.RequestMaker
import za.StaticWrapper
import za.cyvevan.ActivationMetadata
import za.cyvevan.activation.Activation
import za.cyvevan.activation.unit_data.SignedUnitData
import za.cyvevan.activation.unit_data.UnitData
import za.cyvevan.registration.Registration
import za.dalvetec.cable.UnitIdentificationResult
import za.miratra.getCreationContext
import za.renlenix.ActivatorException
import za.renlenix.ComplexExceptionReporter
import za.renlenix.SupportCode
import za.ui.DisposableHolder
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.Navigator
import za.ui.ToolbarBuilder
import za.ui.card.UnitDisplayCardView
import za.ui.fragment.sync.application.PostRegistrationActivationHandler
import za.zalneren.Persistence

/**
 * The cable sync screen: the unit on the cable is read and looked up on the server (readAndPut); an
 * activation of this screen is written to it and confirmed on the server (writeAndPatch). What
 * follows is the exit transformer's, which the context's operator gives.
 */
interface SyncOperatorBase : UnitSync, DisposableHolder {
    val exitTransformer: ObservableTransformer<*, *>
    /** The activation this screen applies, the index-th of [activationList]. */
    val activation: Activation?
    val activity: Activity
    val arguments: Bundle
    val bodyText: TextView
    val button: Button
    val cardContainer: LinearLayout
    val complexExceptionReporter: ComplexExceptionReporter
    val creationContext: FragmentCreationContext?
        get() = arguments.getCreationContext()
    val fragmentMaker: FragmentMaker
    val imageLoader: PhotoImageLoader
    val locationReader: LocationReader
    val navigator: Navigator?
    var newTradeInRegistration: Registration?
    val persistence: Persistence
    val replacementNewActivation: Activation?
    val replacementUnitData: UnitData?
    val requestMaker: RequestMaker
    val staticWrapper: StaticWrapper
    /** The unit this screen expects, the index-th of [unitInfoList]. */
    val unitInfo: UnitIdentificationResult?
    val unitInfoList: List<UnitIdentificationResult>
    val unitOperator: UnitOperator

    fun begin(exitTransformer: ObservableTransformer<*, *>)
    fun getNewRegistrationTransformer(
        postRegistrationActivationHandler: PostRegistrationActivationHandler,
        registration: Registration,
    ): ObservableTransformer<Any, Any>
    fun onPause()
    fun onRequestPermissionsResult(requestCode: Int, result: Map<String, Int>, exitTransformer: ObservableTransformer<*, *>)
    fun onResume(exitTransformer: ObservableTransformer<*, *>)
    fun readAndPut(): Observable<Pair<Activation, UnitData>>
    fun setBody()
    fun setButton()
    fun setCards()
    fun writeAndPatch(payload: Pair<*, *>): Observable<Pair<Activation, UnitData>>

    class Impl(
        override val activity: Activity,
        devices: List<Activation>,
        deviceIndex: Int,
        override val arguments: Bundle,
        instructionTextView: TextView,
        nextButton: Button,
        override val cardContainer: LinearLayout,
        exceptionReporter: ComplexExceptionReporter,
        elapsedTime: () -> Long,
        override val exitTransformer: ObservableTransformer<*, *>,
        private val getDrawable: (Int) -> VectorDrawableCompat?,
        private val toolbarIcon: ImageView?,
        override val imageLoader: PhotoImageLoader,
        override val locationReader: LocationReader,
        override val navigator: Navigator?,
        override val persistence: Persistence,
        override val requestMaker: RequestMaker,
        existingActivation: Activation?,
        bluetoothDeviceId: UnitData?,
        override val staticWrapper: StaticWrapper,
        override val titleText: TextView?,
        toolbarSetter: ToolbarBuilder?,
        unitIdentities: List<UnitIdentificationResult>,
        override val unitOperator: UnitOperator,
    ) : SyncOperatorBase, DisposableHolder by DisposableHolder.Impl() {
        override val activationList = devices
        override val index = deviceIndex
        override val bodyText = instructionTextView
        override val button = nextButton
        override val complexExceptionReporter = exceptionReporter
        override val fragmentMaker = FragmentMaker()
        override var newTradeInRegistration: Registration? = null
        override val replacementNewActivation = existingActivation
        override val replacementUnitData = bluetoothDeviceId
        override val toolbarBuilder = toolbarSetter
        override val unitInfoList = unitIdentities
        override val activation get() = activationList.getOrNull(index)
        override val unitInfo get() = unitInfoList.getOrNull(index)

        override fun begin(exitTransformer: ObservableTransformer<*, *>) {
            clear()
            button.isEnabled = false
            navigator?.showLoadingScreen()
            val activation = activation
            val results: Observable<List<UnitIdentificationResult>> = if (activation != null) {
                // The activation goes to the unit it was made for, which must be the one plugged in.
                unitOperator.identifyStream(activity).map { read ->
                    val expected = (unitInfo?.unitData as? SignedUnitData)?.hardwareId
                    if (expected != null && expected != (read as? SignedUnitData)?.hardwareId) throw ActivatorException(SupportCode.WRONG_UNIT)
                    activation to read as UnitData
                }.flatMap { writeAndPatch(it) }.map { (written, unitData) ->
                    val fresh = UnitIdentificationResult(written.embedded?.account ?: unitInfo?.account, written.embedded?.unit ?: activation.embedded?.unit!!, unitData)
                    if (index in unitInfoList.indices) unitInfoList.mapIndexed { i, it -> if (i == index) fresh else it } else listOf(fresh)
                }
            } else {
                readAndPut().map { (found, unitData) -> listOf(UnitIdentificationResult(found.embedded?.account, found.embedded?.unit!!, unitData)) }
            }
            @Suppress("UNCHECKED_CAST")
            disposables.add(
                results.compose(exitTransformer as ObservableTransformer<List<UnitIdentificationResult>, Any>)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({}, {
                        navigator?.hideLoadingScreen()
                        button.isEnabled = true
                        complexExceptionReporter.errorDialog(activity, it)
                    })
            )
        }

        /** The unit on the cable, as the server knows it: its unit, account and what it should hold now. */
        override fun readAndPut(): Observable<Pair<Activation, UnitData>> =
            unitOperator.identifyStream(activity).flatMap { read ->
                requestMaker.post<Activation>("unit_identifications", read, Activation::class.java)
                    .map { it to read as UnitData }.toObservable()
            }

        /**
         * Writes the activation to the unit, hands the usage it reports to the server and confirms
         * the activation there; emits the confirmed activation with the unit's data.
         */
        @Suppress("UNCHECKED_CAST")
        override fun writeAndPatch(payload: Pair<*, *>): Observable<Pair<Activation, UnitData>> {
            val (activation, unitData) = payload as Pair<Activation, UnitData>
            val unitQid = activation.embedded?.unit?.qid!!
            return unitOperator.updateStream(activation, { usage ->
                requestMaker.post<JsonObject>("units/$unitQid/usage", usage, JsonObject::class.java).toObservable()
            }, activity, unitData.syncProtocol)
                .ignoreElements()
                .andThen(Observable.defer {
                    if (activation.qid == null) Observable.just(activation)
                    else requestMaker.patch<Activation>(
                        "activations/${activation.qid}",
                        ActivationMetadata(unitQid, DateTime.now(), Activation.TransferState.CONFIRMED),
                        Activation::class.java,
                    ).toObservable()
                })
                .map { it to unitData }
        }

        /** A new registration (a trade-in made one) goes on to its activations or its account. */
        override fun getNewRegistrationTransformer(
            postRegistrationActivationHandler: PostRegistrationActivationHandler,
            registration: Registration,
        ) = ObservableTransformer<Any, Any> { upstream ->
            upstream.observeOn(AndroidSchedulers.mainThread()).doOnNext {
                navigator?.hideLoadingScreen()
                @Suppress("UNCHECKED_CAST")
                postRegistrationActivationHandler.handle(registration, it as List<UnitIdentificationResult>)
                newTradeInRegistration = null
            }
        }

        override fun onPause() {
            clear()
            unitOperator.onPause(activity)
        }

        override fun onRequestPermissionsResult(requestCode: Int, result: Map<String, Int>, exitTransformer: ObservableTransformer<*, *>) =
            unitOperator.onRequestPermissionsResult(activity, arguments, { begin(exitTransformer) }, button, requestCode, result)

        override fun onResume(exitTransformer: ObservableTransformer<*, *>) =
            unitOperator.onResume(activity, arguments, { begin(exitTransformer) }, button)

        override fun setBody() {
            val unit = unitInfo?.unit ?: activation?.embedded?.unit
            bodyText.text = unitOperator.getSubtitleText(activity, creationContext, unit?.defaultAccountNumber, unit?.getProductName(activity))
        }

        override fun setButton() {
            button.setText(R.string.next)
        }

        override fun setCards() {
            toolbarIcon?.setImageDrawable(getDrawable(R.drawable.ic_power_settings_new_12dp))
            cardContainer.removeAllViews()
            val unit = unitInfo?.unit ?: activation?.embedded?.unit ?: return
            val card = android.view.LayoutInflater.from(activity).inflate(R.layout.card_product_inner, cardContainer, false) as UnitDisplayCardView
            card.init()
            card.setInfo(
                imageLoader = imageLoader,
                unitImageFileName = unit.imageUrl,
                metered = unit.embedded?.productVariant?.isNonMetered != true,
                productName = unit.getProductName(activity),
                unitNumber = unit.defaultAccountNumber,
                unitSerial = unit.serialNumber,
            )
            cardContainer.addView(card)
        }
    }
}
