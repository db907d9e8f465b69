// Stand-in for CameraX's lifecycle binding (androidx.camera:camera-lifecycle), not served; the
// camera is a device. Only what com.rennezo.libcamera calls: use cases bound here share one
// stand-in camera until they are unbound or their lifecycle owner is destroyed.
package androidx.camera.lifecycle

import android.content.Context
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.StandInCamera
import androidx.camera.core.UseCase
import androidx.concurrent.futures.ResolvableFuture
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture

class ProcessCameraProvider private constructor() {
    private val bound = mutableListOf<UseCase>()
    private var camera: StandInCamera? = null

    fun bindToLifecycle(owner: LifecycleOwner, selector: CameraSelector, vararg useCases: UseCase?): Camera {
        val cases = useCases.filterNotNull()
        val ratio = cases.firstNotNullOfOrNull { it.resolutionSelector?.aspectRatioStrategy?.preferredAspectRatio }
        val camera = camera ?: StandInCamera(ratio ?: AspectRatio.RATIO_4_3).also { camera = it; it.open() }
        cases.filter { it !in bound }.forEach { bound += it; it.attach(camera) }
        owner.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    source.lifecycle.removeObserver(this)
                    unbind(*cases.toTypedArray())
                }
            }
        })
        return camera
    }

    fun unbind(vararg useCases: UseCase?) {
        useCases.filterNotNull().filter { bound.remove(it) }.forEach { it.detach() }
        if (bound.isEmpty()) camera?.close().also { camera = null }
    }

    fun unbindAll() = unbind(*bound.toTypedArray())

    companion object {
        private val instance by lazy { ProcessCameraProvider() }

        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> =
            ResolvableFuture.create<ProcessCameraProvider>().apply { set(instance) }
    }
}
