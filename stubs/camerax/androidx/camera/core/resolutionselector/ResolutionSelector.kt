// Stand-in for CameraX's resolution selection (androidx.camera:camera-core), not served; only what
// com.rennezo.libcamera calls. The stand-in camera frames in the aspect ratio chosen here.
package androidx.camera.core.resolutionselector

class AspectRatioStrategy(val preferredAspectRatio: Int, val fallbackRule: Int) {
    companion object {
        const val FALLBACK_RULE_NONE = 0
        const val FALLBACK_RULE_AUTO = 1
    }
}

class ResolutionSelector private constructor(val aspectRatioStrategy: AspectRatioStrategy?) {
    class Builder {
        private var strategy: AspectRatioStrategy? = null
        fun setAspectRatioStrategy(strategy: AspectRatioStrategy) = apply { this.strategy = strategy }
        fun build() = ResolutionSelector(strategy)
    }
}
