package za.ui

import android.text.method.PasswordTransformationMethod
import android.view.View

// Apply this to any text view that requires secure text entry, so the text from
// the view is hidden behind the asterisk character.
class AsteriskPasswordTransformationMethod : PasswordTransformationMethod() {

    override fun getTransformation(source: CharSequence, view: View): CharSequence {
        return PasswordCharSequence(source)
    }

    /**
     * Keeps the source length so cursor and selection offsets still match the real text, while
     * every index reads as '*'.
     */
    inner class PasswordCharSequence(private val source: CharSequence) : CharSequence {
        override val length: Int
            get() = source.length

        override fun get(index: Int): Char = '*'

        override fun subSequence(startIndex: Int, endIndex: Int): CharSequence {
            // Unlike get, this returns the unmasked source characters.
            return source.subSequence(startIndex, endIndex)
        }
    }
}
