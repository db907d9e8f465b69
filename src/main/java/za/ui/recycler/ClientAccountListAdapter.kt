/*
 * Shows a fixed list of client accounts as cards, one ClientAccountHolder per account, and reports
 * taps through onClick. The list is never changed here, so item count and positions stay stable.
 */
package za.ui.recycler

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import za.PhotoImageLoader
import za.cyvevan.presentation.Client

class ClientAccountListAdapter(
    private val context: Context,
    private val currentTimeProvider: () -> Number,
    private val list: List<Client.Account>,
    private val imageLoader: PhotoImageLoader?,
    private val onClick: (item: Client.Account) -> Unit
) : RecyclerView.Adapter<ClientAccountHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClientAccountHolder {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                as LayoutInflater
        val viewMaker = { viewId: Int ->
            inflater.inflate(viewId, parent, false)
        }
        return ClientAccountHolder(viewMaker)
    }

    override fun onBindViewHolder(holder: ClientAccountHolder, position: Int) {
        val item = list[position]
        // The provider itself is passed on, so each bind reads the time anew.
        holder.load(item, currentTimeProvider, imageLoader)
        // The listener is replaced on every bind, so a recycled holder reports the account now at
        // its position.
        holder.setOnClickListener {
            onClick(item)
        }
    }

    override fun getItemCount(): Int = list.size
}
