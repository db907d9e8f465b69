/*
 * Puts a power icon after a product name's main part, followed by any parenthesised suffix. If the
 * icon can't be created, the raw name is returned; a null name gives "".
 */
package za.calnovan

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.privorix.agent.R
import za.ui.ImageSpanCenterVertical

object ProductUtils
{
    fun getMeteredProductName(context: Context, productName: String?, imageColor: Int? = null): CharSequence? {

        val meteredIcon = VectorDrawableCompat.create(
            context.resources,
            R.drawable.ic_power_settings_new_12dp, context.theme
        ) ?: return productName

        // The split happens only at a whitespace that follows a non-space character and precedes
        // "(". "Lamp (Pro)" gives "Lamp" and "(Pro)", and parts after the second are dropped.
        val productNameParts = productName?.split(Regex("(?<=\\S)\\s(?=\\()")) ?: emptyList()

        return if (productNameParts.isEmpty())
            ""
        else if (imageColor == null) {
            // The icon covers the second of the two trailing spaces, so the result reads name,
            // space, icon, then " (Pro)".
            SpannableStringBuilder("${productNameParts[0]}  ").apply {
                meteredIcon.setBounds(0, 0, meteredIcon.intrinsicWidth, meteredIcon.intrinsicHeight)
                setSpan(ImageSpanCenterVertical(meteredIcon), length - 1, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                if (productNameParts.size > 1)
                    append(" ${productNameParts[1]}")
            }
        } else {
            meteredIcon.setTint(imageColor)
            SpannableStringBuilder("${productNameParts[0]}  ").apply {
                meteredIcon.setBounds(0, 0, meteredIcon.intrinsicWidth, meteredIcon.intrinsicHeight)
                setSpan(ImageSpanCenterVertical(meteredIcon), length - 1, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                if (productNameParts.size > 1)
                    append(" ${productNameParts[1]}")
            }
        }
    }
}
