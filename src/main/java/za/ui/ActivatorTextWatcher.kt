/*
 * Forwards each TextWatcher callback to an optional lambda given at construction, and records in
 * isDeleting whether the latest onTextChanged removed characters.
 */
package za.ui

import android.text.Editable
import android.text.TextWatcher

class ActivatorTextWatcher(
    private val beforeTextChanged: ((CharSequence?,Int,Int,Int)->Unit)? = null,
    private val onTextChanged: ((CharSequence?,Int,Int,Int)->Unit)? = null,
    private val afterTextChanged: ((Editable?)->Unit)? = null
): TextWatcher {

    var isDeleting: Boolean = false
        private set

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        beforeTextChanged?.invoke(s,start,count,after)
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Fewer inserted than replaced characters counts as deleting: replacing 3 characters with
        // 1 gives count 1 < before 3, so true.
        isDeleting = (count < before)
        onTextChanged?.invoke(s,start,before,count)
    }

    override fun afterTextChanged(s: Editable?) {
        afterTextChanged?.invoke(s)
    }
}
