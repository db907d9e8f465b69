/*
 * Lists the clients that matched a search and reports which one was picked. Every ClientHolder
 * gets the same hub country code, searchable fields, direction flag and selection callback, and
 * only the client changes from row to row.
 */
package za.ui.recycler

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import za.cyvevan.Client
import za.cyvevan.registration.fields.FormField

class MatchingClientAdapter(
        private val clientList: List<Client>,
        private val hubCountryCode: String,
        private val searchableFields: List<FormField>,
        private val onSelected: (Client) -> Unit,
        private val isRightToLeft: Boolean,
        private val viewMaker: (Int, ViewGroup, Boolean, LayoutInflater) -> View) :
        RecyclerView.Adapter<ClientHolder>() {

    override fun getItemCount(): Int {
        return clientList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClientHolder {
        // The inflater comes from the parent's context so the inflated rows use that context's
        // theme.
        val inflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // lambda to make the views for the client holders
        val viewHolderLambda = { layoutId: Int ->
            viewMaker(layoutId, parent, false, inflater)
        }

        return ClientHolder(viewHolderLambda)
    }

    override fun onBindViewHolder(holder: ClientHolder, position: Int) {
        // The shared settings are passed again on every bind, so a recycled holder is fully reset
        // with the new client.
        holder.load(
                clientList[position], hubCountryCode, isRightToLeft, onSelected, searchableFields)
    }
}
