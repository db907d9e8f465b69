/*
 * Base InputFilter that keeps, in order, only the characters the subclass's isAcceptable approves.
 * filter returns null when nothing was removed, which tells the framework to use the input
 * unchanged. Otherwise it returns the reduced text, carrying spans over when the source was
 * Spanned.
 */
package za.ui

import android.text.InputFilter
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils

abstract class TextInputFilter : InputFilter {

    abstract fun isAcceptable(char: Char): Boolean

    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? {

        // end - start is the most characters that can be kept, so the builder never has to grow.
        val filteredStringBuilder = StringBuilder(end - start)

        // Scans source from start to end. Example: "a1b" with digits rejected becomes "ab".
        for (i in start until end) {
            val currentChar = source[i]
            if (isAcceptable(currentChar)) filteredStringBuilder.append(currentChar)
        }

        // Equal lengths mean every character passed. For example, "abc" with nothing rejected
        // yields null rather than a copy.
        return if (filteredStringBuilder.toString().length == end - start) {
            null
        } else {
            if (source is Spanned) {
                val sp = SpannableString(filteredStringBuilder)
                // Spans are copied from the source range that starts at start and is as long as
                // the kept text, onto the result from offset 0.
                TextUtils.copySpansFrom(
                    source,
                    start,
                    start + filteredStringBuilder.length,
                    null,
                    sp,
                    0
                )
                sp
            } else {
                filteredStringBuilder
            }
        }
    }
}
