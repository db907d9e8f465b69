/*
 * Shows a mixed list of Task items, plain strings and date headers in one RecyclerView with sticky
 * headers. The runtime type of each element picks the view type and holder, and onBindViewHolder
 * casts the element again to fill that holder. The StickyHeaderAdapter methods treat every element
 * that is neither Task nor String, including null, as a header, and draw its date into a row_text
 * view.
 */
package za.ui.recycler

import android.content.Context
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.privorix.agent.R
import za.cyvevan.Iso8601Value
import za.cyvevan.presentation.Task

class TaskListAdapter(
    private val context: Context,
    list: List<Any?>,
    private val listener: (String) -> Unit,
    isJustDueTime: Boolean,
    private val dpToPx: (Int) -> Number,
) : RecyclerView.Adapter<DiverseViewHolderBase>(), StickyHeaderAdapter {
    var list = list
    var isJustDueTime = isJustDueTime

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DiverseViewHolderBase {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Type 1 gets a task row; types 0 and 2 share TextViewHolder, so strings and date headers
        // use the same row class.
        return when (viewType) {
            1 -> TaskViewHolder { inflater.inflate(it, parent, false) }
            else -> TextViewHolder { inflater.inflate(it, parent, false) }
        }
    }

    override fun onBindViewHolder(holder: DiverseViewHolderBase, position: Int) {
        when (list[position]) {
            is String -> (holder as? TextViewHolder)?.load(null, SpannableString(list[position] as String), true, true, null)
            is Task -> {
                (holder as? TaskViewHolder)?.run {
                    val task = list[position] as Task
                    load(
                        { ResourcesCompat.getColor(context.resources, it, context.theme) },
                        isJustDueTime,
                        task,
                        { VectorDrawableCompat.create(context.resources, it, context.theme)!! }
                    )
                    // A click reports the task's qid to the listener; qid must be non-null at that
                    // moment, or the !! throws.
                    setOnClickListener { listener(task.qid!!) }
                }
            }
            is Iso8601Value?  -> {
                (holder as? TextViewHolder)?.loadIso8601(
                    dpToPx(20).toInt(), true, list[position] as Iso8601Value?)
            }
        }
    }

    override fun getItemCount() = list.size

    /**
     * Example: [null, taskA, "note"] gives types 0, 1, 2; any element that is not a Task or
     * String, null included, gives 0.
     */
    override fun getItemViewType(position: Int) =
        when (list[position]) {
            is Task -> 1
            is String -> 2
            else -> 0
        }


    override fun onCreateHeader(parent: ViewGroup): View =
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.row_text, parent, false)

    override fun isHeader(position: Int) =
        if (position in 0 .. list.lastIndex) {
            getItemViewType(position) == 0
        }
        else false
    /**
     * Walks back from position to the nearest header: with headers at 0 and 3, position 5 gives 3.
     * If no header is found, it returns 0.
     */
    override fun headerPositionFor(position: Int) =
        (position downTo 0).firstOrNull { isHeader(it) } ?: 0

    override fun onBindHeader(header: View, position: Int) {
        when (list[position]) {
            // Only null or Iso8601Value headers get date text and the gray background; any other
            // type-0 element leaves the header as inflated.
            null, is Iso8601Value -> {
                val textView: TextView = header.findViewById(R.id.text_view)
                TextViewHolder.loadIso8601(dpToPx(20).toInt(), true, textView, list[position] as? Iso8601Value)
                textView.setBackgroundColor(
                    ResourcesCompat.getColor(textView.resources, R.color.gray_lightest, textView.context.theme))
            }
        }
    }

    companion object
}
