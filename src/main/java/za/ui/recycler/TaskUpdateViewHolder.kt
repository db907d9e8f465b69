/*
 * Renders one task update as a row. load turns the update's changed fields into an ordered list of
 * Line entries, then joins them into one spanned string for the body view. It also fills the
 * footer with when and by whom the update was recorded. Lines get bold spans, and a closed status
 * adds a black icon drawn through an image span sized to the body's line height. A version 1
 * update shows only the created label and skips every other field.
 */
package za.ui.recycler

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView

import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView

import com.privorix.agent.R

import za.cyvevan.Iso8601Value
import za.cyvevan.presentation.Task
import za.cyvevan.presentation.TaskUpdate
import za.ui.ImageSpanCenterVertical

/**
 * viewMaker receives the row layout id and false for attach-to-root; the view it returns becomes
 * itemView, so it must contain the body and footer TextViews.
 */
class TaskUpdateViewHolder(viewMaker: (layoutId: Int, shouldAttachToRoot: Boolean) -> View) :
    RecyclerView.ViewHolder(viewMaker(R.layout.row_task_update, false)) {
    private val bodyText = itemView.findViewById<TextView>(R.id.body)
    private val footerText = itemView.findViewById<TextView>(R.id.footer)

    /**
     * Each call builds the body in a fresh builder, so nothing from an earlier bind carries over;
     * parentTaskId is used only when the update has no creation time.
     */
    fun load(parentTaskId: Long, drawableMaker: (resId: Int) -> Drawable?, isRtl: Boolean, taskUpdate: TaskUpdate) {
        val builder = SpannableStringBuilder()
        val bodyLines = mutableListOf<Line>()

        when {
            // Here bodyLines stays empty, so the joining loop below adds nothing after the created
            // label.
            taskUpdate.version == 1 -> {
                builder.appendBold(bodyText.context.getString(R.string.created))
            } else -> {
                // A closed status carries its resolution, shown with an icon.
                if (taskUpdate.status == Task.Status.CLOSED) {
                    // Any other resolution, including none, falls back to the remove-circle icon.
                    val icon = when (taskUpdate.resolution) {
                        Task.Resolution.COMPLETED -> R.drawable.ic_check_circle_outline_24px
                        Task.Resolution.NOT_COMPLETED -> R.drawable.ic_top_right_no
                        else -> R.drawable.ic_remove_circle_outline_24px
                    }
                    // drawableMaker must return a drawable for these ids, since the non-null
                    // assertion throws otherwise.
                    bodyLines.add(
                        Line(
                            icon = drawableMaker(icon)!!.apply {
                                // Square bounds of one line height keep the icon within a text
                                // line, and the black tint replaces the drawable's own color.
                                setBounds(0, 0, bodyText.lineHeight, bodyText.lineHeight)
                                DrawableCompat.setTintList(this, ColorStateList.valueOf(Color.BLACK))
                            },
                            text = bodyText.context.getString(
                                R.string.closed_with_resolution,
                                taskUpdate.resolution?.let { bodyText.context.getString(it.stringId) }),
                            isBold = true
                        )
                    )
                }

                // A note-only update has no other changed values.
                if (taskUpdate.note != null &&
                    listOfNotNull(
                        taskUpdate.assignee, taskUpdate.dueWhen, taskUpdate.priority,
                        taskUpdate.status, taskUpdate.type
                    ).isEmpty()
                ) {
                    // Only assignee, due date, priority, status and type are checked. A note that
                    // arrives with just a channel change still gets this label, giving the lines
                    // note added, channel, then the note text.
                    bodyLines.add(
                        Line(
                            text = bodyText.context.getString(R.string.note_added),
                            isBold = true
                        )
                    )
                }

                // If the status is open, then just say it was reopened
                if (taskUpdate.status == Task.Status.OPEN) {
                    // Other changed fields still add their own lines after this one.
                    bodyLines.add(
                        Line(
                            text = bodyText.context.getString(R.string.reopened),
                            isBold = true
                        )
                    )
                }

                // type goes straight into the format string, while priority below is resolved
                // through its string resource id.
                taskUpdate.type?.run {
                    bodyLines.add(
                        Line(
                            text = bodyText.context.getString(R.string.type_with_text, this),
                            isBold = true
                        )
                    )
                }

                taskUpdate.channel?.run {
                    bodyLines.add(
                        Line(
                            text = bodyText.context.getString(R.string.channel_with_text, this),
                            isBold = true
                        )
                    )
                }

                // An assignee without a full name adds no line.
                if (taskUpdate.assignee?.fullName != null) {
                    bodyLines.add(
                        Line(
                            text = bodyText.context.getString(R.string.assignee_user, taskUpdate.assignee?.fullName),
                            isBold = true
                        )
                    )
                }

                // Comparing with true makes a null flag count as not removed, and a removal wins
                // over any dueWhen in the same update.
                if (taskUpdate.isDueWhenRemoved == true) {
                    bodyLines.add(
                        Line(
                            text = bodyText.context.getString(R.string.due_date_removed),
                            isBold = true
                        )
                    )
                } else {
                    taskUpdate.dueWhen?.run {
                        bodyLines.add(
                            Line(
                                text = bodyText.context.getString(
                                    R.string.due_date_with_timestamp,
                                    getLocalizedDateTime("yyyy-MM-dd HH:mm")
                                ),
                                isBold = true
                            )
                        )
                    }
                }

                taskUpdate.priority?.run {
                    bodyLines.add(
                        Line(
                            text = bodyText.context.getString(
                                R.string.priority_with_text,
                                bodyText.context.getString(this.stringId)
                            ),
                            isBold = true
                        )
                    )
                }

                // A removal flag of true wins here too, and an empty instruction string adds no
                // line.
                if (taskUpdate.isInstructionRemoved == true) {
                    bodyLines.add(
                        Line(
                            text = bodyText.context.getString(R.string.instructions_removed),
                            isBold = true
                        )
                    )
                } else {
                    taskUpdate.instruction?.takeIf { it.isNotEmpty() }?.run {
                        bodyLines.add(
                            Line(
                                text = bodyText.context.getString(R.string.instructions_with_text, this),
                                isBold = true
                            )
                        )
                    }
                }

                // If we have a note present display it.
                if (taskUpdate.note != null) {
                    // The note comes last and is the only line that is not bold.
                    bodyLines.add(
                        Line(
                            text = taskUpdate.note!!,
                            isBold = false
                        )
                    )
                }
            }
        }

        // Lines are joined in the order they were added; an icon line gets a plain space and then
        // the image, so the icon follows its text.
        bodyLines.forEachIndexed { i, line ->
            if (line.icon != null) {
                if (line.isBold) {
                    builder.appendBold(line.text)
                } else {
                    builder.append(line.text)
                }

                builder.append(" ")
                builder.appendImage(line.icon)
            } else {
                if (line.isBold) {
                    builder.appendBold(line.text)
                } else {
                    builder.append(line.text)
                }
            }

            // Separators go only between lines: three lines get two newlines and no trailing
            // break.
            if (i < bodyLines.size - 1) {
                builder.append('\n')
            }
        }

        bodyText.text = builder

        // Alignment changes only for right-to-left; otherwise the layout's own alignment stays.
        if (isRtl) {
            bodyText.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
        }

        // A missing createdWhen falls back to an Iso8601Value built from parentTaskId, and a
        // missing recorder name shows a dash.
        footerText.text = footerText.context.getString(
            R.string.time_by_user,
            (taskUpdate.createdWhen ?: Iso8601Value(parentTaskId))
                .getLocalizedDateTime("yyyy-MM-dd HH:mm"),
            taskUpdate.recorderStub?.fullName ?: "-")

        if (isRtl) {
            footerText.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
        }
    }

    /**
     * The span starts text.length characters back from the new end, covering exactly the appended
     * text; appending a 7-character word to a 10-character builder spans 10 to 17.
     */
    private fun SpannableStringBuilder.appendBold(text: String) {
        append(text)
        setSpan(
            StyleSpan(Typeface.BOLD),
            this.length - text.length,
            this.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
    }

    /**
     * The appended space is a one-character placeholder that the image span draws over, so the
     * icon takes one character position.
     */
    private fun SpannableStringBuilder.appendImage(icon: Drawable) {
        append(" ")
        setSpan(
            ImageSpanCenterVertical(icon),
            this.length - 1,
            this.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
    }

    /**
     * icon defaults to null, so only the closed-status line carries one.
     */
    private class Line(
        val icon: Drawable? = null,
        val isBold: Boolean,
        val text: String
    )
}
