/*
 * Builds a group label from an optional group name, a space and a run of placeholder characters,
 * with small icons laid over the placeholders as image spans. The group's test, approval, flexible
 * product type and upgrade-action flags each add one icon, always in that order. A null group
 * yields null.
 */
package za.calnovan

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.DynamicDrawableSpan.ALIGN_BASELINE
import android.text.style.ImageSpan
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.privorix.agent.R
import za.cyvevan.GroupBaseInterface

object GroupUtils {

    fun getSpannableIconText(
        context: Context,
        resources: Resources,
        theme: Resources.Theme,
        gbi: GroupBaseInterface?,
        showGroupName: Boolean? = false
    ): SpannableStringBuilder? {
        if (gbi == null) {
            return null
        }
        // Five NUL characters give one slot per icon, but there are only four icons, so the last
        // slot is never covered.
        val placeHolderName =
            String(CharArray(5))
        val nameText =
            if (showGroupName == true)
                SpannableString(gbi.name.orEmpty())
            else
                SpannableString("")
        // The text is the name, one space, then the slots. With the name hidden, the text starts
        // with the space.
        val spannableText =
            SpannableStringBuilder(nameText.toString() + " " + placeHolderName)

        val testIcon: Drawable? =
            if (gbi.isTest)
                // Only the flask is tinted, using the black colour resolved against the given
                // theme; the vector icons keep their own colours.
                AppCompatResources.getDrawable(context, R.drawable.ic_flask)?.apply {
                    DrawableCompat.setTintList(
                        this,
                        ColorStateList.valueOf(
                            ResourcesCompat.getColor(resources, R.color.black_default, theme)
                        )
                    )
                }
            else null

        val approvalIcon: VectorDrawableCompat? =
            if (gbi.isApproval)
                VectorDrawableCompat
                    .create(resources, R.drawable.ic_thumb_up_24px, theme)
            else null

        val flexibleProductTypeIcon: VectorDrawableCompat? =
            if (gbi.isFlexibleProductType)
                VectorDrawableCompat
                    .create(resources, R.drawable.flexible_product_bundle_group_icon, theme)
            else null

        val upgradeIcon: VectorDrawableCompat? =
            if (gbi.upgradeAction != null)
                VectorDrawableCompat
                    .create(resources, R.drawable.ic_upgrade_24px, theme)
            else null

        val iconsToAdd = listOfNotNull(
            testIcon,
            approvalIcon,
            flexibleProductTypeIcon,
            upgradeIcon
        )

        // Each icon is drawn at half its intrinsic size, and icon n covers the single character at
        // name length plus n+1. For the name "Ab", the first icon sits on index 3 and the fourth
        // on index 6, while index 2 keeps the space.
        iconsToAdd.forEachIndexed { index, drawable ->
            drawable.setBounds(
                0, 0, drawable.intrinsicWidth.div(2), drawable.intrinsicHeight.div(2)
            )
            spannableText
                .setSpan(
                    ImageSpan(drawable, ALIGN_BASELINE),
                    nameText.length + index.plus(1),
                    nameText.length + index.plus(2),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
        }

        return spannableText
    }
}
