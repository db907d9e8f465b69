package za.ui.recycler

import android.app.Activity
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import za.cyvevan.presentation.PortfolioClient

/**
 * A recycler view adapter that shows a portfolio's clients.
 *
 * @property listener The client has been selected.
 * @property isRightToLeft Whether the layout is right-to-left.
 * @property list The list to show.
 */
class PortfolioClientAdapter(
    private val listener: (PortfolioClient) -> Unit,
    private val isRightToLeft: Boolean)
    : RecyclerView.Adapter<DiverseViewHolderBase>() {

    companion object {

        private const val CLIENT_VIEW_TYPE = 0
        private const val TEXT_VIEW_TYPE = 1

    }

    /**
     * Holds PortfolioClient and String items. Any item that is not a String is treated as a client
     * and cast as one when bound.
     */
    private var list = emptyList<Any>()


    /**
     * Takes the caller's list as given. The whole view is refreshed because no diff is computed.
     */
    fun reload(list: List<Any>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DiverseViewHolderBase {
        val inflater = parent.context.getSystemService(
            Activity.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        if (viewType == CLIENT_VIEW_TYPE) {
            return ClientHolder(
                { inflater.inflate(it, parent, false) }
            )
        }

        return TextViewHolder(
            { inflater.inflate(it, parent, false) }
        )
    }

    override fun getItemCount(): Int = list.size

    override fun getItemViewType(position: Int): Int {
        val item = list[position]

        // String items are shown as centred text rows. Every other item is shown as a client row.
        return if (item is String)
            TEXT_VIEW_TYPE
        else
            CLIENT_VIEW_TYPE
    }

    override fun onBindViewHolder(holder: DiverseViewHolderBase, position: Int) {
        if (holder is ClientHolder) {
            val client = list[position] as PortfolioClient

            holder.load(isRightToLeft, client, listener)

            return
        }

        // This cast holds because getItemViewType gives the text type only to String items.
        holder as TextViewHolder

        val text = list[position] as String

        // The text is centred, as the list holds only this message when it is empty.
        holder.load(
            paddingDp = null,
            value = SpannableString(text),
            centered = true)
    }

}
