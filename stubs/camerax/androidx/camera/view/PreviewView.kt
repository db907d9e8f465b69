// Stand-in for CameraX's preview view (androidx.camera:camera-view), not served; the camera is a
// device. Only what com.rennezo.libcamera and the photo screens call: it shows the stand-in
// camera's plain frame while a preview is bound to it.
package androidx.camera.view

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.camera.core.MeteringPoint
import androidx.camera.core.Preview

class PreviewView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    fun interface MeteringPointFactory {
        fun createPoint(x: Float, y: Float): MeteringPoint
    }

    val surfaceProvider: Preview.SurfaceProvider = Preview.SurfaceProvider { frame ->
        post { foreground = frame?.let { BitmapDrawable(resources, it) } }
    }

    val meteringPointFactory = MeteringPointFactory { x, y ->
        MeteringPoint(if (width > 0) x / width else 0f, if (height > 0) y / height else 0f)
    }
}
