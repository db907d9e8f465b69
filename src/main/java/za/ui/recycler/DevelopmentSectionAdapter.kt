/*
 * Binds DevelopmentSection items into recycled cards, one card per section, each holding a column
 * of button rows and switch rows. The adapter hands each section to SectionViewHolder.setSection,
 * which walks the section's rows in order and gets a view for each index from rowForPosition or
 * switchForPosition. Those helpers reuse a cached row of the right kind, swap in a new one where
 * the kind differs, or inflate and append a row, keeping the rows list and the container's
 * children in the same order. Cached rows past the section's length are hidden rather than
 * removed, so a card can be rebound to a shorter or longer section.
 */
package za.ui.recycler

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.privorix.agent.R
import za.cyvevan.DevelopmentSection
import java.util.LinkedList

class DevelopmentSectionAdapter(private var sections: MutableList<DevelopmentSection>): RecyclerView.Adapter<DevelopmentSectionAdapter.SectionViewHolder>() {

    override fun onBindViewHolder(holder: SectionViewHolder, position: Int) {
        holder.setSection(sections[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.card_development_section, parent,false)
        return SectionViewHolder(view)
    }

    override fun getItemCount(): Int {
        return sections.size
    }

    /**
     * Empties the list currently held, then points the adapter at newSections and redraws every
     * card; any other reference to the old list object sees it empty afterwards.
     */
    fun updateData(newSections: MutableList<DevelopmentSection>) {
        this.sections.clear()
        this.sections = newSections
        notifyDataSetChanged()
    }

    class SectionViewHolder(itemView: View): CardHolder(itemView) {

        /**
         * Row views cached by position; rows are only appended or swapped, never removed, so this
         * holds as many rows as the longest section bound to this holder so far.
         */
        private var rows: MutableList<ViewGroup> = LinkedList()
        private val rowsLayout = itemView.findViewById<LinearLayout>(R.id.development_row_container)

        fun setSection(section: DevelopmentSection) {
            this.titleTextView.setText(section.titleId)

            section.rows.forEach {
                when(it) {
                    is DevelopmentSection.DevelopmentRow -> {
                        val index = section.rows.indexOf(it)
                        val row = rowForPosition(index)
                        val button = row.findViewById<Button>(R.id.row_title_button)
                        button.setText(it.titleId)
                        button.transformationMethod = null
                        // The divider shows under every row but the last: with three rows, indices
                        // 0 and 1 show it and index 2 hides it.
                        setDivider(row, index == section.rows.size - 1)
                        button.setOnClickListener { _ -> it.onClick() }

                        val runButton = row.findViewById<View>(R.id.run_button)
                        // The run button appears only in sections titled R.string.dev_environment.
                        runButton.visibility = if (section.titleId == R.string.dev_environment) View.VISIBLE else View.GONE
                    }
                    else -> {
                        // Every entry that is not a DevelopmentRow is cast to DevelopmentSwitch;
                        // any other type throws ClassCastException here.
                        val switchItem = it as DevelopmentSection.DevelopmentSwitch
                        val index = section.rows.indexOf(it)
                        val row = switchForPosition(index)
                        val switch = row.findViewById<SwitchCompat>(R.id.row_title_switch)
                        switch.setText(switchItem.titleId)
                        // The old listener is detached first so that setting isChecked for this
                        // item does not call the listener left from an earlier bind.
                        switch.setOnCheckedChangeListener(null)
                        switch.isChecked = switchItem.setChecked
                        setDivider(row, index == section.rows.size - 1)
                        switch.setOnCheckedChangeListener { _, isChecked ->
                            switchItem.listener(isChecked)
                        }
                    }
                }
            }
            // Example: a holder that last showed five rows and now gets three keeps indices 3 and
            // 4 as GONE, while indices 0 to 2 are made visible again.
            for (i in rows.indices) {
                rows[i].visibility = if (i < section.rows.size) View.VISIBLE else View.GONE
            }
        }

        private fun switchForPosition(position: Int): ViewGroup {
            // A switch row already cached at this position is returned as is; any other cached row
            // there is replaced. Positions past the end of the cache inflate and attach a new row.
            if (rows.size > position) {
                if (rows[position].findViewById<SwitchCompat>(R.id.row_title_switch) != null) return rows[position]
                return replaceRow(position, R.layout.row_development_switch)
            }

            val layoutInflater = LayoutInflater.from(itemView.context)
            val row = layoutInflater.inflate(R.layout.row_development_switch, rowsLayout, false) as ViewGroup
            rows.add(row)
            rowsLayout.addView(row)
            return row
        }

        /**
         * Same reuse scheme as switchForPosition, but a cached row counts as a match when it
         * contains the title button.
         */
        private fun rowForPosition(position: Int): ViewGroup {
            if (rows.size > position) {
                if (rows[position].findViewById<Button>(R.id.row_title_button) != null) return rows[position]
                return replaceRow(position, R.layout.row_development)
            }
            
            val layoutInflater = LayoutInflater.from(itemView.context)
            val row = layoutInflater.inflate(R.layout.row_development, rowsLayout, false) as ViewGroup
            rows.add(row)
            rowsLayout.addView(row)
            return row
        }
        
        private fun replaceRow(position: Int, layoutId: Int): ViewGroup {
            val row = LayoutInflater.from(itemView.context).inflate(layoutId, rowsLayout, false) as ViewGroup
            // The new row goes in at the old row's child index, so the on-screen order still
            // matches the rows list.
            val childIndex = rowsLayout.indexOfChild(rows[position])
            rowsLayout.removeViewAt(childIndex)
            rowsLayout.addView(row, childIndex)
            rows[position] = row
            return row
        }

        private fun setDivider(row: ViewGroup, isLast: Boolean) {
            val divider = row.findViewById<View>(R.id.row_divider)
            divider.setBackgroundColor(row.context.getColor(R.color.gray_lighter))
            divider.visibility = if (isLast) View.GONE else View.VISIBLE
        }
    }
}
