package za.miratra

import android.view.View
import android.widget.TextView

/**
 * Set text, or hide the view if the text is empty
 */
fun TextView.configureText(text: String?) {
    // Null or empty text only hides the view; the previous text stays set.
    if(text.isNullOrEmpty()){
        visibility = View.GONE
    }else{
        this.text = text
        visibility = View.VISIBLE
    }

}

/**
 * provide List<String> limitToDisplay, and this textView, show only limited text
 */
fun TextView.ellipsizeList(list: List<String>, limitToDisplay : Int) {
    val displayText = StringBuilder()
    // A limit of zero or less yields empty text.
    for (i in 0 until limitToDisplay) {
        if (i >= list.size) break
        displayText.append("${list[i]}, ")
    }

    if (displayText.isNotEmpty()) {
        // Drops the trailing ", ". For [a, b, c] with limit 2 the text is "a, b".
        displayText.setLength(displayText.length - 2)
    }

    this.text = displayText.toString()
}

/**
 * Set text direction to RTL or LTR to make bidirectional text display correctly.
 */
fun TextView.ltrText(text: CharSequence?) {
    // Only sets direction and alignment; the given text is never assigned to the view. Empty text
    // gives RTL with view-start alignment; otherwise LTR with view-end alignment.
    if (text.isNullOrEmpty()) {
        this.setTextDirection(View.TEXT_DIRECTION_RTL)
        this.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START)
        return
    }

    this.setTextDirection(View.TEXT_DIRECTION_LTR)
    this.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END)
}
