/*
 * Handles the sales widget's refresh broadcast. It starts the refresh animation on every placed
 * sales widget, queues a one-time client refresh, shows an updating indicator, and then waits on
 * the shared completion stream for the next CLIENT_GET result. On success it calls
 * updateSalesWidget, whose update broadcast comes back through RennezoWidgetManager.onUpdate to
 * redraw the sales data. On failure it only logs.
 */
package za.ui

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews

import com.privorix.agent.R

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import timber.log.Timber

import za.RennezoAgentApp
import za.ixvito.jobs.JobType
import za.ixvito.queue.RefreshIntentServiceMaker
import za.calnovan.AppWidgetsUtils

class AppWidgetSalesReceiverWide : RennezoWidgetManager() {

    override fun onReceive(context: Context, intent: Intent) {
        // Called first so that standard widget broadcasts, including the update sent by
        // updateSalesWidget, still reach onUpdate.
        super.onReceive(context, intent)
        if (intent.action == "za.ui.REFRESH_SALES_ACTION") {
            // refresh button was pressed
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val widgetId =
                RemoteViews(
                    context.packageName,
                    R.layout.widget_sales
                )
            // Ids of every placed instance of this provider; an empty array skips the animation
            // loop, but the fetch below still runs.
            val ids =
                appWidgetManager.getAppWidgetIds(ComponentName(context, AppWidgetSalesReceiverWide::class.java))

            for (id in ids)
                AppWidgetsUtils.setRefreshAnimation(context, widgetId, appWidgetManager, id, R.id.widget_sales_refresh)

            fetchRemoteSalesData(context, appWidgetManager, widgetId)
        }
    }

    private fun fetchRemoteSalesData(
        context: Context, appWidgetManager: AppWidgetManager, launcherWidgets: RemoteViews) {
        with(RennezoAgentApp) {
            val refresher = RefreshIntentServiceMaker(
                context.applicationContext,
                elapsedTimeMaker,
                persistence
            )
            val completions = completionStream.hide()
            val mode = RefreshIntentServiceMaker.Mode.ONE_TIME
            val queueUrgency = RefreshIntentServiceMaker.Urgency.FORCE_QUEUE
            refresher.clientRefresh(mode, queueUrgency)
            // The indicator is shown before subscribing, and doOnEach below hides it for the item
            // and again for completion or error, so it is cleared however the request ends.
            showUpdatingIndicator(context, appWidgetManager, launcherWidgets)
            // The subscription is added to disposables, which comes from the DisposableHolder
            // delegate in RennezoWidgetManager.
            disposables.add(completions.filter { it.first.jobType== JobType.CLIENT_GET
            }.doOnNext {
                // Turns a failed result into a stream error, so the error handler logs it and the
                // success handler does not redraw the widget.
                if (it.second is Exception) throw (it.second as Exception)
            }.take(1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnEach { hideUpdatingIndicator(context, appWidgetManager, launcherWidgets) }
                .subscribe(
                    { updateSalesWidget(context) },
                    { Timber.e("Error updating sales widget: $it") }))
        }
    }

    private fun showUpdatingIndicator(
        context: Context, appWidgetManager: AppWidgetManager,
        launcherWidgets: RemoteViews) {
        AppWidgetsUtils.showUpdatingIndicator(context, appWidgetManager,
            launcherWidgets, R.id.widget_sales_updating,
            AppWidgetSalesReceiverWide::class.java
        )
    }

    private fun hideUpdatingIndicator(context: Context, appWidgetManager: AppWidgetManager,
                                      launcherWidgets: RemoteViews) {
        AppWidgetsUtils.hideUpdatingIndicator(context, appWidgetManager,
            launcherWidgets, R.id.widget_sales_updating,
            AppWidgetSalesReceiverWide::class.java)
    }
}
