/*
 * A FrameLayout that inflates the scanner layout and shows a CameraX preview, a scanning overlay
 * and a focus ring, with its camera driven by resume and pause. resume builds a new CameraManager
 * wired to a BarcodeAnalyzer. After 300 ms, the camera is prepared on an IO thread and the preview
 * is then shown on the main thread. Decoded text is posted to the main looper and delivered
 * through callback. The hosting context must be an Activity that is also a LifecycleOwner.
 */
package com.rennezo.libcamera.scanner

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.camera.view.PreviewView
import androidx.lifecycle.LifecycleOwner
import com.rennezo.libcamera.R
import com.rennezo.libcamera.camerax.CameraManager
import com.rennezo.libcamera.extensions.disableTouchToFocus
import com.rennezo.libcamera.extensions.enableFocusOnTouch
import com.rennezo.libcamera.extensions.executeOnIoThread
import com.rennezo.libcamera.extensions.executeOnMainThread
import com.google.zxing.Result

class CompositeBarcodeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var callback: BarcodeCallback? = null
    internal var cameraManager: CameraManager? = null
    internal var barcodeViewX: PreviewView
    private var overlay: ScannerOverlayView
    private var focusRing: ImageView

    init {
        View.inflate(context, R.layout.component_scanner, this)
        barcodeViewX = findViewById(R.id.zxing_barcode_surfaceX)
        overlay = findViewById(R.id.zxing_scanner_overlay)
        focusRing = findViewById(R.id.scanner_focus_ring)
    }

    /**
     * Does nothing until resume has created a camera manager; touch focus is turned off before the
     * camera pauses.
     */
    fun pause() {
        cameraManager?.run {
            barcodeViewX.disableTouchToFocus()
            pauseCamera()
        }
    }

    /**
     * Every call replaces cameraManager with a new instance; touch focus is enabled at once, while
     * the preview appears only after the delayed start.
     */
    fun resume() {
        initCamera()
        startCameraPreview()
        cameraManager?.run {
            barcodeViewX.enableFocusOnTouch(this, focusRing)
        }
    }

    private fun initCamera() {
        // Both casts throw ClassCastException if the view is inflated with a context that is not
        // an Activity and LifecycleOwner.
        val activity: Activity = context as Activity
        cameraManager = CameraManager(activity, activity as LifecycleOwner).apply {
            initialize()
            setBarcodeScanAnalysis(
                BarcodeAnalyzer(barcodeViewX, overlay) { result ->
                    result?.let {
                        Handler(Looper.getMainLooper()).post {
                            callback?.barcodeResult(it.text)
                        }
                    }
                }
            )
        }
    }

    private fun startCameraPreview() {
        // Camera is prepared off the main thread, then the preview is shown on the main thread
        Handler(Looper.getMainLooper()).postDelayed({
            (context as LifecycleOwner).apply {
                executeOnIoThread {
                    // cameraManager is read when the task runs, so a null manager at that moment
                    // skips preparation entirely.
                    cameraManager?.run {
                        prepareCamera()
                        executeOnMainThread {
                            showCamera(barcodeViewX, true)
                        }
                    }
                }
            }
        }, 300)
    }

    /**
     * The overlay recomputes its window immediately on this change.
     */
    fun onOverlayChanged(qrCode: Boolean) {
        overlay.isQrCode = qrCode
    }

    fun isQrCode() = overlay.isQrCode
}
