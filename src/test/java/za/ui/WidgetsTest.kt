package za.ui

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.view.View

import com.privorix.agent.R

import org.junit.Assert.assertEquals
import org.junit.Test

import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import za.AppTest
import za.ui.fragment.PreLoginFragment

/** The home-screen widgets: the sign-in button when logged out opens the sign-in. */
class WidgetsTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    private val widgets get() = shadowOf(AppWidgetManager.getInstance(app))

    private fun place(receiver: Class<out AppWidgetProvider>, layout: Int) = widgets.createWidget(receiver, layout)

    private fun <T : View> widgetView(id: Int, view: Int): T = widgets.getViewFor(id).findViewById(view)

    /** Taps a widget view and hands the activity it starts to the app's activity. */
    private fun tapInto(view: View) {
        view.performClick()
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
        tapInto(widgetView(tasks, R.id.widget_tasks_sign_in_button))
        waitFor("the sign-in screen") { activity.navigator.topFragment is PreLoginFragment }
    }
}
