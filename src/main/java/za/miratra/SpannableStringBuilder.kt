package za.miratra

import android.content.res.AssetManager
import android.text.SpannableStringBuilder
import io.github.inflationx.calligraphy3.CalligraphyTypefaceSpan
import io.github.inflationx.calligraphy3.TypefaceUtils
import java.io.Serializable
import za.cyvevan.InterfaceLocale

/**
 * This extension function is used to apply Zawgyi typeface on a given SpannableStringBuilder.
 * It uses Calligraphy library to apply custom typeface defined in 'fonts/ZawgyiOne.ttf'.
 */
fun SpannableStringBuilder.zawgyiFont(assetManager: AssetManager, language: Serializable?): SpannableStringBuilder {
    // Written with the constant on the left, so a null language is simply unequal. Any other
    // locale returns the builder unchanged.
    if (InterfaceLocale.MY_MM == language) {
        this.setSpan(
            CalligraphyTypefaceSpan(
                TypefaceUtils.load(assetManager, "fonts/ZawgyiOne.ttf")
            ), 0, this.length, 0
        )
    }
    return this
}
