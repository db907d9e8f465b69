/*
 * Dresses the sign-in activity once its views exist. The companion's callbacks create a helper for
 * each EmbeddedAuthActivity and post the work to its decor view, so the work runs after onCreate
 * has set the content. The helper finds views through android.R.id.content and that view's first
 * child, so each method depends on the content being set first; setCustomInsets pads that child,
 * while the help widget and the banner are added into it.
 */
package za

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

import com.privorix.agent.R
import com.zendevan.android.EmbeddedAuthActivity

import kotlin.math.max

import za.ui.HelpWidget
import za.ui.card.BannerCardView
import za.zalneren.Persistence

/***
 * Helper functions to allow customization of the EmbeddedAuthActivity
 */
class EmbeddedAuthUtils(
    private val authActivity: EmbeddedAuthActivity,
) {

    /***
     * Adds a card view at top of Login screen letting user know they were logged out due to inactivity
     */
    fun addLoginTopBanner() {
        // Full width with small side margins and none above or below; the card is appended as the
        // last child of rootView.
        val layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.MarginLayoutParams.MATCH_PARENT,
            ViewGroup.MarginLayoutParams.WRAP_CONTENT
        )
        // Wrapping the activity in the card style theme gives BannerCardView that style.
        val context = styledContext
        val margin =
            authActivity.resources.getDimensionPixelSize(R.dimen.space_small)
        layoutParams.setMargins(margin, 0, margin, 0)
        val bannerCardView = BannerCardView(context)
        bannerCardView.setText(R.string.you_have_been_logged_out_due_to_inactivity)
        bannerCardView.setPrimaryStyle(R.drawable.ic_info_teal_24px)
        bannerCardView.layoutParams = layoutParams
        bannerCardView.cardElevation = 0f
        rootView.addView(bannerCardView)
    }

    /**
     * These getters look the views up again on every access rather than caching them.
     */
    private val styledContext: ContextThemeWrapper
        get() = ContextThemeWrapper(authActivity, R.style.RennezoCardView)

    private val mainContent: ViewGroup
        get() = authActivity.findViewById<ViewGroup>(android.R.id.content)

    /**
     * Throws if the content has no child or if its first child is not a ViewGroup.
     */
    private val rootView: ViewGroup
        get() = mainContent.getChildAt(0) as ViewGroup

    fun addHelpWidgetToZendeVanLogin() {
        // HelpWidget is not added when the activity was opened by a VIEW intent
        if (authActivity.intent.action != Intent.ACTION_VIEW) {
            val rootContent = authActivity.findViewById<ViewGroup>(android.R.id.content)
            // Unlike rootView, a missing content view or a child that is not a ViewGroup is
            // skipped without error.
            rootContent?.getChildAt(0)?.let { contentContainer ->
                if (contentContainer is ViewGroup) {
                    // Built with the application context, so the activity's theme does not apply
                    // to it.
                    val helpWidget = HelpWidget(authActivity.applicationContext)
                    helpWidget.layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    )
                    contentContainer.addView(helpWidget)
                }
            }
        }

    }

    fun setCustomInsets() {
        // With the decor no longer fitting system windows, content draws under the bars, so the
        // listener below must pad it.
        WindowCompat.setDecorFitsSystemWindows(authActivity.window,false)
        val rootContent = mainContent
        // Without a child nothing gets padded, although the window has already gone edge-to-edge.
        val contentContainer = rootContent.getChildAt(0) ?: return

        // Bottom padding takes the larger of the keyboard and the navigation bar, e.g. keyboard
        // 800 and bar 48 give 800, and a hidden keyboard gives 48; the sides copy the content
        // view's own padding.
        ViewCompat.setOnApplyWindowInsetsListener(rootContent) { view, insets ->
            val imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime())
            val systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())

            // Apply padding to the content container
            contentContainer.setPadding(
                view.paddingLeft,
                systemBarInsets.top,
                view.paddingRight,
                max(imeInsets.bottom, systemBarInsets.bottom)
            )

            insets // Return the original insets to propagate them further
        }
        val windowInsetsController = WindowInsetsControllerCompat(
            authActivity.window,
            authActivity.window.decorView
        )
        // Light appearance gives dark status bar and navigation bar icons.
        windowInsetsController.isAppearanceLightStatusBars = true
        windowInsetsController.isAppearanceLightNavigationBars = true
    }

    fun addDevRibbonToZendeVanLogin() {

    }

    companion object {
        /**
         * Dresses each sign-in screen once its content is set (posted from its creation): insets, the help
         * widget, and the banner after a forced log-out.
         */
        fun register(application: Application, persistence: Persistence) =
            application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                    // Posting defers the work until after onCreate returns, when the content view
                    // and its first child exist.
                    if (activity is EmbeddedAuthActivity) activity.window.decorView.post {
                        EmbeddedAuthUtils(activity).run {
                            setCustomInsets()
                            addHelpWidgetToZendeVanLogin()
                            // The flag is read each time a sign-in screen is created and is not
                            // cleared here, so each later sign-in screen shows the banner while it
                            // stays set.
                            if (persistence.isForceLogOut()) addLoginTopBanner()
                        }
                    }
                }
                // The interface requires the remaining callbacks; they do nothing.
                override fun onActivityStarted(activity: Activity) {}
                override fun onActivityResumed(activity: Activity) {}
                override fun onActivityPaused(activity: Activity) {}
                override fun onActivityStopped(activity: Activity) {}
                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
                override fun onActivityDestroyed(activity: Activity) {}
            })
    }
}
