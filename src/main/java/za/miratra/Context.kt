package za.miratra

import android.content.Context
import android.content.res.Configuration
import android.util.TypedValue
import androidx.annotation.ArrayRes
import com.privorix.agent.R
import java.util.Locale
import za.cyvevan.registration.fields.PhotoField
import za.calnovan.Separators

/**
 * Get the string array in the current locale.
 */
fun Context.getStringArrayInCurrentLocale(@ArrayRes resId: Int): Array<String> {
    return resources.getStringArray(resId)
}

/**
 * Get the string array definitely in the English locale.
 */
fun Context.getStringArrayInEnglishLocale(@ArrayRes resId: Int): Array<String> {
    // The configuration is copied so this context's own locale is left unchanged.
    val config = Configuration(resources.configuration)
    config.setLocale(Locale.ENGLISH)
    // A separate configuration context is used so these resources resolve in English whatever the
    // device locale.
    return createConfigurationContext(config).resources.getStringArray(resId)
}

private fun Context.getCombineLocaleKeywords(@ArrayRes resId: Int): List<String> {
    // Current-locale keywords come first, then English ones. Under an English locale each keyword
    // appears twice, which does not affect matching.
    return getStringArrayInCurrentLocale(resId).toList() + getStringArrayInEnglishLocale(resId).toList()
}

fun Context.findPhotoType(name: String, description: String): PhotoField.PhotoType {
    val separator = Separators.alphanumericSeparator.toRegex()
    // be very careful if you ever change the order of these lines.
    // priority is given to name over description, and the map order decides which keyword set wins.
    val keywords = mapOf(
        R.array.photo_keywords_person to getCombineLocaleKeywords(R.array.photo_keywords_person),
        R.array.photo_keywords_id to getCombineLocaleKeywords(R.array.photo_keywords_id),
        R.array.photo_keywords_document to getCombineLocaleKeywords(R.array.photo_keywords_document)
    )
    var nameWords = name.split(separator)
    // Leading or repeated separators leave empty tokens, which are dropped here.
    nameWords = nameWords.filter { it.isNotEmpty() }
    var descriptionWords = description.split(separator)
    descriptionWords = descriptionWords.filter { it.isNotEmpty() }
    // Description words are checked only when no name word matches any keyword set.
    val firstMatchKey = keywords.findFirstMatch(nameWords)
        .takeIf { it != -1 }
        ?: keywords.findFirstMatch(descriptionWords)
    return when (firstMatchKey) {
        R.array.photo_keywords_person -> PhotoField.PhotoType.PERSON_PHOTO
        R.array.photo_keywords_id -> PhotoField.PhotoType.ID_PHOTO
        R.array.photo_keywords_document -> PhotoField.PhotoType.DOCUMENT_PHOTO
        else -> PhotoField.PhotoType.NONE
    }
}

/**
 * Finds the first case-insensitive match of [listToCheck] entries in the given map's keyword lists.
 * Returns the key that corresponds to the first match, or -1 if no match is found.
 */
private fun Map<Int, List<String>>.findFirstMatch(listToCheck: List<String>): Int {
    for (word in listToCheck) {
        // The outer loop runs over words, so the earliest matching word decides. For one word,
        // mapOf keeps insertion order: person, then id, then document.
        for ((key, value) in this) {
            if (value.isNotEmpty() && value.any {
                    it.equals(
                        word,
                        ignoreCase = true
                    )
                }) {
                return key
            }
        }
    }
    // -1 is the "no match" value and maps to PhotoType.NONE in findPhotoType.
    return -1
}

/**
 * Return the height of the standard Android tool bar in pixels.
 * Handles theme attribute and DP fallback when attribute is not provided by theme
 */
fun Context.toolbarBaseHeightPx(): Int {
    val tv = TypedValue()
    if (theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
        // Converts the theme's dimension value to whole pixels for the current display.
        return TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics)
    }
    // fallback: 56dp в пикселях
    val fallbackDp = 56f
    // Truncates toward zero; at density 2.75, 56dp gives 154px.
    return (fallbackDp * resources.displayMetrics.density).toInt()
}
