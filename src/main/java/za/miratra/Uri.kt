/*
 * Reports a Uri as valid only if its content opens as a stream.
 */
package za.miratra

import android.content.Context
import android.net.Uri

fun Uri.isValid(context: Context?): Boolean {
    return try {
        context?.contentResolver?.openInputStream(this)?.use { true } == true
    } catch (ignored: Exception) { false }
}
