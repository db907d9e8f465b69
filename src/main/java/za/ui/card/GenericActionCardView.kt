/*
 * A card view that inflates the generic card layout into itself, reads its XML attributes and
 * hands the views plus those values to a GenericAction, which does all the configuring. Its public
 * setters just forward to that delegate. The layout must be inflated before the findViewById
 * lookups, and every attribute must be read before the typed array is recycled.
 */
package za.ui.card

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.privorix.agent.R
import com.google.android.material.card.MaterialCardView
import za.R.styleable

class GenericActionCardView : MaterialCardView {
  /**
   * Passes 0 as defStyleAttr, so no theme attribute supplies default styling.
   */
  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
    LayoutInflater.from(context).inflate(R.layout.component_card_generic, this, true)

    // Values come from the XML attributes, then the style named by defStyleAttr; no default style
    // resource is given.
    val typedArray = context.obtainStyledAttributes(attrs, styleable.GenericActionCardView, defStyleAttr, 0)

    @DrawableRes
    val leadingIconRes = typedArray.getResourceId(styleable.GenericActionCardView_leadingIcon, 0)

    val featureFlagIconImageView = findViewById<ImageView>(R.id.generic_card_feature_flag_icon)
    val leadingIconImageView = findViewById<ImageView>(R.id.leading_icon)
    @ColorRes
    val leadingIconColorRes = typedArray.getResourceId(styleable.GenericActionCardView_leadingIconColor, R.color.black_default)
    val leadingIconAccentImageView = findViewById<ImageView>(R.id.leading_icon_accent)
    @ColorRes
    val accentColorRes = typedArray.getResourceId(styleable.GenericActionCardView_accentColor, R.color.black_default)
    @DrawableRes
    val accentIconRes = typedArray.getResourceId(styleable.GenericActionCardView_accentIcon, 0)
    val leadingIconContainerView = findViewById<View>(R.id.leading_icon_container)
    @DrawableRes
    val leadingSpacerRes = typedArray.getResourceId(styleable.GenericActionCardView_leadingIcon, 0)
    val leadingSpacerView = findViewById<View>(R.id.leading_spacer)

    val subtitle = typedArray.getString(styleable.GenericActionCardView_subtitle)
    // getDimension returns pixels already converted from dp or sp, matching the pixel unit
    // GenericAction applies.
    val subtitleSize = typedArray.getDimension(styleable.GenericActionCardView_subtitleSize, context.resources.getDimension(R.dimen.smallest_text_size))
    val subtitleTextView = findViewById<TextView>(R.id.generic_card_subtitle)

    val title = typedArray.getString(styleable.GenericActionCardView_title)
    val titleSize = typedArray.getDimension(styleable.GenericActionCardView_titleSize, context.resources.getDimension(R.dimen.large_text_size))
    val titleTextView = findViewById<TextView>(R.id.generic_card_title)

    val trailingIconImageView = findViewById<ImageView>(R.id.trailing_icon)
    @DrawableRes
    val trailingIconRes = typedArray.getResourceId(styleable.GenericActionCardView_trailingIcon, 0)

    // The delegate configures all views during construction, so the card is fully set up before it
    // is attached.
    delegate = GenericAction(
      featureFlagIconImageView,
      leadingIconImageView, leadingIconAccentImageView, accentColorRes, accentIconRes, leadingIconColorRes, leadingIconContainerView, leadingIconRes, leadingSpacerView,
      subtitle, subtitleSize, subtitleTextView,
      title, titleSize, titleTextView,
      trailingIconImageView, trailingIconRes
    )

    // Recycling returns the array to a shared pool; reading from it afterwards fails, so this must
    // stay last.
    typedArray.recycle()
  }

  /**
   * Assigned once in the constructor; every setter below depends on it.
   */
  private val delegate: GenericAction

  fun setTitle(title: String?) {
    delegate.setTitle(title)
  }

  /**
   * Expects pixels, not sp.
   */
  fun setTitleSize(size: Float) {
    delegate.setTitleSize(size)
  }

  fun setSubtitle(subtitle: String?) {
    delegate.setSubtitle(subtitle)
  }

  fun setSubtitleSize(size: Float) {
    delegate.setSubtitleSize(size)
  }
}
