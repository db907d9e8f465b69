/*
 * Exposes Android color and drawable resource lookups and tinting through instance methods;
 * drawableTint builds its tint from colorStateList, and compatColor resolves colors against the
 * context's current theme.
 */
package za

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat

class StaticWrapper
{
	fun colorStateList(@ColorInt color: Int): ColorStateList = ColorStateList.valueOf(color)
	
	@ColorInt
	fun compatColor(context: Context, @ColorRes colorRes: Int): Int = ResourcesCompat.getColor(context.resources, colorRes, context.theme)
	
	fun compatDrawable(context: Context, @DrawableRes drawableRes: Int): Drawable? = AppCompatResources.getDrawable(context, drawableRes)
	
	// Tints the given drawable in place with one color for every state, so pressed, focused or
	// disabled states all show the same color.
	fun drawableTint(drawable: Drawable, @ColorInt color: Int)
	{
		DrawableCompat.setTintList(drawable, colorStateList(color))
	}
}
