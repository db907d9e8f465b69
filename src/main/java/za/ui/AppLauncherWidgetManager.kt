/*
 * Builds the launcher home-screen widget. Each update fills one RemoteViews with the session's
 * organization logo, or the app icon when no stored logo decodes, and sets the label to the app
 * name. It then makes the layout open MainActivity as a launcher intent. The logo is shrunk to the
 * display size when it is too large. updateAllWidgets broadcasts an update to each of the two
 * receiver subclasses with their widget ids, which leads the system to run onUpdate for them.
 */
package za.ui

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.view.Display
import android.view.WindowManager
import android.widget.RemoteViews
import com.privorix.agent.R
import za.RennezoAgentApp
import za.zalneren.FileHandler
import za.zalneren.FileType
import java.util.regex.Pattern
import kotlin.math.ceil
import kotlin.math.min

open class AppLauncherWidgetManager: AppWidgetProvider() {

    /**
     * One RemoteViews and one click PendingIntent are built per call and applied to every id in
     * appWidgetIds at once, so all widgets of this receiver show the same content.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {

        // Get the widget views.
        val views = RemoteViews(context.packageName, R.layout.widget_launcher).apply {
            updateWidgetsLogo(context, this)
            updateWidgetsLabel(context, this)
        }

        // Create intent to launch app, with defined flags
        Intent(context, MainActivity::class.java).run {
            action = Intent.ACTION_MAIN
            putExtra(
                "widget_launch",
                0
            )
            addCategory(Intent.CATEGORY_LAUNCHER)
            // With request code 0 and FLAG_UPDATE_CURRENT, repeated updates reuse one matching
            // PendingIntent and only replace its extras.
            PendingIntent.getActivity(
                context,
                0,
                this,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }.also { pending ->
            // Attach an on-click listener to the widget
            views.setOnClickPendingIntent(R.id.widget_layout_launch_app, pending)

            // Update Widgets
            appWidgetManager.updateAppWidget(appWidgetIds, views)
        }
    }

    private fun updateWidgetsLogo(context: Context, views: RemoteViews) {
        // Use the downloaded organization logo when there is one, otherwise the app icon
        val logo = RennezoAgentApp.persistence.session?.organizationLogoUrl?.let { logoUrl ->
            val matcher = Pattern.compile("([^/]+)$").matcher(logoUrl)
            if (matcher.find()) matcher.group(0) else null
        }?.let { fileName ->
            FileHandler().getFile(context, FileType.ORG_LOGO, fileName)
        }?.takeIf { it.exists() }?.let {
            // decodeFile gives null for a file it cannot decode, which also falls back to the app
            // icon below.
            BitmapFactory.decodeFile(it.absolutePath)
        }

        views.setImageViewBitmap(R.id.widget_imageview_logo,
            resizeBitmap(
                logo ?: BitmapFactory.decodeResource(
                    context.resources,
                    R.drawable.ic_launcher
                ),
                getDisplaySizeInPx(context)
            )
        )
    }

    private fun updateWidgetsLabel(context: Context, views: RemoteViews) {
        views.setTextViewText(
            R.id.widget_textview_label,
            context.resources.getString(R.string.app_name))
    }

    /**
     * Byte sizes assume 4 bytes per pixel. For a 1080x1920 display the limit is ceil(8294400 *
     * 1.3) = 10782720. A 2000x2000 bitmap needs 16000000, so it is scaled by min(1080/2000,
     * 1920/2000) = 0.54 to 1080x1080.
     */
    private fun resizeBitmap(bitmap: Bitmap?, displaySize: Point): Bitmap {
        // Bitmaps below 1.3 times the byte size of a full-screen ARGB image are kept as they are
        val maxBytes = ceil((displaySize.x * displaySize.y * 4).toDouble() * 1.3).toInt()
        if (ceil((bitmap!!.width * bitmap.height * 4).toDouble()).toInt() < maxBytes) {
            return bitmap
        }

        // Otherwise scale down, keeping the aspect ratio, to fit within the display
        val width = bitmap.width
        val height = bitmap.height
        // A side that already fits gets scale 1, so the smaller scale fits both sides; a bitmap
        // over the byte limit that fits both sides is copied at its own size.
        val widthScale = if (width > displaySize.x) displaySize.x.toFloat() / width else 1.0f
        val heightScale = if (height > displaySize.y) displaySize.y.toFloat() / height else 1.0f
        val scale = min(widthScale, heightScale)
        return Bitmap.createScaledBitmap(bitmap, (width * scale).toInt(), (scale * height).toInt(), false)
    }

    private fun getDisplaySizeInPx(context: Context): Point {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display: Display = windowManager.defaultDisplay
        return Point().also { display.getSize(it) }
    }

    companion object {

        /**
         * Each receiver subclass is its own component, so ids are queried per class and each
         * broadcast carries only that class's widgets; with none placed, the id array is empty.
         */
        fun updateAllWidgets(context: Context) {
            // Update Large Widget
            Intent(
                context,
                AppLauncherWidgetReceiverLarge::class.java
            ).apply {
                action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                val ids = AppWidgetManager.getInstance(context).getAppWidgetIds(
                    ComponentName(context, AppLauncherWidgetReceiverLarge::class.java))
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
                context.sendBroadcast(this)
            }

            // Update Wide Widget
            Intent(
                context,
                AppLauncherWidgetReceiverWide::class.java
            ).apply {
                action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                val ids = AppWidgetManager.getInstance(context).getAppWidgetIds(
                    ComponentName(context, AppLauncherWidgetReceiverWide::class.java))
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
                context.sendBroadcast(this)
            }
        }
    }
}
