/*
 * Adapts a nullable list of flexible products to FlexibleProductBundleViewHolder rows, wrapping
 * each per-product callback in a closure that captures that row's product. Binds that arrive with
 * a non-empty payload pass isUpdate true to the holder, and all other binds do a full load.
 */
package za.ui.recycler

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import za.Currency
import za.PhotoImageLoader
import za.miratra.orZero
import za.cyvevan.registration.FlexibleProduct
import za.zalneren.Persistence

class FlexibleBundleAdapter(
  private val currency: Currency?,
  private val isRightToLeft: Boolean,
  private val imageLoader: PhotoImageLoader,
  private val list: List<FlexibleProduct>?,
  private val onIncreaseQuantityClick: (item: FlexibleProduct) -> Unit,
  private val onDecreaseQuantityClick: (item: FlexibleProduct) -> Unit,
  private val onGenericPlusClick: (item: FlexibleProduct) -> Unit,
  private val onCardClick: (item: FlexibleProduct) -> Unit,
  private val persistence: Persistence,
  private val viewMaker: (resId: Int, parent: ViewGroup?, attachToRoot: Boolean, inflator: LayoutInflater?) -> View,
  private val isDirectSale: Boolean
) : RecyclerView.Adapter<FlexibleProductBundleViewHolder>() {
  private var recycler: RecyclerView? = null

  override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
    super.onAttachedToRecyclerView(recyclerView)
    recycler = recyclerView
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FlexibleProductBundleViewHolder {
    val inflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    // The closure fixes parent, inflater and attachToRoot false, since RecyclerView adds item
    // views to itself and rejects ones that already have a parent.
    return FlexibleProductBundleViewHolder(
        { resId: Int -> viewMaker(resId, parent, false, inflater) }
      )
  }

  override fun getItemCount(): Int {
    return list?.size.orZero()
  }

  override fun onBindViewHolder(
    holder: FlexibleProductBundleViewHolder,
    position: Int,
    payloads: MutableList<Any>
  ) {
    // Payload contents are never read; any payload, such as one from notifyItemChanged(position,
    // payload), only marks the bind as an update.
    if (payloads.isNotEmpty()) {
      loadItems(holder, position, true)
    } else {
      onBindViewHolder(holder, position)
    }
  }

  override fun onBindViewHolder(holder: FlexibleProductBundleViewHolder, position: Int) {
    loadItems(holder, position)
  }

  private fun loadItems(holder: FlexibleProductBundleViewHolder, position: Int, isUpdate: Boolean = false) {
    // With a null list nothing is bound; otherwise position indexes the list directly, so it must
    // be below the list's size.
    list?.let {
      val item = it[position]
      // The holder reports the tapped product's qid; the callbacks get the product itself.
      holder.load(
        persistence, currency, imageLoader, item, item.imageUrl,
          { onIncreaseQuantityClick(item) }, { onDecreaseQuantityClick(item) }, { onGenericPlusClick(item) }, { onCardClick(item) }, isUpdate, isDirectSale
      )
    }
  }
}
