/*
 * Applies a card's title, subtitle and icon setup to views it is handed, then keeps the two text
 * views so their text and size can be changed later. The constructor sets text and pixel sizes
 * first, then shows either the tinted leading icon container (with an optional tinted accent) or a
 * spacer, and finally an optional trailing icon. Visibility is only ever switched to VISIBLE here,
 * so hidden-by-default states must come from the layout.
 */
package za.ui.card

import android.graphics.PorterDuff
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat
import za.miratra.configureText

class GenericAction(
  featureFlagIcon: ImageView,
  leadingIcon: ImageView,
  leadingIconAccent: ImageView,
  @ColorRes accentColorRes: Int,
  @DrawableRes accentIconRes: Int,
  @ColorRes leadingIconColorRes: Int,
  leadingIconContainer: View,
  @DrawableRes leadingIconRes: Int,
  leadingSpacer: View,
  subtitle: String?,
  subtitleSize: Float,
  subtitleTextView: TextView,
  title: String?,
  titleSize: Float,
  titleTextView: TextView,
  trailingIcon: ImageView,
  @DrawableRes trailingIconRes: Int
) {
  private val featureFlagIcon: ImageView
  private val subtitleSize: Float
  private val subtitleTextView: TextView
  private val titleSize: Float
  private val titleTextView: TextView

  init {
    this.featureFlagIcon = featureFlagIcon
    this.subtitleSize = subtitleSize
    this.subtitleTextView = subtitleTextView
    this.titleSize = titleSize
    this.titleTextView = titleTextView

    titleTextView.configureText(title)
    setTitleSize(titleSize)
    subtitleTextView.configureText(subtitle)
    setSubtitleSize(subtitleSize)

    // A resource id of 0 means no leading icon, so the spacer is shown in place of the icon
    // container.
    if (leadingIconRes > 0) {
      leadingIcon.setImageResource(leadingIconRes)

      // The color resource is resolved against the view's theme; SRC_IN swaps the drawable's
      // colors for this tint but keeps its alpha.
      val color = ResourcesCompat.getColor(leadingIcon.context.resources, leadingIconColorRes, leadingIcon.context.theme)
      leadingIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN)

      // The accent is only considered when a leading icon exists; an accent id without a leading
      // icon is ignored.
      if (accentIconRes > 0) {
        leadingIconAccent.setImageResource(accentIconRes)

        val accentColor = ResourcesCompat.getColor(leadingIconAccent.context.resources, accentColorRes, leadingIconAccent.context.theme)
        leadingIconAccent.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN)

        leadingIconAccent.visibility = View.VISIBLE
      }

      leadingIconContainer.visibility = View.VISIBLE
    } else {
      leadingSpacer.visibility = View.VISIBLE
    }

    if (trailingIconRes > 0) {
      trailingIcon.setImageResource(trailingIconRes)
      trailingIcon.visibility = View.VISIBLE
    }
  }

  fun setTitle(title: String?) {
    titleTextView.configureText(title)
  }

  fun setTitleSize(size: Float) {
    // The size is raw pixels, so 36f means 36 px on every screen density; callers must convert dp
    // or sp first.
    titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
  }

  fun setSubtitle(subtitle: String?) {
    subtitleTextView.configureText(subtitle)
  }

  fun setSubtitleSize(size: Float) {
    subtitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
  }
}
