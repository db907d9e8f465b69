/*
 * Drives CameraX on the back lens for one activity: it binds preview, still capture and an
 * optional barcode analysis stream to the lifecycle owner, and turns camera frames or gallery
 * files into cropped, rotated, size-limited bitmaps through PhotoProcessor. Calls must run in
 * order: initialize creates the executor and processor, prepareCamera suspends until the camera
 * provider exists, then showCamera binds. pauseCamera unbinds everything, and stopCamera shuts the
 * analysis executor. An analyzer set with setBarcodeScanAnalysis is only picked up by the next
 * showCamera.
 */
package com.rennezo.libcamera.camerax

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.util.DisplayMetrics
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.core.UseCase
import androidx.camera.core.resolutionselector.AspectRatioStrategy
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.concurrent.futures.await
import androidx.core.content.ContextCompat
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.LifecycleOwner
import com.rennezo.libcamera.scanner.BarcodeAnalyzer
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.abs
import timber.log.Timber
import util.buildVersionIsAtLeast

class CameraManager(
    private val activity: Activity,
    private val lifecycleOwner: LifecycleOwner
) {

    /**
     * Created by initialize and used to run the barcode analyzer off the main thread; reading it
     * before initialize throws UninitializedPropertyAccessException.
     */
    lateinit var cameraExecutor: ExecutorService

    private var preview: Preview? = null
    private var imageCapture: ImageCapture? = null
    private var surfaceProvider: Preview.SurfaceProvider? = null
    private var cameraProvider: ProcessCameraProvider? = null
    private lateinit var photoProcessor: PhotoProcessor
    private var barcodeScanAnalyser: BarcodeAnalyzer? = null
    private val cameraSelector: CameraSelector
    private var lensFacingBack = CameraSelector.LENS_FACING_BACK
    private var camera: Camera? = null
    /**
     * Cleared on the main thread when a metering request started by focusOnTouch finishes.
     */
    private var manualFocusInProgress = false

    /**
     * Built once at construction from lensFacingBack, so every bind in this object uses the
     * back-facing lens.
     */
    init {
        cameraSelector = CameraSelector.Builder()
            .requireLensFacing(lensFacingBack)
            .build()
    }

    fun setManualFocusInProgress(manualFocusInProgress: Boolean) {
        this.manualFocusInProgress = manualFocusInProgress
    }

    private fun removeCameraStateObservers(cameraInfo: CameraInfo, lifecycleOwner: LifecycleOwner) {
        cameraInfo.cameraState.removeObservers(lifecycleOwner)
    }

    fun getImageCapture(): ImageCapture? = imageCapture

    fun initialize() {
        cameraExecutor = Executors.newSingleThreadExecutor()
        photoProcessor = PhotoProcessor()
    }

    /**
     * Unbinds every use case first, so repeated calls rebind from scratch; with showCamera false
     * the call only stops camera output. Before prepareCamera has finished, the provider is null
     * and nothing is bound.
     */
    fun showCamera(previewView: PreviewView, showCamera: Boolean) {
        //Cleanup old use cases
        cameraProvider?.unbindAll()

        if (showCamera) {
            try {
                setupCameraUseCases(previewView, lifecycleOwner)

                // Nullable element type because preview and imageCapture are nullable fields,
                // although setupCameraUseCases has just assigned both.
                val useCases = mutableListOf<UseCase?>(preview, imageCapture)
                // A new ImageAnalysis is built on each call, and only when an analyzer has been
                // set.
                getBarcodeScanAnalysis()?.let {
                    useCases.add(it)
                }
                //Bind to lifecycle
                camera = cameraProvider?.bindToLifecycle(
                    lifecycleOwner,
                    cameraSelector,
                    *useCases.toTypedArray()
                )
                //Bind surface provider to camera output
                preview?.setSurfaceProvider(surfaceProvider)
            } catch (e: Exception) {
                // Any failure is only logged; because unbindAll already ran, nothing is bound and
                // camera keeps its previous value.
                Timber.e("Failed to show camera: $e")
            }
        }
    }

    /**
     * Suspends until the process-wide provider is ready; showCamera and pauseCamera act on the
     * provider only after this completes.
     */
    suspend fun prepareCamera() {
        cameraProvider = ProcessCameraProvider.getInstance(activity).await()
    }

    /**
     * Rebuilds preview and capture on every showCamera, sharing one resolution selector so both
     * use the same aspect ratio.
     */
    private fun setupCameraUseCases(previewView: PreviewView, lifecycleOwner: LifecycleOwner) {
        //Get display size in pixels
        val (width, height) = getDisplayMetrics()

        //Pick aspect ratio with lowest (best) number with least distortion
        val resolutionSelector = ResolutionSelector.Builder().setAspectRatioStrategy(
            AspectRatioStrategy(aspectRatio(width, height), AspectRatioStrategy.FALLBACK_RULE_AUTO)
        ).build()

        //Create preview and specify aspect ratio
        preview = Preview.Builder().setResolutionSelector(resolutionSelector).build()

        //Specify minimal photo taking times - user will be waiting
        imageCapture = ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
            .setResolutionSelector(resolutionSelector).build()

        //If ran before, removing observers to avoid previous lifecycles data
        camera?.cameraInfo?.let {
            removeCameraStateObservers(it, lifecycleOwner)
        }
        //Assign surface from previewView
        surfaceProvider = previewView.surfaceProvider
    }

    fun cropAndRotateCameraPhoto(
        image: ImageProxy,
        aspectRatio: Point,
        maxResolutionLength: Int,
        isLandscape: Boolean
    ): Bitmap {
        return cropAndRotateBitmap(
            image.toBitmap(),
            image.imageInfo.rotationDegrees,
            aspectRatio,
            maxResolutionLength,
            isLandscape
        )
    }

    /**
     * Reads the EXIF rotation, decodes the file at reduced resolution and then crops and rotates
     * it like a camera frame; an unreadable EXIF header becomes a RuntimeException with no
     * message.
     */
    fun cropAndRotateGalleryPhoto(
        photoFilePath: String,
        aspectRatio: Point,
        maxResolutionLength: Int,
        isLandscape: Boolean
    ): Bitmap {
        val exifInterface: ExifInterface
        try {
            exifInterface = ExifInterface(photoFilePath)
        } catch (e: IOException) {
            throw RuntimeException()
        }

        val degrees = rotationExtractor(exifInterface)

        // Decode bitmap dimensions only (without allocating pixels)
        val decodeBitmapOptions = BitmapFactory.Options()
        decodeBitmapOptions.inJustDecodeBounds = true
        // With inJustDecodeBounds set, the decode returns no bitmap but fills outWidth and
        // outHeight.
        BitmapFactory.decodeFile(photoFilePath, decodeBitmapOptions)

        val imageHeight = decodeBitmapOptions.outHeight
        val imageWidth = decodeBitmapOptions.outWidth

        //calculate sample size to reduce resolution
        decodeBitmapOptions.inSampleSize = maxOf(imageHeight, imageWidth) / maxResolutionLength

        decodeBitmapOptions.inJustDecodeBounds = false
        val createdBitmap =
            BitmapFactory.decodeFile(photoFilePath, decodeBitmapOptions)!!

        return cropAndRotateBitmap(createdBitmap, degrees, aspectRatio, maxResolutionLength, isLandscape)
    }

    /**
     * Each call overwrites the settings and lambdas on the one shared processor before transform
     * reads them.
     */
    private fun cropAndRotateBitmap(
        createdBitmap: Bitmap,
        rotationDegrees: Int,
        aspectRatio: Point,
        maxResolutionLength: Int,
        isLandscape: Boolean
    ): Bitmap {

        //Define functionality for cropping and rotating bitmap
        photoProcessor.maxDimension = maxResolutionLength
        photoProcessor.aspectRatio = aspectRatio
        photoProcessor.isLandscape = isLandscape
        // The angle is passed along with its matrix so the processor can know the rotation as well
        // as apply it.
        photoProcessor.matrixFactory = {
            //Rotate bitmap by the given degrees
            val matrix = Matrix().apply {
                postRotate(rotationDegrees.toFloat())
            }
            MatrixInfo(rotationDegrees, matrix)
        }

        photoProcessor.bitmapExtractor = { createdBitmap }

        photoProcessor.bitmapScalar = { bitmap, width, height ->
            Bitmap.createScaledBitmap(
                bitmap,
                width,
                height,
                true
            )
        }

        // Passing the matrix to createBitmap rotates the region while cropping it; x and y are
        // truncated toward zero by toInt.
        photoProcessor.bitmapCropper = { bitmap, x, y, width, height, matrixInfo ->
            Bitmap.createBitmap(bitmap, x.toInt(), y.toInt(), width, height, matrixInfo.matrix, false)
        }

        //Start cropping and rotating process, return when done
        return photoProcessor.transform()!!
    }

    fun setBarcodeScanAnalysis(analyzer: ImageAnalysis.Analyzer) {
        // Throws ClassCastException unless the analyzer is a BarcodeAnalyzer.
        barcodeScanAnalyser = analyzer as BarcodeAnalyzer
    }

    fun stopCamera() {
        cameraExecutor.shutdown()
    }

    fun pauseCamera() {
        cameraProvider?.unbindAll()
    }

    private fun getBarcodeScanAnalysis(): ImageAnalysis? =
        barcodeScanAnalyser?.let {
            // KEEP_ONLY_LATEST drops frames that arrive while the analyzer is still busy, so
            // analysis never queues up behind the camera.
            ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build()
                .apply { setAnalyzer(cameraExecutor, it) }
        }

    fun focusOnTouch(meteringAction: FocusMeteringAction){
        // Does nothing when no camera is bound, in which case the flag is not cleared; the
        // listener runs on the main thread.
        this.camera?.cameraControl?.startFocusAndMetering(meteringAction)?.addListener({
            manualFocusInProgress = false
        }, ContextCompat.getMainExecutor(activity))
    }

    fun updateFlashMode(flashMode: Int) {
        // Applies only to the current ImageCapture; the one built by the next showCamera is not
        // given this mode.
        imageCapture?.flashMode = flashMode
    }

    private fun getDisplayMetrics(): Pair<Int, Int> {

        val windowManager = activity.windowManager
        // From Android R the current window bounds are used; older versions read the default
        // display's metrics.
        return if(buildVersionIsAtLeast(Build.VERSION_CODES.R)) {
            val bounds: Rect = windowManager.currentWindowMetrics.bounds
            bounds.width() to bounds.height()
        } else{
            val displayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            displayMetrics.widthPixels to displayMetrics.heightPixels
        }
    }

    /**
     * Orientation does not matter because the long side is divided by the short one: 1080x2400
     * gives about 2.22, which is 0.44 from 16:9 and 0.89 from 4:3, so 16:9 is chosen; ties go to
     * 4:3.
     */
    private fun aspectRatio(width: Int, height: Int): Int {
        val previewRatio =
            maxOf(width, height).toDouble() / minOf(width, height)
        return if (abs(previewRatio - RATIO_4_3) <= abs(previewRatio - RATIO_16_9)) {
            AspectRatio.RATIO_4_3
        } else {
            AspectRatio.RATIO_16_9
        }
    }

    companion object {
        private const val RATIO_4_3 = 4.0 / 3.0
        private const val RATIO_16_9 = 16.0 / 9.0
    }
}
