// Stand-in for CameraX's core API (androidx.camera:camera-core), which no registry we can reach
// serves; the camera is a device. Only what com.rennezo.libcamera and the photo screens call. The
// camera's "sensor" sees a plain grey frame, or the scene a test sets (StandInCamera.scene): preview
// shows it, analysis gets it, a capture hands it over, so the app's own crop, rotate, save, upload
// and barcode reading run on it.
package androidx.camera.core

import android.graphics.Bitmap
import android.graphics.Color
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.concurrent.futures.ResolvableFuture
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.Executor

object AspectRatio {
    const val RATIO_4_3 = 0
    const val RATIO_16_9 = 1
}

class CameraSelector private constructor(val lensFacing: Int) {
    class Builder {
        private var lensFacing = LENS_FACING_BACK
        fun requireLensFacing(lensFacing: Int) = apply { this.lensFacing = lensFacing }
        fun build() = CameraSelector(lensFacing)
    }

    companion object {
        const val LENS_FACING_FRONT = 0
        const val LENS_FACING_BACK = 1
    }
}

class CameraState(val type: Type) {
    enum class Type { OPEN, CLOSED }
}

interface CameraInfo {
    val cameraState: LiveData<CameraState>
}

class FocusMeteringResult(val isFocusSuccessful: Boolean)

interface CameraControl {
    fun startFocusAndMetering(action: FocusMeteringAction): ListenableFuture<FocusMeteringResult>
}

interface Camera {
    val cameraInfo: CameraInfo
    val cameraControl: CameraControl
}

/** A point on the preview, in 0..1 of its width and height. */
class MeteringPoint(val x: Float, val y: Float)

class FocusMeteringAction private constructor(val point: MeteringPoint) {
    class Builder(private val point: MeteringPoint) {
        fun build() = FocusMeteringAction(point)
    }
}

class ImageInfo(val rotationDegrees: Int)

/** One frame of the camera; closing it lets the next one through. */
interface ImageProxy : AutoCloseable {
    val width: Int
    val height: Int
    val imageInfo: ImageInfo
    fun toBitmap(): Bitmap
}

/** A use case is attached to the camera it is bound to, until it is unbound. */
abstract class UseCase internal constructor(internal val resolutionSelector: ResolutionSelector?) {
    internal var camera: StandInCamera? = null
        private set

    internal open fun attach(camera: StandInCamera) {
        this.camera = camera
    }

    internal open fun detach() {
        camera = null
    }
}

class Preview private constructor(resolutionSelector: ResolutionSelector?) : UseCase(resolutionSelector) {
    fun interface SurfaceProvider {
        /** Receives the camera's frames to draw, or null when the camera stops. */
        fun onSurfaceRequested(frame: Bitmap?)
    }

    private var surfaceProvider: SurfaceProvider? = null

    fun setSurfaceProvider(provider: SurfaceProvider?) {
        surfaceProvider?.onSurfaceRequested(null)
        surfaceProvider = provider
        camera?.let { provider?.onSurfaceRequested(it.frame()) }
    }

    override fun attach(camera: StandInCamera) {
        super.attach(camera)
        surfaceProvider?.onSurfaceRequested(camera.frame())
    }

    override fun detach() {
        super.detach()
        surfaceProvider?.onSurfaceRequested(null)
    }

    class Builder {
        private var resolutionSelector: ResolutionSelector? = null
        fun setResolutionSelector(selector: ResolutionSelector) = apply { resolutionSelector = selector }
        fun build() = Preview(resolutionSelector)
    }
}

class ImageCaptureException(val imageCaptureError: Int, message: String, cause: Throwable?) : Exception(message, cause)

class ImageCapture private constructor(val captureMode: Int, resolutionSelector: ResolutionSelector?) : UseCase(resolutionSelector) {
    var flashMode: Int = FLASH_MODE_OFF

    abstract class OnImageCapturedCallback {
        open fun onCaptureSuccess(image: ImageProxy) {}
        open fun onError(exception: ImageCaptureException) {}
    }

    /** Hands the frame the camera sees to the callback on the executor, or an error when unbound. */
    fun takePicture(executor: Executor, callback: OnImageCapturedCallback) {
        val camera = camera
        executor.execute {
            if (camera == null) {
                callback.onError(ImageCaptureException(ERROR_CAMERA_CLOSED, "Camera is closed", null))
            } else {
                callback.onCaptureSuccess(camera.frameProxy())
            }
        }
    }

    class Builder {
        private var captureMode = CAPTURE_MODE_MINIMIZE_LATENCY
        private var resolutionSelector: ResolutionSelector? = null
        fun setCaptureMode(mode: Int) = apply { captureMode = mode }
        fun setResolutionSelector(selector: ResolutionSelector) = apply { resolutionSelector = selector }
        fun build() = ImageCapture(captureMode, resolutionSelector)
    }

    companion object {
        const val CAPTURE_MODE_MAXIMIZE_QUALITY = 0
        const val CAPTURE_MODE_MINIMIZE_LATENCY = 1
        const val FLASH_MODE_AUTO = 0
        const val FLASH_MODE_ON = 1
        const val FLASH_MODE_OFF = 2
        const val ERROR_CAMERA_CLOSED = 3
    }
}

class ImageAnalysis private constructor(val backpressureStrategy: Int) : UseCase(null) {
    fun interface Analyzer {
        fun analyze(image: ImageProxy)
    }

    private var executor: Executor? = null
    private var analyzer: Analyzer? = null

    fun setAnalyzer(executor: Executor, analyzer: Analyzer) {
        this.executor = executor
        this.analyzer = analyzer
        camera?.let { deliver(it) }
    }

    override fun attach(camera: StandInCamera) {
        super.attach(camera)
        deliver(camera)
    }

    /** The latest frame goes to the analyzer; the stand-in's view does not change, so one is all there is. */
    private fun deliver(camera: StandInCamera) {
        val analyzer = analyzer ?: return
        executor?.execute { analyzer.analyze(camera.frameProxy()) }
    }

    class Builder {
        private var strategy = STRATEGY_KEEP_ONLY_LATEST
        fun setBackpressureStrategy(strategy: Int) = apply { this.strategy = strategy }
        fun build() = ImageAnalysis(strategy)
    }

    companion object {
        const val STRATEGY_KEEP_ONLY_LATEST = 0
        const val STRATEGY_BLOCK_PRODUCER = 1
    }
}

/**
 * The back camera of a phone held upright: its sensor is landscape, so frames come rotated by 90
 * degrees, in the aspect ratio the use cases asked for.
 */
class StandInCamera internal constructor(private val aspectRatio: Int) : Camera, CameraInfo, CameraControl {
    private val state = MutableLiveData<CameraState>()
    override val cameraInfo: CameraInfo get() = this
    override val cameraControl: CameraControl get() = this
    override val cameraState: LiveData<CameraState> get() = state

    fun open() = state.setValue(CameraState(CameraState.Type.OPEN))

    fun close() = state.setValue(CameraState(CameraState.Type.CLOSED))

    /** The scene, stretched over the frame and turned a quarter back as the landscape sensor lies; grey without one. */
    fun frame(): Bitmap {
        val width = 640
        val height = if (aspectRatio == AspectRatio.RATIO_16_9) 360 else 480
        val frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }
        val upright = scene?.let { Bitmap.createScaledBitmap(it, height, width, true) } ?: return frame
        val seen = IntArray(width * height).also { upright.getPixels(it, 0, height, 0, 0, height, width) }
        frame.setPixels(IntArray(width * height) { seen[it % width * height + height - 1 - it / width] }, 0, width, 0, 0, width, height)
        return frame
    }

    fun frameProxy(): ImageProxy = object : ImageProxy {
        private val bitmap = frame()
        override val width get() = bitmap.width
        override val height get() = bitmap.height
        override val imageInfo = ImageInfo(SENSOR_ROTATION)
        override fun toBitmap() = bitmap
        override fun close() {}
    }

    override fun startFocusAndMetering(action: FocusMeteringAction): ListenableFuture<FocusMeteringResult> =
        ResolvableFuture.create<FocusMeteringResult>().apply { set(FocusMeteringResult(true)) }

    companion object {
        private const val SENSOR_ROTATION = 90

        /** What the camera looks at, upright as the agent holding the phone sees it; null is a grey wall. */
        @Volatile var scene: Bitmap? = null
    }
}
