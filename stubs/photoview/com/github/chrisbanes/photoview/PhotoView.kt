// Stand-in for PhotoView (com.github.chrisbanes.photoview), a zoomable ImageView that no registry
// we can reach serves. The photo screens only show a photo in it, which the ImageView does.
package com.github.chrisbanes.photoview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class PhotoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr)
