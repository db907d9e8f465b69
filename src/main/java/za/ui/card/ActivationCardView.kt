/*
 * Material card that wraps its child views in an ActivationCard delegate and forwards setInfo to
 * it in a fixed order: background, then icon, then text.
 */
package za.ui.card

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import com.privorix.agent.R
import com.google.android.material.card.MaterialCardView

class ActivationCardView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : MaterialCardView(context, attrs, defStyleAttr) {

    private lateinit var delegate: ActivationCard

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * No constructor calls this, so the card's children with these ids must already exist and init
     * must run before setInfo, or reading the lateinit delegate throws.
     */
    fun init() {
        delegate = ActivationCard(
            findViewById(R.id.container),
            findViewById(R.id.icon),
            findViewById(R.id.activation_type)
        )
    }

    fun setInfo(
        backgroundColor: Int? = null,
        icon: Drawable? = null,
        forceLtr: Boolean = false,
        text: String? = null
    ) {
        delegate.configureBackgroundColor(backgroundColor)
        delegate.configureIcon(icon)
        delegate.configureText(text, forceLtr)
    }
}
