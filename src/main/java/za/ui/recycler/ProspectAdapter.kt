package za.ui.recycler

import android.annotation.SuppressLint
import android.app.Activity
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.privorix.agent.R
import za.cyvevan.presentation.PortfolioProspect
import za.zalneren.Persistence

/**
 * A recycler view adapter that shows prospects.
 *
 * @property isRightToLeft Whether the system is right-to-left.
 * @property list The list of zero or more prospects and strings.
 * @property onConversion The prospect's "Sell" button was tapped.
 * @property onResubmission The prospect's "Resubmit"  button was tapped.
 * @property onSelection The prospect was selected.
 * @property persistence The persistence provider.
 * @property viewMaker A function that inflates a view resource, returning
 * the view instance.
 */
@SuppressLint("UseSparseArrays")
class ProspectAdapter(
    private val isRightToLeft: Boolean,
    private val list: MutableList<Any>,
    private val onConversion: (PortfolioProspect, (Boolean) -> Unit) -> Unit,
    private val onResubmission: (PortfolioProspect, (Boolean) -> Unit) -> Unit,
    private val onSelection: (PortfolioProspect) -> Unit,
    private val persistence: Persistence,
    private val viewMaker: (Int, ViewGroup?, Boolean, LayoutInflater) -> View)
    : RecyclerView.Adapter<DiverseViewHolderBase>() {

    companion object {

        private const val PROSPECT_VIEW_TYPE = 0
        private const val TEXT_VIEW_TYPE = 1

    }

    /**
     * Set once the adapter is attached, so setAllProspectHoldersEnabled can reach the bound
     * holders. While it is null, nothing is toggled.
     */
    private var recycler: RecyclerView? = null


    /**
     * The constructor's list is refilled in place rather than replaced, so the caller's
     * MutableList sees every reload.
     */
    fun reload(list: List<Any>) {
        this.list.clear()
        this.list.addAll(list)

        notifyDataSetChanged()
    }

    /**
     * Anything other than a PortfolioProspect uses the text type. Only String items are then bound
     * as text.
     */
    override fun getItemViewType(position: Int) =
        if (list[position] is PortfolioProspect)
            PROSPECT_VIEW_TYPE
        else
            TEXT_VIEW_TYPE

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recycler = recyclerView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DiverseViewHolderBase {
        val inflater = parent.context.getSystemService(
            Activity.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        if (viewType == PROSPECT_VIEW_TYPE) {
            return ProspectHolder(
                { viewMaker(it, parent, false, inflater) }
            )
        }

        return TextViewHolder(
            { viewMaker(it, parent, false, inflater) }
        )
    }

    override fun getItemCount(): Int = list.size

    /**
     * With no session, both permissions are false, so no Sell or Resubmit button appears.
     */
    override fun onBindViewHolder(baseHolder: DiverseViewHolderBase, position: Int) {
        (list[position] as? PortfolioProspect)?.let { prospect ->
            (baseHolder as ProspectHolder).load(
                persistence.session?.isProspectCreateAllowed == true,
                persistence.session?.isRegistrationAllowed == true,
                isRightToLeft,
                onConversion,
                onResubmission,
                onSelection,
                prospect) { setAllProspectHoldersEnabled(it) }
        }

        (list[position] as? String)?.let { text ->
            (baseHolder as TextViewHolder).load(
                paddingDp =
                    baseHolder.itemView.context.resources.getDimension(R.dimen.activity_horizontal_margin).toInt(),
                value = SpannableString(text),
                centered = true)
        }
    }


    /**
     * Enables or disables all visible holders.
     *
     * @param enable Enable/disable.
     */
    internal fun setAllProspectHoldersEnabled(enable: Boolean) {
        // findViewHolderForAdapterPosition returns null for positions that are not laid out. Those
        // are skipped, so only visible rows change state.
        for (i in list.indices) {
            val holder = recycler?.findViewHolderForAdapterPosition(i)

            if (holder is ProspectHolder)
                holder.setEnabled(enable)
        }
    }

}
