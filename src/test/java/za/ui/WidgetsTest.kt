package za.ui

import android.appwidget.AppWidgetHostView
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView

import com.privorix.agent.R

import org.junit.Assert.assertEquals
import org.junit.Test

import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import za.AppTest
import za.ui.fragment.PreLoginFragment
import za.ui.fragment.SalesFragment
import za.ui.fragment.portfolio.TaskDetailsFragment

/** The home-screen widgets: counts from the database, the sign-in button when logged out, refresh, tap opens. */
class WidgetsTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    private val widgets get() = shadowOf(AppWidgetManager.getInstance(app))

    /**
     * Places a widget in a launcher's host view (a list's items need it as their parent) and updates it there. A phone
     * hands an explicit broadcast to the receiver it names; Robolectric to every one whose filter takes its action, so
     * the other widgets' receivers are left out.
     */
    private fun place(receiver: Class<out AppWidgetProvider>, layout: Int) = widgets.createWidget(receiver, layout).also {
        shadowOf(app).registeredReceivers.map { it.broadcastReceiver }
            .filter { it is AppWidgetProvider && it.javaClass != receiver }.forEach(app::unregisterReceiver)
        AppWidgetHostView(app).addView(widgets.getViewFor(it))
        app.sendBroadcast(Intent(app, receiver).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(it)))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun <T : View> widgetView(id: Int, view: Int): T = widgets.getViewFor(id).findViewById(view)

    /** Taps a widget's view and hands the activity it starts to the app's activity. */
    private fun tapInto(tap: () -> Boolean) {
        while (shadowOf(app).nextStartedActivity != null) continue
        tap()
        val started = shadowOf(app).nextStartedActivity
        controller.pause().newIntent(started).resume()
    }

    @Test
    fun loggedOutWidgetsOfferTheSignIn() {
        launch()
        val tasks = place(AppWidgetTasksReceiverLarge::class.java, R.layout.widget_tasks)
        val sales = place(AppWidgetSalesReceiverWide::class.java, R.layout.widget_sales)
        assertEquals(View.GONE, widgetView<View>(tasks, R.id.widget_tasks_container).visibility)
        assertEquals(View.GONE, widgetView<View>(sales, R.id.widget_sales_container).visibility)
        assertEquals(View.VISIBLE, widgetView<View>(sales, R.id.widget_sales_sign_in_container).visibility)
        tapInto(widgetView<View>(tasks, R.id.widget_tasks_sign_in_button)::performClick)
        waitFor("the sign-in screen") { activity.navigator.topFragment is PreLoginFragment }
    }

    @Test
    fun salesWidgetCountsTheAgentsAccountsAndOpensSales() {
        val sales = place(AppWidgetSalesReceiverWide::class.java, R.layout.widget_sales)
        signIn()
        waitFor("the counts") { widgetView<TextView>(sales, R.id.total_text_view).text == "3" }
        assertEquals("1", widgetView<TextView>(sales, R.id.late_text_view).text)
        tapInto(widgetView<View>(sales, R.id.widget_layout_sales)::performClick)
        waitFor("the sales screen") { activity.navigator.topFragment is SalesFragment }
    }

    @Test
    fun tasksWidgetListsTasksRefreshesAndOpensOne() {
        val tasks = place(AppWidgetTasksReceiverLarge::class.java, R.layout.widget_tasks)
        signIn()
        val list = { widgetView<ListView>(tasks, R.id.widget_tasks_list_view) }
        waitFor("the first sync's tasks") { list().adapter?.count == 2 }
        val task = server.store.tasks.getValue("TK000001")
        server.store.tasks["TK000099"] = apiserver.Task("TK000099", "99", task.accountQid, task.assigneeQid, "Collect the old unit.", createdWhen = server.store.now())
        widgetView<View>(tasks, R.id.widget_tasks_refresh).performClick()
        waitFor("the refreshed list") { list().adapter.count == 3 }
        val shown = list().apply { measure(480, 800); layout(0, 0, 480, 800) }
        assertEquals("#1 Visit the client", (0 until shown.childCount).map { shown.getChildAt(it).findViewById<TextView>(R.id.widget_task_title).text.toString() }.first { it.startsWith("#1 ") })
        tapInto { shown.performItemClick(shown.getChildAt(0), 0, shown.getItemIdAtPosition(0)) }
        waitFor("the task's details") { activity.navigator.topFragment is TaskDetailsFragment }
    }
}
