package za.ui.fragment.portfolio

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.privorix.agent.R
import za.PhotoImageLoader
import za.cyvevan.FormCollectionContext
import za.cyvevan.registration.UnitSelectionWrapper

/** One row per product of the form, with the unit identified for it so far. */
class UnitSelectionAdapter(
    private val list: List<UnitSelectionWrapper>,
    private val formCollectionContext: FormCollectionContext?,
    private val imageLoader: PhotoImageLoader,
    private val onClick: (UnitSelectionWrapper) -> Unit,
) : RecyclerView.Adapter<UnitSelectionAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val productName: TextView = view.findViewById(R.id.product_name)
        val unitNumber: TextView = view.findViewById(R.id.unit_number)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.row_unit_selection, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val wrapper = list[position]
        holder.productName.text = wrapper.product?.name ?: wrapper.unit.productName
        holder.unitNumber.text = wrapper.unit.accountNumber ?: "–"
        holder.itemView.setOnClickListener { onClick(wrapper) }
    }

    override fun getItemCount() = list.size
}
