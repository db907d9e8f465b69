/*
 * Base provider for both home-screen widgets. onUpdate picks the layout from the concrete subclass
 * and fills it with a sign-in prompt when the persisted session is null, or with task or sales
 * data otherwise. The companion functions let any code start that path by broadcasting
 * ACTION_APPWIDGET_UPDATE with the current widget ids to the matching receiver. Subscriptions from
 * the subclasses and from the sales data update go into disposables, supplied by delegation to
 * DisposableHolder.Impl.
 */
package za.ui

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews

import com.privorix.agent.R

import za.RennezoAgentApp
import za.calnovan.AppWidgetsUtils

abstract class RennezoWidgetManager : AppWidgetProvider(),
    DisposableHolder by DisposableHolder.Impl() {
    companion object {

        /**
         * Builds an explicit update intent for the task widget. AppWidgetProvider passes it to
         * onUpdate only when the ids extra is non-empty, so with no placed task widgets the
         * broadcast does nothing.
         */
        val tasksIntentBuilder = { context: Context ->
            val intent = Intent(context, AppWidgetTasksReceiverLarge::class.java)
            intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            val ids = AppWidgetManager.getInstance(context)
                .getAppWidgetIds(ComponentName(context, AppWidgetTasksReceiverLarge::class.java))
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
            intent
        }

        val salesIntentBuilder = { context: Context ->
            val intent = Intent(context, AppWidgetSalesReceiverWide::class.java)
            intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            val ids = AppWidgetManager.getInstance(context)
                .getAppWidgetIds(ComponentName(context, AppWidgetSalesReceiverWide::class.java))
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
            intent
        }

        fun updateAllWidgets(context: Context) {
            updateTasksWidget(context)
            updateSalesWidget(context)
        }

        fun updateTasksWidget(context: Context) {
            val update = tasksIntentBuilder(context)
            context.sendBroadcast(update)
        }

        fun updateSalesWidget(context: Context) {
            val update = salesIntentBuilder(context)
            context.sendBroadcast(update)
        }
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {

        // Any subclass other than the two receivers fails here with IllegalStateException before
        // any view is built.
        val rid = when(this) {
            is AppWidgetTasksReceiverLarge -> R.layout.widget_tasks
            is AppWidgetSalesReceiverWide -> R.layout.widget_sales
            else -> throw IllegalStateException("Unknown widget receiver type: ${this::class.java}")
        }

        val launcherWidgets = RemoteViews(
            context.packageName,
            rid
        )

        // Only the sales receiver takes this branch; the else branch can only be the tasks
        // receiver, since other types have already thrown above.
        if (this is AppWidgetSalesReceiverWide) {
            updateSalesInfo(context, launcherWidgets, appWidgetManager, appWidgetIds)
        } else {
            updateTasksInfo(context, launcherWidgets, appWidgetManager, appWidgetIds)
        }

    }

    private fun updateTasksInfo(
        context: Context, launcherWidgets: RemoteViews,
        appWidgetManager: AppWidgetManager, appWidgetIds: IntArray
    ) {
        // Without a session, the tasks widget shows the sign-in container and skips loading data.
        if (RennezoAgentApp.persistence.session == null) {
            AppWidgetsUtils.setTasksSignInContainer(
                context, launcherWidgets, appWidgetManager, appWidgetIds)
            return
        }

        AppWidgetsUtils.updateTasksWidgetData(
            context, launcherWidgets, appWidgetManager, appWidgetIds)
    }

    private fun updateSalesInfo(
        context: Context, launcherWidgets: RemoteViews,
        appWidgetManager: AppWidgetManager, appWidgetIds: IntArray
    ) {
        if (RennezoAgentApp.persistence.session == null) {
            AppWidgetsUtils.setSalesSignInContainer(
                context, launcherWidgets, appWidgetManager, appWidgetIds)
            return
        }

        AppWidgetsUtils.updateSalesWidgetData(
            context, launcherWidgets, appWidgetManager, appWidgetIds, disposables)
    }
}
