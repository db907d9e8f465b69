/*
 * Fills a product list card: sets the title and subtitle text and appends one inflated row per
 * product to a container layout. Each row shows the product name, with a trailing power icon
 * unless the product is an unmetered Product, plus optional account number and unit condition
 * lines and an image loaded from the product's URL. Rows are only appended, so clear must run
 * first to avoid duplicates from earlier passes.
 */
package za.ui.card

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.privorix.agent.R
import za.PhotoImageLoader
import za.cyvevan.Product
import za.zalneren.FileType
import za.zalneren.Persistence
import za.ui.ImageSpanCenterVertical

class ProductListDisplay(
  private val title: TextView,
  private val subtitle: TextView,
  private val container: LinearLayout
) {
  fun clear() {
    // Walks from last to first so removing a child does not shift the indexes still to be visited;
    // only RelativeLayout children are removed, others stay.
    for (i in container.childCount - 1 downTo 0) {
      if (container.getChildAt(i) is RelativeLayout) {
        container.removeViewAt(i)
      }
    }
  }

  fun setTitleId(id: Int) {
    title.id = id
  }

  fun setTitle(titleResId: Int) {
    title.text = title.context.getString(titleResId)
  }

  /**
   * A null id hides the subtitle with GONE so it takes no space; getText keeps any styling in the
   * resource.
   */
  fun setSubtitle(subtitleResId: Int?) {
    if (subtitleResId != null) {
      subtitle.text = subtitle.context.getText(subtitleResId)
      subtitle.visibility = View.VISIBLE
    } else {
      subtitle.visibility = View.GONE
    }
  }

  fun addItem(
    item: ProductListItem,
    imageLoader: PhotoImageLoader,
    persistence: Persistence
  ) {
    val inflater = container.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    // attachToRoot is false, so the row is added only once, by the addView call at the end.
    val rowView = inflater.inflate(R.layout.row_product, container, false)

    val nameView = rowView.findViewById<TextView>(R.id.name)
    // The smart cast lets getIsMetered be called; any other BaseProduct subtype, or a metered
    // Product, gets the icon.
    if (item.product is Product && !item.product.getIsMetered(persistence)) {
      nameView.text = item.product.name
    } else {
      val drawable = VectorDrawableCompat.create(
        nameView.context.resources,
        R.drawable.ic_power_settings_new_12dp,
        nameView.context.theme
      )
      nameView.text = nameWithIcon(
        item.product.name,
        drawable
      )
    }

    val accountNumberView = rowView.findViewById<TextView>(R.id.account_number)
    if (item.accountNumber != null) {
      accountNumberView.text = item.accountNumber
      accountNumberView.visibility = View.VISIBLE
    } else {
      accountNumberView.visibility = View.GONE
    }

    val unitConditionView = rowView.findViewById<TextView>(R.id.unit_condition)
    if (item.unitCondition != null) {
      unitConditionView.text = item.unitCondition
      unitConditionView.visibility = View.VISIBLE
    } else {
      unitConditionView.visibility = View.GONE
    }

    val imageView = rowView.findViewById<ImageView>(R.id.image)
    // No local photo file is given, so the image depends only on the server URL.
    imageLoader.loadInto(
      fileType = FileType.UNIT_PHOTO,
      imageView = imageView,
      photoFile = null,
      serverUrl = item.product.imageUrl
    )

    container.addView(rowView)
  }

  private fun nameWithIcon(
    name: String?,
    icon: Drawable?
  ): SpannableStringBuilder {
    return if (icon != null) {
      // The name gets two trailing spaces; for "Lamp" the text is "Lamp  " (length 6), and the
      // span over index 5 to 6 turns the last space into the icon, leaving one space as a gap. A
      // null name gives just the icon.
      val preIconText = "${name ?: ""}  "
      val nameWIcon = SpannableStringBuilder(preIconText)
      // ImageSpan draws the drawable at its bounds, so they are set to the intrinsic size.
      icon.setBounds(0, 0, icon.intrinsicWidth, icon.intrinsicHeight)
      val imageSpan = ImageSpanCenterVertical(icon)
      nameWIcon.setSpan(imageSpan, nameWIcon.length - 1, nameWIcon.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
      nameWIcon
    } else {
      // With no drawable the result is empty, so the row shows no name text.
      SpannableStringBuilder()
    }
  }
}
