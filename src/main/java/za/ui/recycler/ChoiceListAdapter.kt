/*
 * Shows a mixed list of choice items in a RecyclerView, picking a row holder from each item's
 * class and keeping at most one selected position. A tap toggles the selection, rebinds the old
 * and new rows, and reports the item through onSelection, or null when the tap deselected it
 * (group rows always pass the item). The Filter narrows a saved snapshot by a "brand,product"
 * constraint and hands the result to reload, which also clears the selection.
 */
package za.ui.recycler

import android.content.Context
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import za.PhotoImageLoader
import za.StaticWrapper
import za.miratra.orZero
import za.cyvevan.presentation.GroupChoice
import za.cyvevan.presentation.LockingProviderChoice
import za.cyvevan.presentation.MeteredMobileChoice
import za.cyvevan.registration.fields.Choice

class ChoiceListAdapter(
    private val context: Context,
    private val imageLoader: PhotoImageLoader? = null,
    private val staticWrapper: StaticWrapper? = null,
    private var list: List<Any?>,
    private val onSelection: ((itemSelected: Any?) -> Unit)?,
    private val onGroupIconClick: ((item: GroupChoice) -> Unit)? = null
) : RecyclerView.Adapter<DiverseViewHolderBase>(), Filterable {

    /**
     * Index into list of the selected row, or -1 for none; reload resets it so it never points
     * into a replaced list.
     */
    private var selectedIndex = -1
    companion object {
    }

    /**
     * Returns null while nothing is selected.
     */
    fun getSelection(): Any? {
        return if (selectedIndex < 0) null else list[selectedIndex]
    }

    /**
     * Snapshot that filtering always starts from; reload only fills it while it is empty, so
     * filtered results it publishes don't overwrite it.
     */
    private var originalList = list

    override fun getFilter(): Filter {
        return object : Filter() {
            private val delimiter = ","
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val filterResults = FilterResults()

                val uppercaseAll =
                    context.getString(com.privorix.agent.R.string.all).uppercase()
                // Constraint is read as "brand,product": "B,lite" gives brand "B" and productName
                // "lite", while "B" alone gives productName "".
                val bits = constraint?.split(delimiter)
                val brand = bits?.first()
                val productName = if (bits?.size.orZero() > 1) bits?.get(1) ?: "" else ""
                // Product matching is a case-insensitive substring test, but the brand branch
                // compares the item's uppercased brand to the constraint as given, so the brand
                // part must be uppercase to match; every item is cast to MeteredMobileChoice.
                val resultValues: List<Any?> = when {
                    constraint.isNullOrEmpty() ->
                        originalList

                    // The localized "all" string, uppercased, as the brand means no brand filter;
                    // with an empty product part the whole snapshot is returned.
                    brand == uppercaseAll && productName.isEmpty() -> {
                        originalList
                    }

                    brand == uppercaseAll && productName.isNotEmpty() -> {
                        originalList.filter {
                            (it as MeteredMobileChoice).productName?.lowercase().orEmpty()
                                .contains(productName.lowercase())
                        }
                    }

                    else ->
                        originalList.filter {
                            (it as MeteredMobileChoice).brand?.uppercase() == brand &&
                                it.productName?.lowercase().orEmpty()
                                    .contains(productName.lowercase())
                        }
                }
                filterResults.values = resultValues
                return filterResults
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                val values = results?.values
                // Publishing goes through reload, so filtering clears any selection.
                if (values is List<*>)
                    @Suppress("UNCHECKED_CAST")
                    reload(values as List<Any?>)
            }
        }
    }

    /**
     * viewType codes come from getItemViewType; 2, or any code not listed, gets a TextViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DiverseViewHolderBase {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with attachToRoot false so the RecyclerView can attach the row itself.
        val viewMaker = { viewId: Int ->
            inflater.inflate(viewId, parent, false)
        }
        return when (viewType) {
            0 -> IconChoiceViewHolder(viewMaker)
            1 -> GroupChoiceViewHolder(viewMaker)
            3 -> MeteredMobileChoiceViewHolder(viewMaker)
            4 -> LockingProviderChoiceViewHolder(viewMaker)
            else -> TextViewHolder(viewMaker)
        }
    }

    override fun onBindViewHolder(holder: DiverseViewHolderBase, position: Int) {
        // selectionPrior, captured at bind time, only decides the highlight; updateSelection reads
        // the live selectedIndex at tap time, since other taps may have changed it since binding.
        val selectionPrior = selectedIndex
        fun updateSelection() {
            val selectionPriorNow = selectedIndex
            // Tapping the selected row clears it, otherwise the tapped row is selected: with row 2
            // selected, tapping row 5 sets selectedIndex to 5 and rebinds rows 2 and 5.
            selectedIndex = if (position == selectedIndex) -1 else position
            if (selectionPriorNow >= 0)
                notifyItemChanged(selectionPriorNow)
            notifyItemChanged(position)
        }
        val item = list[position]
        // Each branch casts the holder to the class onCreateViewHolder made for this item's
        // viewType; an item of none of the four classes must be a String, shown as plain text
        // indented by the horizontal margin.
        if (item is Choice) {
            (holder as IconChoiceViewHolder).load(item, position == selectionPrior) {
                updateSelection()
                // Checked after the toggle: position differing from selectedIndex means this tap
                // deselected the row, so the callback gets null.
                onSelection?.invoke(if (position != selectedIndex) null else it)
            }
        } else if (item is GroupChoice) {
            (holder as GroupChoiceViewHolder).load(
                item, position == selectionPrior,
                {
                    updateSelection()
                    onSelection?.invoke(it)
                },
                {
                    // The group icon tap is separate and leaves the selection unchanged.
                    onGroupIconClick?.invoke(it)
                }
            )
        } else if (item is MeteredMobileChoice) {
            (holder as MeteredMobileChoiceViewHolder).load(
                item, imageLoader, position == selectionPrior
            ) {
                updateSelection()
                onSelection?.invoke(if (position != selectedIndex) null else it)
            }
        } else if (item is LockingProviderChoice) {
            (holder as LockingProviderChoiceViewHolder).load(
                item, staticWrapper!!, position == selectionPrior
            ) {
                updateSelection()
                onSelection?.invoke(
                    if (position != selectedIndex) null else it
                )
            }
        } else {
            (holder as TextViewHolder).load(
                context.resources.getDimension(com.privorix.agent.R.dimen.activity_horizontal_margin)
                    .toInt(),
                SpannableString(item as String)
            )
        }
    }

    override fun getItemCount(): Int = list.size

    /**
     * Must match the codes onCreateViewHolder switches on.
     */
    override fun getItemViewType(position: Int): Int = when (list[position]) {
        is Choice -> 0
        is GroupChoice -> 1
        is MeteredMobileChoice -> 3
        is LockingProviderChoice -> 4
        else -> 2
    }

    /**
     * The key may match a Choice's key or text, or a GroupChoice's qid; no match gives -1. Nothing
     * is notified, so visible rows only show it when next bound.
     */
    fun setSelectedKey(key: String?) {
        selectedIndex =
            if (key == null)
                -1
            else
                list.indexOfFirst {
                    (it as? Choice)?.key == key || (it as? Choice)?.text == key ||
                            (it as? GroupChoice)?.qid == key
                }
    }

    /**
     * Replaces the list, drops the selection and rebinds every row.
     */
    fun reload(choices: List<Any?>) {
        selectedIndex = -1
        list = choices
        if (originalList.isEmpty())
            originalList = list
        notifyDataSetChanged()
    }
}
