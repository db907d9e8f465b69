/*
 * Binds a task list row by passing its title, time, priority chip and resolution icon views to
 * TaskViewHelper.fillTaskData, with lambdas for chip setup and for picking the resolution
 * drawable.
 */
package za.ui.recycler

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.privorix.agent.R

import za.cyvevan.presentation.Task
import za.ui.ColoredStatusChip

class TaskViewHolder(viewMaker: (layoutId: Int) -> View) : DiverseViewHolderBase(viewMaker(R.layout.row_task)) {
    private val titleView = itemView.findViewById<TextView>(R.id.title)
    private val timeView = itemView.findViewById<TextView>(R.id.time)
    private val priorityView = itemView.findViewById<ColoredStatusChip>(R.id.priority_chip)
    private val resolutionIcon = itemView.findViewById<ImageView>(R.id.resolution_icon)

    fun load(
        getColor: (colorId: Int) -> Number,
        expandDueAsTime: Boolean, task: Task,
        vectorLoader: (resId: Int) -> Drawable
    ) {
        // useDefaultBackground stays false, so the chip's look comes from initFor alone;
        // vectorLoader runs only for closed tasks, because the helper calls the icon lambda only
        // there.
        TaskViewHelper.fillTaskData(
            task,
            titleView,
            timeView,
            priorityView,
            resolutionIcon,
            expandDueAsTime,
            priorityView_initFor = { priorityView.initFor(task.priority) },
            resolutionIcon_setData = {
                vectorLoader(
                    when (task.resolution) {
                        // Any other or missing resolution uses the remove-circle icon.
                        Task.Resolution.COMPLETED -> R.drawable.ic_check_circle_outline_24px
                        Task.Resolution.NOT_COMPLETED -> R.drawable.ic_top_right_no
                        else -> R.drawable.ic_remove_circle_outline_24px
                    }
                )
            },
            getColor = getColor
        )
    }

    /**
     * The listener is attached to the whole row.
     */
    fun setOnClickListener(listener: (v: View) -> Unit) {
        itemView.setOnClickListener(listener)
    }
}
