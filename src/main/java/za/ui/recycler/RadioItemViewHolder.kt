/*
 * Holds one option row, a radio button beside its text, and fills it from arguments the adapter
 * passes in. Clicks on the text or the button both reach the adapter's callback.
 */
package za.ui.recycler

import android.view.View
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.privorix.agent.R

/**
 * Inflates row_dialog_option through the supplied maker, unattached to any parent.
 */
class RadioItemViewHolder(viewMaker: (Int, Boolean) -> View) : RecyclerView.ViewHolder(viewMaker(R.layout.row_dialog_option, false)) {

    private val textView = itemView.findViewById<View>(R.id.option_text) as TextView
    private val radioButton = itemView.findViewById<View>(R.id.radio_button) as RadioButton

    fun load(isRightToLeft: Boolean, isChecked: Boolean, onClick: ((String) -> Unit)?, text: String) {
        updateRadioButton(isChecked)
        // Replaced on every bind, so the callback always matches the current text.
        radioButton.setOnClickListener {
            onClick?.invoke(text)
        }

        textView.text = text
        // Routes taps on the label through the radio button's own click handling.
        textView.setOnClickListener { radioButton.performClick() }
        if (isRightToLeft) {
            textView.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
        }
    }

    fun updateRadioButton(isChecked: Boolean) {
        radioButton.isChecked = isChecked
    }

}
