/*
 * Fills one row_stock row from a StockSummaryRow. The constructor inflates the layout through the
 * supplied maker without attaching it, and looks up the image, name and count views once. load
 * then sets the photo, the name text and a count chip whose colors come from the caller's lookups.
 */
package za.ui.recycler

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.privorix.agent.R
import za.PhotoImageLoader
import za.cyvevan.StockSummaryRow
import za.zalneren.FileType
import za.ui.ColoredStatusChip

class StockSummaryViewHolder(
    viewMaker: (Int, Boolean) -> View,

) : RecyclerView.ViewHolder(viewMaker(R.layout.row_stock, false)) {
    private val imageView = itemView.findViewById<ImageView>(R.id.image)
    private val nameTextView = itemView.findViewById<TextView>(R.id.stock_identifier)
    private val stockSummaryCountChip = itemView.findViewById<ColoredStatusChip>(R.id.stock_summary_count_chip)

    fun load(
        getColor: (Int) -> Int,
        getColorStateList: (Int) -> ColorStateList,
        imageLoader: PhotoImageLoader,
        row: StockSummaryRow,
        isRightToLeft: Boolean,
    ) {
        imageLoader.loadInto(
            null,
            FileType.UNIT_PHOTO,
            imageView,
            null, null,
            row.productImageUrl
        )
        nameTextView.text = row.productDisplayName
        // Alignment is set only when the layout is RTL. With false, whatever alignment the layout
        // or an earlier bind left on this recycled view stays in place, since nothing resets it
        // here.
        if (isRightToLeft) nameTextView.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
        stockSummaryCountChip.chipBackgroundColor = getColorStateList(R.color.primary_lightest)
        stockSummaryCountChip.setTextColor(getColor(R.color.primary_dark))
        // The count is shown through the dev_number_format string resource, and the chip is made
        // visible on every bind.
        stockSummaryCountChip.text = stockSummaryCountChip.context.getString(R.string.dev_number_format, row.count)
        stockSummaryCountChip.visibility = View.VISIBLE
    }
}
