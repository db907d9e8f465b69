/*
 * Builds and pushes RemoteViews for two home-screen widgets, a task list and a sales summary. Both
 * show either a data container or a sign-in container, depending on whether persistence holds a
 * session. The task path picks an in-place item collection on Android 12+ or a RemoteViewsService
 * adapter on older versions, then adds a refresh broadcast and an item-click template and pushes
 * per widget id. The sales path wires refresh, then subscribes to stored sales elements and, on
 * each emission, fills status and registration counts and pushes to all ids. The object holds no
 * state: callers own the RemoteViews they pass in and the CompositeDisposable.
 */
package za.calnovan

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.RemoteViews

import androidx.core.content.ContextCompat

import com.privorix.agent.R

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

import org.joda.time.LocalDate

import timber.log.Timber

import za.RennezoAgentApp
import za.cyvevan.ClientsAggregate
import za.cyvevan.Iso8601Value
import za.cyvevan.SalesElement
import za.ui.AppWidgetSalesReceiverWide
import za.ui.AppWidgetTasksReceiverLarge
import za.ui.MainActivity
import za.ui.WidgetTasksRemoteViewsService
import za.ui.recycler.TaskViewHelper

object AppWidgetsUtils {

    fun updateTasksWidgetData(
        context: Context,
        launcherWidgets: RemoteViews,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
    ) {
        for (appWidgetId in appWidgetIds) {
            // Holds either a freshly built task layout on Android 12+ (where the caller's
            // launcherWidgets goes unused) or launcherWidgets itself, and every later step applies
            // to whichever was chosen.
            var updatedRemoteViews: RemoteViews

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // From Android 12 on the list items are built directly, without a RemoteViewsService.
                updatedRemoteViews = getTaskListRemoteViews(context)
            } else {
                // Create an intent to launch WidgetTasksRemoteViewsService.
                val remoteViewsServiceIntent = Intent(context, WidgetTasksRemoteViewsService::class.java).apply {
                    putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                    // Intent matching ignores extras, so without distinct data every widget id
                    // would match one intent and share one adapter. Appending the id to the
                    // intent's own URI form, e.g. ".../7" for id 7, keeps each id distinct.
                    data = Uri.parse(toUri(Intent.URI_INTENT_SCHEME) + "/" + appWidgetId)
                }

                // Only this path needs the empty view set here; on Android 12+
                // getTaskListRemoteViews sets it on its own layout.
                setTasksEmptyView(context, launcherWidgets)

                // The intent to add adapter to the launcherWidgets.
                launcherWidgets.setRemoteAdapter(R.id.widget_tasks_list_view, remoteViewsServiceIntent)
                updatedRemoteViews = launcherWidgets
            }

            // The intent to launch AppWidgetTasksReceiver (it's a broadcastReceiver which allows to handle click on refresh action).
            val refreshIntent = Intent(context, AppWidgetTasksReceiverLarge::class.java).apply {
                action = "za.ui.REFRESH_TASKS_ACTION"
            }
            // Immutable, because nothing is filled in on click; request code 0 with
            // FLAG_UPDATE_CURRENT means all ids reuse one PendingIntent for this intent.
            updatedRemoteViews.setOnClickPendingIntent(
                    R.id.widget_tasks_refresh,
                    PendingIntent.getBroadcast(
                            context,
                            0,
                            refreshIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
            )


            // The template below must be FLAG_MUTABLE because the system merges each row's fill-in
            // intent, which carries TASK_QID, into it on tap.
            val openTaskIntent = Intent(context, MainActivity::class.java).apply {
                action = MainActivity.ACTION_OPEN_TASK
                putExtra("za.ui.LAUNCHED_FROM_WIDGET_ACTION", 1)
            }

            // Indicates to which layout to update and which PendingIntent to launch
            // when a user clicks on list item.
            updatedRemoteViews.setPendingIntentTemplate(
                R.id.widget_tasks_list_view,
                PendingIntent.getActivity(
                    context,
                    0,
                    openTaskIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
                )
            )


            // A null session shows the sign-in container and hides the task list; a non-null one
            // does the reverse.
            val isUserLoggedIn =RennezoAgentApp.persistence.session != null
            toggleWidgetContainerVisibility(updatedRemoteViews, R.id.widget_tasks_container, R.id.widget_tasks_sign_in_container, isUserLoggedIn)

            // Updates app launcherWidgets.
            appWidgetManager.updateAppWidget(appWidgetId, updatedRemoteViews)
        }
    }

    /**
     * Unlike updateTasksWidgetData, this pushes one RemoteViews to all ids at once, wires the
     * sign-in button and leaves the list adapter alone.
     */
    fun setTasksSignInContainer(context: Context, launcherWidgets: RemoteViews, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        val isUserLoggedIn =RennezoAgentApp.persistence.session != null
        toggleWidgetContainerVisibility(launcherWidgets, R.id.widget_tasks_container, R.id.widget_tasks_sign_in_container, isUserLoggedIn)
        setupSignInListener(context, launcherWidgets, R.id.widget_tasks_sign_in_button)
        appWidgetManager.updateAppWidget(appWidgetIds, launcherWidgets)
    }

    /**
     * To create a RemoteViews can be a little bit trickier. Instead of using a RemoteViewsService + RemoteViewsFactory,
     * it is possible to use a ListView within the app launcherWidgets itself.
     * Moreover, you can create its items in the same manner as RemoteViews of the RemoteViewsFactory (by using RemoteViews.RemoteCollectionItems.Builder.build()).
     */
    fun getTaskListRemoteViews(context: Context): RemoteViews {
        val remoteViews = RemoteViews(context.packageName, R.layout.widget_tasks)
        setTasksEmptyView(context, remoteViews)
        val remoteAdapter = generateTaskRemoteViews(context)
        // This setRemoteAdapter overload takes the items themselves and needs API 31;
        // updateTasksWidgetData calls this method only behind that version check.
        remoteViews.setRemoteAdapter(R.id.widget_tasks_list_view, remoteAdapter)
        return remoteViews
    }

    private fun generateTaskRemoteViews(context: Context): RemoteViews.RemoteCollectionItems {
        // Tasks are read synchronously on the calling thread; an empty list yields no items, so
        // the empty view shows instead.
        val tasks = RennezoAgentApp.persistence.getTaskList(context)

        val builder = RemoteViews.RemoteCollectionItems.Builder()
                .setViewTypeCount(1)

        tasks.forEachIndexed { index, task ->
            val view = RemoteViews(
                    context.packageName,
                    R.layout.widget_task_list_item
            )

            TaskViewHelper.fillTaskData(
                context,
                task,
                view,
                R.id.widget_task_title,
                R.id.widget_task_time,
                R.id.widget_task_priority
            )

            // A bare Intent used only as a fill-in carrier; its TASK_QID extra is merged into the
            // click template when the row container is tapped.
            val extras = Intent()
            extras.putExtra("TASK_QID", task.qid)
            view.setOnClickFillInIntent(R.id.task_item_container, extras)
            // The id is derived from qid, so a task keeps the same item id each time the list is
            // rebuilt.
            builder.addItem(task.qid.hashCode().toLong(), view)
        }
        return builder.build()
    }

    private fun setTasksEmptyView(context: Context, launcherWidgets: RemoteViews) {
        // When the list has no items, the host shows widget_task_empty_list in its place.
        launcherWidgets.setEmptyView(R.id.widget_tasks_list_view, R.id.widget_task_empty_list)
        // The message is a format string given 90 as its argument.
        launcherWidgets.setTextViewText(
            R.id.widget_task_empty_list,
            context.getString(R.string.no_tasks_updated_after, 90)
        )
    }

    /**
     * Sets visibility and refresh synchronously; counts and the push happen later in the
     * subscription, so the caller must keep disposables alive and clear it when done.
     */
    fun updateSalesWidgetData(context: Context,
                              launcherWidgets: RemoteViews,
                              appWidgetManager: AppWidgetManager,
                              appWidgetIds: IntArray,
                              disposables: CompositeDisposable
    ) {
        // Nothing in this method calls updateAppWidget; the toggle set here reaches the screen
        // only with a later push.
        val isUserLoggedIn =RennezoAgentApp.persistence.session != null
        toggleWidgetContainerVisibility(launcherWidgets, R.id.widget_sales_container, R.id.widget_sales_sign_in_container, isUserLoggedIn)
        addSalesRefreshListener(context, launcherWidgets)
        salesWidgetFetchFromDatabase(context, launcherWidgets, appWidgetManager, appWidgetIds, disposables)
    }

    private fun salesWidgetFetchFromDatabase(
        context: Context,
        launcherWidgets: RemoteViews,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
        disposable: CompositeDisposable) {
        // Reads run on the io scheduler and the callback on the main thread, where the RemoteViews
        // is changed and pushed. An error is only logged, and it ends the subscription, so no
        // later data reaches the widget.
        disposable.add(
            RennezoAgentApp.persistence
                .observe { salesElementList }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { retrievedSales: List<SalesElement> ->
                        val isUserLoggedIn =RennezoAgentApp.persistence.session != null
                        // The session is checked again on each emission; when it is null, the
                        // callback changes and pushes nothing.
                        if (isUserLoggedIn) {
                            updateAccountsByStatus(launcherWidgets, retrievedSales)
                            updateAccountRegistrations(launcherWidgets, retrievedSales)
                            // The click target is attached only once data arrives, on the same
                            // RemoteViews that is then pushed to every id.
                            setSalesItemClickListener(context, launcherWidgets)

                            // Updates app launcherWidgets.
                            appWidgetManager.updateAppWidget(
                                appWidgetIds,
                                launcherWidgets
                            )
                        }
                    },
                    { throwable: Throwable ->
                        Timber.e(throwable)
                    })
        )
    }

    fun setSalesSignInContainer(context: Context, launcherWidgets: RemoteViews, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        val isUserLoggedIn =RennezoAgentApp.persistence.session != null
        toggleWidgetContainerVisibility(launcherWidgets, R.id.widget_sales_container, R.id.widget_sales_sign_in_container, isUserLoggedIn)
        setupSignInListener(context, launcherWidgets, R.id.widget_sales_sign_in_button)
        appWidgetManager.updateAppWidget(appWidgetIds, launcherWidgets)
    }

    /**
     * Updates launcherWidgets with statistic data for current user.
     *
     * @param launcherWidget launcherWidget layout RemoteViews to update
     * @param salesElements sales elements list (sales data)
     */
    fun updateAccountsByStatus(
        launcherWidget: RemoteViews,
        salesElements: List<SalesElement>
    ) {
        // All three status counts come from one ClientsAggregate built over the whole list.
        val aggregate = ClientsAggregate(salesElements)
        launcherWidget.setTextViewText(
            R.id.late_text_view,
            aggregate.numLateClients().toString()
        )
        launcherWidget.setTextViewText(
            R.id.on_time_text_view,
            aggregate.numOnTimeClients().toString()
        )
        launcherWidget.setTextViewText(
            R.id.finished_text_view,
            aggregate.numDoneClients().toString()
        )
    }

    /**
     * Updates launcherWidgets with statistic data for current user.
     *
     * @param views RemoteViews to update
     */
    internal fun updateAccountRegistrations(views: RemoteViews, list: List<SalesElement>) {
        // Read once, so the week and month windows share the same instant.
        val now = System.currentTimeMillis()
        val registrationsPerLevel: Map<String?, Iso8601Value?> = getRegistrationDatesByAccountQid(list)
        val registrationsThisWeek = calculateRegistrationsPerWeek(registrationsPerLevel, now)
        val registrationsThisMonth = calculateRegistrationsPerMonth(registrationsPerLevel, now)
        // Counts distinct keys, including those whose date is null, while the week and month
        // counts skip null dates.
        val registrationsTotal = registrationsPerLevel.values.size
        views.setTextViewText(R.id.this_week_text_view, registrationsThisWeek.toString())
        views.setTextViewText(R.id.this_month_text_view, registrationsThisMonth.toString())
        views.setTextViewText(R.id.total_text_view, registrationsTotal.toString())
    }

    /**
     * Keyed by registrationUuid, else accountQid. A later unit with the same key overwrites the
     * earlier one, so two units sharing a registrationUuid count once, and units with both values
     * null collapse into the single null key.
     */
    private fun getRegistrationDatesByAccountQid(list: List<SalesElement>): Map<String?, Iso8601Value?> {
        val map: MutableMap<String?, Iso8601Value?> = HashMap()
        for (salesElement in list) {
            for (unit in salesElement.unitList) {
                val key: String? = unit.registrationUuid ?: unit.accountQid
                map[key] = unit.registrationDate
            }
        }
        return map
    }

    private fun calculateRegistrationsPerWeek(
        map: Map<String?, Iso8601Value?>,
        now: Long
    ): Int {
        // LocalDate(now) uses the default time zone. The minimum of dayOfWeek is the ISO Monday,
        // so for a Thursday the window runs from that Monday up to, but not including, the next
        // Monday.
        val thisWeek = LocalDate(now).dayOfWeek().withMinimumValue()
        val followingWeek = thisWeek.plusWeeks(1)
        var count = 0
        for (date in map.values) {
            if (date?.value != null) {
                val localDate = date.value.toLocalDate()
                // && binds tighter than ||, so this reads: equal to the start, or after it and
                // before the next week.
                if (localDate.isEqual(thisWeek) ||
                    localDate.isAfter(thisWeek) && localDate.isBefore(followingWeek)
                ) {
                    count++
                }
            }
        }
        return count
    }

    private fun calculateRegistrationsPerMonth(
        map: Map<String?, Iso8601Value?>,
        now: Long
    ): Int {
        // The minimum of dayOfMonth is day 1, so the window runs from the first of this month up
        // to, but not including, the first of next month.
        val thisMonth = LocalDate(now).dayOfMonth().withMinimumValue()
        val followingMonth = thisMonth.plusMonths(1)
        var count = 0
        for (date in map.values) {
            if (date?.value != null) {
                val localDate = date.value.toLocalDate()
                if (localDate.isEqual(thisMonth) || localDate.isAfter(
                        thisMonth
                    ) && localDate.isBefore(followingMonth)
                ) {
                    count++
                }
            }
        }
        return count
    }

    private fun addSalesRefreshListener(context: Context, views: RemoteViews) {
        // Construct intent to support sales data self update.
        val refreshIntent = Intent(context, AppWidgetSalesReceiverWide::class.java).apply {
            action = "za.ui.REFRESH_SALES_ACTION"
        }

        // Immutable with request code 0 and FLAG_UPDATE_CURRENT, so repeated calls reuse and
        // refresh one PendingIntent.
        views.setOnClickPendingIntent(
            R.id.widget_sales_refresh,
            PendingIntent.getBroadcast(
                context,
                0,
                refreshIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
        )
    }

    /**
     * Sets onClick listener, which will open a Sales fragment on clicking on the launcherWidget.
     *
     * @param views RemoteViews to update
     */
    internal fun setSalesItemClickListener(context: Context, views: RemoteViews) {
        // Carries the same widget-launch extra as the task click, under ACTION_OPEN_SALES; the
        // whole widget_layout_sales view is the tap target.
        val openNavigationDrawerIntent = Intent(context, MainActivity::class.java).apply {
            action = MainActivity.ACTION_OPEN_SALES
            putExtra(
                "za.ui.LAUNCHED_FROM_WIDGET_ACTION",
                1
            )
        }
        views.setOnClickPendingIntent(
            R.id.widget_layout_sales,
            PendingIntent.getActivity(
                context,
                0,
                openNavigationDrawerIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )
        )
    }

    private fun setupSignInListener(context: Context, views: RemoteViews, buttonId: Int) {
        // Construct intent to open the sign-in screen.
        val signInIntent = Intent(context, MainActivity::class.java).apply {
            action = "za.ui.ACTION_LOGIN"
            // NEW_TASK lets the activity start from the widget host, outside any task; CLEAR_TOP
            // drops activities above an existing MainActivity instead of stacking a new one.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }

        // The task and sales sign-in buttons build equal intents, so they share one PendingIntent.
        views.setOnClickPendingIntent(
            buttonId,
            PendingIntent.getActivity(
                context,
                0,
                signInIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        )
    }

    /**
     * Exactly one of the two containers is visible; GONE also frees the hidden container's space.
     */
    private fun toggleWidgetContainerVisibility(views: RemoteViews, containerId: Int, signInContainerId: Int, isUserLoggedIn: Boolean) {
        views.setViewVisibility(containerId, if (isUserLoggedIn) View.VISIBLE else View.GONE)
        views.setViewVisibility(signInContainerId, if (isUserLoggedIn) View.GONE else View.VISIBLE)
    }

    /**
     * Pushes the rotated gray icon at once, then after 250 ms restores the normal icon and pushes
     * again; both pushes change and send the same launcherWidgets object.
     */
    fun setRefreshAnimation(context: Context, launcherWidgets: RemoteViews, appWidgetManager: AppWidgetManager, appWidgetId: Int, refreshViewId: Int) {
        val grayDark: Int = ContextCompat.getColor(context, R.color.gray_darker)

        // Refresh button image
        // turns gray for the period of an animation
        launcherWidgets.setImageViewResource(refreshViewId, R.drawable.ic_round_refresh_rotated_180_24px)
        // The rotated icon gets a gray filter, which the revert below removes again.
        launcherWidgets.setInt(refreshViewId, "setColorFilter", grayDark)
        appWidgetManager.updateAppWidget(appWidgetId, launcherWidgets)

        // Uses the main looper, so the revert runs on the main thread whichever thread called
        // this.
        val handler = Handler(Looper.getMainLooper())
        val delay: Long = 250 //milliseconds

        handler.postDelayed(
            {
                // Button revert to default
                launcherWidgets.setImageViewResource(refreshViewId, R.drawable.ic_round_refresh_24px)
                // setInt calls ImageView.setColorFilter(int) by name; 0 replaces the gray filter
                // set above.
                launcherWidgets.setInt(refreshViewId, "setColorFilter", 0)
                appWidgetManager.updateAppWidget(appWidgetId, launcherWidgets)
            }, delay
        )
    }

    /**
     * Updates every instance of the provider class cls through a ComponentName, not a list of ids.
     */
    fun showUpdatingIndicator(context: Context, appWidgetManager: AppWidgetManager, launcherWidgets: RemoteViews, viewId: Int, cls: Class<*>) {
        launcherWidgets.setViewVisibility(viewId, View.VISIBLE)
        launcherWidgets.setTextViewText(viewId, "${context.getString(R.string.network_footer_updating)}...")
        val widgets = ComponentName(context, cls)
        appWidgetManager.updateAppWidget(widgets, launcherWidgets)
    }

    fun hideUpdatingIndicator(context: Context, appWidgetManager: AppWidgetManager, launcherWidgets: RemoteViews, viewId: Int, cls: Class<*>) {
        // INVISIBLE keeps the indicator's space in the layout, so hiding it does not shift other
        // views.
        launcherWidgets.setViewVisibility(viewId, View.INVISIBLE)
        val widgets = ComponentName(context, cls)
        appWidgetManager.updateAppWidget(widgets, launcherWidgets)
    }
}
