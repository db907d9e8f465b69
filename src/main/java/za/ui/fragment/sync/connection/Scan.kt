package za.ui.fragment.sync.connection

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.widget.TextView

import com.google.gson.Gson
import com.privorix.agent.R
import com.rennezo.libcamera.scanner.BarcodeCallback
import com.rennezo.libcamera.scanner.CompositeBarcodeView

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.ObservableTransformer
import io.reactivex.rxjava3.schedulers.Schedulers

import za.LocationReader
import za.RequestMaker
import za.brilera.UnitIdentityProducerKeycode
import za.calnovan.NetworkUtils
import za.calnovan.ScreenUtils
import za.calsato.PermissionUtils
import za.calsato.RequestCode
import za.cyvevan.FormCollectionContext
import za.dalvetec.cable.UnitIdentificationResult
import za.miratra.getCreationContext
import za.pelnemex.OfflineTimeReader
import za.renlenix.ComplexExceptionReporter
import za.ui.DisposableHolder
import za.ui.FragmentMaker
import za.ui.Navigator
import za.ui.PostUnitSelectionBackHandler
import za.ui.ToolbarBuilder
import za.ui.dialog.DialogBuilder
import za.veldaro.EventProcessor
import za.welrerex.AsyncActivationActor
import za.zalneren.Persistence

/**
 * Reads a unit's number from its barcode with the camera, identifies the unit and hands it to the
 * context's consumer. Scanning pauses while a number is being identified.
 */
class Scan(
    private val activity: Activity,
    delegate: AsyncActivationActor,
    private val arguments: Bundle,
    context: Context,
    private val complexExceptionReporter: ComplexExceptionReporter,
    private val barcodeView: CompositeBarcodeView,
    dialogBuilder: DialogBuilder,
    eventProcessor: EventProcessor,
    formCollectionContext: FormCollectionContext?,
    fragmentMaker: FragmentMaker,
    gson: Gson,
    locationReader: LocationReader,
    private val locationProvider: Navigator?,
    networkUtils: NetworkUtils,
    private val permissionUtils: PermissionUtils,
    persistence: Persistence,
    requestMaker: RequestMaker,
    timeReader: OfflineTimeReader,
    private val unitIdentityConsumerHelper: ObservableTransformer<List<UnitIdentificationResult>, *>,
    elapsedTimeMaker: () -> Long,
    private val unitIdentityToolbar: ToolbarBuilder?,
    private val prompt: TextView?,
) : DisposableHolder by DisposableHolder.Impl(),
    PostUnitSelectionBackHandler by PostUnitSelectionBackHandler.Impl(arguments.getCreationContext(), formCollectionContext, locationProvider) {

    private val producer = UnitIdentityProducerKeycode.Impl(
        delegate, context, gson, locationReader, networkUtils, persistence, requestMaker, timeReader,
    )

    /** The scanner shows full screen, so the status bar takes light content over it. */
    fun adjustNavBarAppearance() = ScreenUtils.adjustStatusBarAppearance(activity, true)

    fun onResume() {
        unitIdentityToolbar?.clearMenu()?.withBackButton()?.title(R.string.scan_barcode)
        prompt?.setText(R.string.scan_barcode)
        if (permissionUtils.isGranted(RequestCode.REQUEST_CAMERA)) startScanning()
        else permissionUtils.requestSinglePermission(RequestCode.REQUEST_CAMERA)
    }

    fun onPause() {
        barcodeView.callback = null
        barcodeView.pause()
        clear()
    }

    fun onRequestPermissionsResult(requestCode: Int, result: Map<String, Boolean>) {
        if (requestCode == RequestCode.REQUEST_CAMERA.ordinal && result.values.all { it }) startScanning()
        else locationProvider?.backtrack()
    }

    private fun startScanning() {
        barcodeView.callback = object : BarcodeCallback {
            override fun barcodeResult(barcode: String) {
                barcodeView.callback = null
                identify(barcode.trim())
            }
        }
        barcodeView.resume()
    }

    private fun identify(unitNumber: String) {
        barcodeView.pause()
        locationProvider?.showLoadingScreen()
        disposables.add(
            producer.identify(unitNumber)
                .compose(unitIdentityConsumerHelper)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({}, {
                    locationProvider?.hideLoadingScreen()
                    complexExceptionReporter.errorDialog(activity, it) { startScanning() }
                })
        )
    }
}
