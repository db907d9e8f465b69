/*
 * Adapts a list of prospects to a RecyclerView with one view type of ClientProspectHolder rows;
 * each bind loads the prospect's card and routes its click to onClick with that prospect.
 */
package za.ui.recycler

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import za.PhotoImageLoader
import za.cyvevan.presentation.Client

class ClientProspectListAdapter(
        private val context: Context,
        private val list: List<Client.Prospect>,
        private val imageLoader: PhotoImageLoader,
        private val onClick: (Client.Prospect) -> Unit
): RecyclerView.Adapter<ClientProspectHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClientProspectHolder {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The holder passes its layout id; inflating against parent with attachToRoot false gives
        // proper layout params and leaves attaching to the RecyclerView.
        return ClientProspectHolder { inflater.inflate(it, parent, false) }
    }

    override fun onBindViewHolder(holder: ClientProspectHolder, position: Int) {
        val prospect = list[position]
        holder.load(prospect, imageLoader)
        // The lambda captures the prospect read at this position and replaces the listener from
        // the holder's previous bind.
        holder.setOnClickListener { onClick(prospect) }
    }

    override fun getItemCount(): Int {
        return list.size
    }
}
