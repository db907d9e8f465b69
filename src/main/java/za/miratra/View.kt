package za.miratra

import android.view.View

fun View.hide() {
    visibility = View.GONE
}

fun View.show() {
    visibility = View.VISIBLE
}

/**
 * Shows the view and fades it in from transparent.
 */
fun View.fadeInView() {
    animate().cancel()
    alpha = 0f
    visibility = View.VISIBLE
    animate().alpha(1f).setDuration(FADE_MILLIS).setListener(null)
}

/**
 * Fades the view out, then takes it out of the layout.
 */
fun View.fadeOutView() {
    animate().cancel()
    animate().alpha(0f).setDuration(FADE_MILLIS).withEndAction { visibility = View.GONE }
}

private const val FADE_MILLIS = 200L
