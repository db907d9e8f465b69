package za.calnovan

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/** Status bar and inset handling for the activity's screens. */
object ScreenUtils {

    /**
     * A fullscreen screen draws behind a transparent status bar; any other screen lays out below
     * the status bar in the theme's colour.
     */
    fun updateStatusBar(activity: Activity, fullscreen: Boolean) {
        val window = activity.window
        WindowCompat.setDecorFitsSystemWindows(window, !fullscreen)
        window.statusBarColor = if (fullscreen) Color.TRANSPARENT else activity.themeStatusBarColor()
        adjustStatusBarAppearance(activity, fullscreen)
    }

    /** Light status bars get dark icons. */
    fun adjustStatusBarAppearance(activity: Activity, lightStatusBar: Boolean) {
        WindowInsetsControllerCompat(activity.window, activity.window.decorView).isAppearanceLightStatusBars = lightStatusBar
    }

    /** Keeps the view clear of the system bars when the screen draws behind them. */
    fun setIndividualInsets(view: View) {
        val margins = (view.layoutParams as? ViewGroup.MarginLayoutParams)?.let { it.topMargin to it.bottomMargin }
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            (v.layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
                params.topMargin = (margins?.first ?: 0) + bars.top
                params.bottomMargin = (margins?.second ?: 0) + bars.bottom
                v.layoutParams = params
            }
            insets
        }
        ViewCompat.requestApplyInsets(view)
    }

    private fun Activity.themeStatusBarColor(): Int {
        val attrs = obtainStyledAttributes(intArrayOf(android.R.attr.statusBarColor))
        return attrs.getColor(0, Color.BLACK).also { attrs.recycle() }
    }
}
