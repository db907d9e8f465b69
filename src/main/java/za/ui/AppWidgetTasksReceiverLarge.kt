/*
 * Handles the tasks widget's refresh broadcast in the same way as the sales receiver. It queues
 * both an attribute refresh and a task refresh, but waits only for the next TASK_GET completion. A
 * successful result first refreshes the task list of all placed task widgets, then broadcasts a
 * standard update so RennezoWidgetManager.onUpdate redraws the widget. A failed result is only
 * logged, and the updating indicator is hidden on every signal of the one-item stream.
 */
package za.ui

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.RemoteViews

import com.privorix.agent.R

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import timber.log.Timber

import za.RennezoAgentApp
import za.ixvito.jobs.JobType
import za.ixvito.queue.RefreshIntentServiceMaker
import za.calnovan.AppWidgetsUtils

class AppWidgetTasksReceiverLarge : RennezoWidgetManager() {

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        if (intent.action == "za.ui.REFRESH_TASKS_ACTION") {
            // refresh button was pressed
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val widgetId =
                RemoteViews(
                    context.packageName,
                    R.layout.widget_tasks
                )
            val ids =
                appWidgetManager.getAppWidgetIds(ComponentName(context, AppWidgetTasksReceiverLarge::class.java))

            for (id in ids)
                AppWidgetsUtils.setRefreshAnimation(context, widgetId, appWidgetManager, id, R.id.widget_tasks_refresh)

            // The same ids array used for the animation is passed on, so the list refresh targets
            // exactly the widgets found here.
            fetchRemoteTaskData(context, appWidgetManager, widgetId, ids)
        }
    }

    private fun fetchRemoteTaskData(
        context: Context, appWidgetManager: AppWidgetManager,
        launcherWidgets: RemoteViews, appWidgetIds: IntArray) {
        with(RennezoAgentApp) {
            val refresher = RefreshIntentServiceMaker(
                context.applicationContext,
                elapsedTimeMaker,
                persistence
            )
            val completions = completionStream.hide()
            val mode = RefreshIntentServiceMaker.Mode.ONE_TIME
            val queueUrgency = RefreshIntentServiceMaker.Urgency.FORCE_QUEUE
            // Both refreshes are queued, but only TASK_GET is filtered for below, so nothing here
            // waits for the attribute refresh to finish.
            refresher.attributeRefresh(mode, queueUrgency)
            refresher.taskRefresh(mode, queueUrgency)

            showUpdatingIndicator(context, appWidgetManager, launcherWidgets)

            // take(1) makes this handle only the next TASK_GET completion. Failure shows up as a
            // non-null second value, not as a stream error.
            disposables.add(completions.filter { it.first.jobType== JobType.TASK_GET
            }.take(1).observeOn(AndroidSchedulers.mainThread())
                .doOnEach { hideUpdatingIndicator(context, appWidgetManager, launcherWidgets) }
                .subscribe { request ->
                        if (request.second == null) {
                            // On API 31 (Android 12) and later, the task list RemoteViews is
                            // rebuilt and pushed whole. Earlier versions instead tell the
                            // collection view R.id.widget_tasks_list_view that its data changed,
                            // so it reloads its rows.
                            if (Build.VERSION.SDK_INT >= 31) {
                                val remoteViews = AppWidgetsUtils.getTaskListRemoteViews(context)
                                appWidgetManager.updateAppWidget(appWidgetIds, remoteViews)
                            } else {
                                appWidgetManager.notifyAppWidgetViewDataChanged(
                                    appWidgetIds,
                                    R.id.widget_tasks_list_view
                                )
                            }
                            // Then the standard update broadcast makes onUpdate rebuild the widget
                            // through updateTasksInfo.
                            updateTasksWidget(context)
                        } else {
                            // The whole result is logged, with both its request part and its error
                            // part.
                            Timber.e("Error updating tasks widget: $request")
                        }
                    })
        }
    }

    private fun showUpdatingIndicator(
        context: Context, appWidgetManager: AppWidgetManager,
        launcherWidgets: RemoteViews) {
        AppWidgetsUtils.showUpdatingIndicator(context, appWidgetManager,
            launcherWidgets, R.id.widget_tasks_updating,
            AppWidgetTasksReceiverLarge::class.java
        )
    }

    private fun hideUpdatingIndicator(context: Context, appWidgetManager: AppWidgetManager,
                                      launcherWidgets: RemoteViews) {
        AppWidgetsUtils.hideUpdatingIndicator(context, appWidgetManager,
            launcherWidgets, R.id.widget_tasks_updating,
            AppWidgetTasksReceiverLarge::class.java)
    }
}
