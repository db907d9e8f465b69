package za.ui.fragment

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText

import androidx.recyclerview.widget.RecyclerView

import com.privorix.agent.R

import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

import za.AppTest
import za.RennezoAgentApp
import za.cyvevan.presentation.Task
import za.ui.fragment.form_confirm.FormConfirmationFragment
import za.ui.fragment.input.DateInputFragment
import za.ui.fragment.input.TextEntryFragment
import za.ui.fragment.note.NoteEntryFragment
import za.ui.fragment.stock.UserSelectionFragment
import za.ui.recycler.TaskListAdapter

/** A tall screen: the reviews' last rows (instructions, note) are laid out too. */
@Config(qualifiers = "h1600dp")
class TaskListTest : AppTest() {
    private fun openTasks() {
        signIn()
        click(R.id.view_tasks)
        waitFor("the open tasks") { activity.navigator.topFragment is TaskListFragment && shown("Open (2)") != null }
    }

    /** Type, account, assignee, due date and priority are asked in turn; the words come last and may not be empty. */
    @Test
    fun aTaskCreatedWithADueDateIsOpen() {
        openTasks()
        tap("New task")
        waitFor("the task types") { shown("Visit the client") != null }
        tap("Visit the client")
        click(R.id.dialog_ok_button)
        waitFor("the account number") { activity.navigator.topFragment is TextEntryFragment && activity.findViewById<View>(R.id.edit_text)?.isShown == true }
        view<EditText>(R.id.edit_text).setText("1000017")
        click(R.id.referral_entry_next_button)
        waitFor("the agents") { activity.navigator.topFragment is UserSelectionFragment && shown("Search") != null }
        waitFor("the agents synced") { RennezoAgentApp.persistence.agentListCacheTime > 0 }
        view<EditText>(R.id.search_input).setText("Brian")
        tap("Search")
        waitFor("the agent found") { shown("Brian Mwangi") != null }
        tap("Brian Mwangi")
        waitFor("the due date") { activity.navigator.topFragment is DateInputFragment && ShadowDialog.getLatestDialog() is DatePickerDialog }
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2030, 0, 15) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the time") { ShadowDialog.getLatestDialog() is TimePickerDialog }
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(10, 30) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        click(R.id.date_input_next_button)
        waitFor("the priorities") { shown("High") != null }
        tap("High")
        click(R.id.dialog_ok_button)
        waitFor("the confirmation") { activity.navigator.topFragment is FormConfirmationFragment }
        click(R.id.confirm_button)
        waitFor("the instructions") { activity.navigator.topFragment is NoteEntryFragment }
        click(R.id.end_button)
        assertEquals("An answer is required.", view<EditText>(R.id.fragment_replacement_note_edit_text).error)
        view<EditText>(R.id.fragment_replacement_note_edit_text).setText("Bring a new cable")
        click(R.id.end_button)
        waitFor("the confirmation again") { activity.navigator.topFragment is FormConfirmationFragment && shown("Bring a new cable") != null }
        assertNotNull(shown("Instructions"))
        click(R.id.confirm_button)
        waitFor("the new task in the open tab") { activity.navigator.topFragment is TaskListFragment && shown("Open (3)") != null }
        val task = server.store.tasks.values.single { it.instruction == "Bring a new cable" }
        assertEquals(listOf("OPEN", "US000002", "HIGH", 2030), listOf(task.status, task.assigneeQid, task.priority, task.dueWhen?.year))
    }

    /** Closed tasks have their own tab; a search looks through both. */
    @Test
    fun closedTasksAreInTheirTabAndFoundBySearch() {
        server.store.tasks.getValue("TK000002").apply { status = "CLOSED"; resolution = "COMPLETED"; closedWhen = DateTime.now() }
        signIn()
        click(R.id.view_tasks)
        waitFor("the open task") { activity.navigator.topFragment is TaskListFragment && shown("Open (1)") != null }
        val found = { (view<RecyclerView>(R.id.recycler_view).adapter as TaskListAdapter).list.filterIsInstance<Task>().map { it.number } }
        assertEquals(listOf("1"), found())
        tap("Closed")
        assertEquals(listOf("2"), found())
        tap("Open (1)")
        activity.toolbarBuilder.searchView!!.setQuery("1000017", false)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("2"), found())
        assertEquals(View.GONE, view<View>(R.id.tabs).visibility)
    }
}
