/*
 * Adapts a fixed list of TaskUpdate items to rows, building each holder through the injected view
 * maker bound to the parent. Each bind passes the holder the same clock value captured at
 * construction, the RTL flag, the item and a vector drawable loader using the context theme.
 */
package za.ui.recycler

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import za.cyvevan.presentation.TaskUpdate

class TaskUpdateListAdapter(
    private val context: Context,
    private val currentClockTime: Long,
    private val isRightToLeft: Boolean,
    private val taskUpdateList: List<TaskUpdate>,
    private val viewMaker: (Int, ViewGroup, Boolean) -> View,
) : RecyclerView.Adapter<TaskUpdateViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskUpdateViewHolder =
        TaskUpdateViewHolder { resource, attachToParent -> viewMaker(resource, parent, attachToParent) }

    override fun onBindViewHolder(holder: TaskUpdateViewHolder, position: Int) {
        holder.load(
            currentClockTime,
            { VectorDrawableCompat.create(context.resources, it, context.theme) },
            isRightToLeft,
            taskUpdateList[position],
        )
    }

    override fun getItemCount() = taskUpdateList.size
}
