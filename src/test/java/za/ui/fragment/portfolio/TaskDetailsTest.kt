package za.ui.fragment.portfolio

import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.privorix.agent.R

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.annotation.Config

import za.AppTest
import za.ui.fragment.TaskListFragment
import za.ui.fragment.form_confirm.FormConfirmationFragment
import za.ui.fragment.note.NoteEntryFragment

/** A tall screen: the reviews' last rows (instructions, note) are laid out too. */
@Config(qualifiers = "h1600dp")
class TaskDetailsTest : AppTest() {
    private val task get() = server.store.tasks.getValue("TK000001")

    private fun openTask() {
        signIn()
        click(R.id.view_tasks)
        waitFor("the tasks, by type") { activity.navigator.topFragment is TaskListFragment && shown("#1 Visit the client") != null }
        tap("#1 Visit the client")
        waitFor("the task, titled by its type") { activity.navigator.topFragment is TaskDetailsFragment && shown("Close") != null && shown("Visit the client") != null }
    }

    @Test
    fun closesWithAResolutionAndReopens() {
        openTask()
        tap("Close")
        waitFor("the resolutions") { shown("Completed") != null }
        tap("Completed")
        click(R.id.dialog_ok_button)
        waitFor("the confirmation") { activity.navigator.topFragment is FormConfirmationFragment }
        tap("Note")
        waitFor("the note") { activity.navigator.topFragment is NoteEntryFragment }
        view<EditText>(R.id.fragment_replacement_note_edit_text).setText("Cable replaced")
        click(R.id.end_button)
        waitFor("the confirmation with the note") { activity.navigator.topFragment is FormConfirmationFragment && shown("Cable replaced") != null }
        click(R.id.confirm_button)
        waitFor("the closed task") { activity.navigator.topFragment is TaskDetailsFragment && shown("Reopen") != null }
        assertEquals(listOf("CLOSED", "COMPLETED", "Cable replaced"), listOf(task.status, task.resolution, task.updates.first().get("note").asString))
        tap("Reopen")
        waitFor("the confirmation") { activity.navigator.topFragment is FormConfirmationFragment && shown("Note") != null }
        click(R.id.confirm_button)
        waitFor("the open task") { activity.navigator.topFragment is TaskDetailsFragment && shown("Close") != null }
        assertEquals("OPEN" to null, task.status to task.resolution)
    }

    @Test
    fun anEditSendsTheNewPriority() {
        openTask()
        tap("Edit")
        waitFor("the confirmation") { activity.navigator.topFragment is FormConfirmationFragment && shown("High") != null }
        assertNotNull(shown("Instructions"))
        tap("High")
        waitFor("the priorities") { shown("Low") != null }
        tap("Low")
        click(R.id.dialog_ok_button)
        waitFor("the confirmation") { activity.navigator.topFragment is FormConfirmationFragment && shown("Low") != null }
        // Left while the edit is sent, the review is free to be confirmed again on return.
        view<android.view.View>(R.id.confirm_button).performClick()
        controller.pause().resume()
        waitFor("the review free again") { !view<android.view.View>(R.id.loading_screen).isShown }
        click(R.id.confirm_button)
        waitFor("the task again") { activity.navigator.topFragment is TaskDetailsFragment }
        assertEquals("LOW", task.priority)
    }

    @Test
    fun aNoteJoinsTheHistory() {
        openTask()
        tap("History")
        tap("Add note")
        waitFor("the note") { activity.navigator.topFragment is NoteEntryFragment }
        view<EditText>(R.id.fragment_replacement_note_edit_text).setText("Client asked for a call")
        click(R.id.end_button)
        waitFor("the history with the note") {
            activity.navigator.topFragment is TaskDetailsFragment && view<RecyclerView>(R.id.task_update_recycler).childCount == 1
        }
        assertEquals("Note added\nClient asked for a call", view<TextView>(R.id.body).text.toString())
        assertEquals("Client asked for a call", task.updates.first().get("note").asString)
    }
}
