/*
 * Material card showing an icon beside a text, both set first from XML attributes and later
 * restyled through a Banner delegate. init inflates the banner layout, reads styling from the
 * BannerCardView styleable, then builds the delegate around the inflated container, icon and text
 * views. The async and tertiary styles pick a background drawable plus an icon and tint from
 * resources. The primary style instead restyles the card itself and changes the icon only when one
 * is given.
 */
package za.ui.card

import android.app.Activity
import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.privorix.agent.R
import com.google.android.material.card.MaterialCardView
import za.R.styleable
import za.StaticWrapper
import za.miratra.IntUtils
import za.ui.Navigator
import za.ui.dialog.DialogBuilder

class BannerCardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    MaterialCardView(context, attrs, defStyleAttr) {

    private val staticWrapper = StaticWrapper()
    private val delegate: Banner

    private lateinit var imageView: ImageView
    private lateinit var textView: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.card_banner, this, true)

        imageView = findViewById(R.id.image)
        textView = findViewById(R.id.text)

        // Indices are positions in the BannerCardView styleable: 0 is the icon resource, 1 the
        // icon tint, 2 the text and 3 the text colour; both colours fall back to black_default.
        val styledAttributes: TypedArray = context.obtainStyledAttributes(attrs, styleable.BannerCardView, 0, 0)
        textView.text = styledAttributes.getString(2)

        val color = ContextCompat.getColor(context, R.color.black_default)
        textView.setTextColor(styledAttributes.getColor(3, color))

        imageView.setImageResource(styledAttributes.getResourceId(0, 0))
        imageView.setColorFilter(styledAttributes.getColor(1, color))

        styledAttributes.recycle()

        val container: RelativeLayout = findViewById(R.id.container)
        delegate = Banner(container, { ContextCompat.getColor(context, it) }, imageView, textView)
    }

    fun setIcon(icon: Int) {
        delegate.setIcon(icon, staticWrapper.compatColor(context, R.color.black_default), resources.getDimensionPixelSize(R.dimen.icon_card))
    }

    /**
     * The async and tertiary styles change the inner container's background drawable, not the
     * card's own background, and replace the icon with a fixed drawable and tint.
     */
    fun setAsyncStyle() {
        delegate.container.setBackgroundResource(R.drawable.async_banner_background)
        delegate.setIcon(
            R.drawable.ic_sync_problem_black_24dp,
            staticWrapper.compatColor(context, R.color.error_dark),
            resources.getDimensionPixelSize(R.dimen.icon_card)
        )
    }

    fun setTertiaryStyle() {
        delegate.container.setBackgroundResource(R.drawable.tertiary_banner_background)
        delegate.setIcon(
            R.drawable.ic_info_24px,
            staticWrapper.compatColor(context, R.color.tertiary_default),
            resources.getDimensionPixelSize(R.dimen.icon_card)
        )
    }

    /**
     * Sets the card's own fill and a one-unit stroke from IntUtils.getDpToPx; a null icon keeps
     * whatever icon is already shown.
     */
    fun setPrimaryStyle(icon: Int? = null) {
        setBackgroundColor(staticWrapper.compatColor(context, R.color.primary_lightest))
        strokeColor = staticWrapper.compatColor(context, R.color.primary_light)
        strokeWidth = IntUtils.getDpToPx(1)

        if (icon != null) {
            delegate.setIcon(icon, staticWrapper.compatColor(context, R.color.primary_default), resources.getDimensionPixelSize(R.dimen.icon_card))
        }
    }

    fun setText(text: Int, vararg formatArgs: Any) {
        delegate.setText(text, *formatArgs)
    }

    fun setText(text: String?) {
        delegate.setText(text)
    }

    /**
     * color is a colour resource id, which Banner resolves itself.
     */
    fun setTextColor(color: Int) {
        delegate.setTextColor(color)
    }

    fun showSyncDialog(activity: Activity?, navigator: Navigator?, dialogBuilder: DialogBuilder) =
        delegate.showSyncDialog(activity, navigator, dialogBuilder)
}
