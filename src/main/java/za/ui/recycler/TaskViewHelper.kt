/*
 * Fills a task row's title, due or closed time, priority chip and optional resolution icon, in two
 * parallel versions. One version updates live views, and the other records the same updates into
 * RemoteViews. An open task shows its due time, colored by whether it is still ahead, plus the
 * priority chip. A closed task shows its closing time in dark gray and hides the chip. The live
 * version takes chip setup, icon loading and color lookup from caller lambdas, while the
 * RemoteViews version resolves colors and drawables itself.
 */
package za.ui.recycler

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.RemoteViews
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.privorix.agent.R

import org.joda.time.DateTime
import org.joda.time.DateTimeZone

import za.StaticWrapper
import za.cyvevan.TimeStringType
import za.cyvevan.presentation.Task

object TaskViewHelper {
    /**
     * priorityView_initFor runs before the default-background branch, so with useDefaultBackground
     * true the priority's resource colors and label override whatever it set.
     */
    fun fillTaskData(
        task: Task,
        titleView: TextView,
        timeView: TextView,
        priorityView: TextView,
        resolutionIcon: ImageView?,
        expandDueAsTime: Boolean = false,
        useDefaultBackground: Boolean = false,
        priorityView_initFor: (() -> Unit)? = null,
        resolutionIcon_setData: (() -> Drawable)? = null,
        getColor: (colorId: Int) -> Number
    ) {
        // A null title becomes empty, leaving only the number in the formatted string.
        titleView.text = titleView.context.getString(R.string.task_number_and_title, task.number, task.title.orEmpty())

        if (task.closedDate == null) {
            if (task.dueDate != null) {
                timeView.visibility = View.VISIBLE
                // expandDueAsTime shows just the local clock time of the due moment in the
                // device's default zone, such as 14:05 inside due_at_time, instead of the due-when
                // time string.
                timeView.text = if (expandDueAsTime) {
                    timeView.context.getString(
                        R.string.due_at_time,
                        DateTime(task.dueDate.asMillis, DateTimeZone.getDefault()).toLocalTime().toString("HH:mm")
                    )
                } else {
                    task.dueDate.getTimeString(timeView.context, TimeStringType.DUE_WHEN)
                }
                // A due time still ahead uses the default color and a past one the error color;
                // getColor returns a Number, converted to Int.
                timeView.setTextColor(
                    getColor(
                        if (task.dueDate.isAfterNow()) {
                            R.color.black_default
                        } else {
                            R.color.error_dark
                        }
                    ).toInt()
                )
            } else {
                // With no due date the time is hidden, but the priority chip below is still shown.
                timeView.visibility = View.GONE
            }

            priorityView.visibility = View.VISIBLE
            priorityView_initFor?.invoke()

            if (useDefaultBackground) {
                // Each priority value is applied only when its id is above zero; a null priority
                // reads as 0 and changes nothing.
                if ((task.priority?.backgroundColorId ?: 0) > 0) {
                    priorityView.backgroundTintList = ColorStateList.valueOf(
                        StaticWrapper().compatColor(
                            priorityView.context,
                            task.priority!!.backgroundColorId
                        )
                    )
                }
                if ((task.priority?.textColorId ?: 0) > 0) {
                    priorityView.setTextColor(
                        StaticWrapper().compatColor(
                            priorityView.context,
                            task.priority!!.textColorId
                        )
                    )
                }
                if ((task.priority?.stringId ?: 0) > 0) {
                    priorityView.setText(task.priority!!.stringId)
                }
            }
            // Open tasks never show a resolution icon.
            resolutionIcon?.visibility = View.GONE
        } else {
            timeView.visibility = View.VISIBLE
            timeView.text = task.closedDate.getTimeString(timeView.context, TimeStringType.CLOSED_WHEN)
            timeView.setTextColor(Color.DKGRAY)
            priorityView.visibility = View.GONE

            // The icon is made visible even without a loader, keeping whatever image it already
            // had.
            resolutionIcon?.run {
                visibility = View.VISIBLE
                resolutionIcon_setData?.run {
                    resolutionIcon.setImageDrawable(this())
                }
            }
        }
    }

    /**
     * RemoteViews only record calls for their host to apply, so colors are resolved here with
     * ContextCompat, and there is no resolution icon.
     */
    fun fillTaskData(
        context: Context,
        task: Task,
        remoteViews: RemoteViews,
        titleId: Int,
        timeId: Int,
        priorityId: Int,
        expandDueAsTime: Boolean = false
    ) {
        remoteViews.setTextViewText(
            titleId, context.getString(
                R.string.task_number_and_title,
                task.number,
                task.title.orEmpty()
            )
        )

        if (task.closedDate == null) {
            if (task.dueDate != null) {
                remoteViews.setViewVisibility(timeId, View.VISIBLE)
                // The non-null assertion throws if the chosen time string is null.
                remoteViews.setTextViewText(
                    timeId, (if (expandDueAsTime) {
                        context.getString(
                            R.string.due_at_time,
                            DateTime(task.dueDate.asMillis, DateTimeZone.getDefault()).toLocalTime().toString("HH:mm")
                        )
                    } else {
                        task.dueDate.getTimeString(context, TimeStringType.DUE_WHEN)
                    })!!
                )
                remoteViews.setTextColor(
                    timeId,
                    ContextCompat.getColor(
                        context,
                        if (task.dueDate.isAfterNow()) R.color.black_default else R.color.error_dark
                    )
                )
            } else {
                remoteViews.setViewVisibility(timeId, View.GONE)
            }

            remoteViews.setViewVisibility(priorityId, View.VISIBLE)
            if ((task.priority?.backgroundColorId ?: 0) > 0) {
                // The chip background is set by invoking setBackgroundResource by name with a
                // widget drawable chosen per priority.
                remoteViews.setInt(
                    priorityId, "setBackgroundResource", when (task.priority) {
                        Task.Priority.HIGH -> R.drawable.widget_chip_task_high_background
                        Task.Priority.MEDIUM -> R.drawable.widget_chip_task_medium_background
                        Task.Priority.LOW -> R.drawable.widget_chip_task_low_background
                        else -> -1
                    }
                )
            }
            if ((task.priority?.textColorId ?: 0) > 0) {
                remoteViews.setTextColor(
                    priorityId,
                    StaticWrapper().compatColor(context, task.priority!!.textColorId)
                )
            }
            if ((task.priority?.stringId ?: 0) > 0) {
                remoteViews.setTextViewText(priorityId, context.getString(task.priority!!.stringId))
            }
        } else {
            // A closed task shows its closing time in dark gray and hides the chip.
            remoteViews.setViewVisibility(timeId, View.VISIBLE)
            remoteViews.setTextViewText(
                timeId,
                task.closedDate.getTimeString(context, TimeStringType.CLOSED_WHEN)
            )
            remoteViews.setTextColor(timeId, Color.DKGRAY)
            remoteViews.setViewVisibility(priorityId, View.GONE)
        }
    }
}
