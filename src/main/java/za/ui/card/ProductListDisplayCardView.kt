/*
 * A card view that inflates the product list layout and wraps its title, subtitle and container in
 * a ProductListDisplay. configure sets the title id and text and the optional subtitle, clears
 * earlier rows, then adds one row per item in list order, so calling it again replaces the rows
 * instead of appending to them.
 */
package za.ui.card

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.privorix.agent.R
import com.google.android.material.card.MaterialCardView
import za.PhotoImageLoader
import za.zalneren.Persistence

class ProductListDisplayCardView : MaterialCardView {
  private val delegate: ProductListDisplay

  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    LayoutInflater.from(context).inflate(R.layout.card_product_list, this, true)

    val titleTextView = findViewById<TextView>(R.id.title)
    val subtitleTextView = findViewById<TextView>(R.id.subtitle)
    val containerLinearLayout = findViewById<LinearLayout>(R.id.container)

    delegate = ProductListDisplay(
      titleTextView,
      subtitleTextView,
      containerLinearLayout
    )
  }

  fun configure(
    titleViewId: Int,
    titleResId: Int,
    subtitleResId: Int? = null,
    items: List<ProductListItem>,
    imageLoader: PhotoImageLoader,
    persistence: Persistence
  ) {
    // Changes the title view's id, so later lookups by R.id.title on this card no longer find it.
    delegate.setTitleId(titleViewId)
    delegate.setTitle(titleResId)
    delegate.setSubtitle(subtitleResId)
    delegate.clear()
    for (item in items) {
      delegate.addItem(
        item,
        imageLoader,
        persistence
      )
    }
  }
}
