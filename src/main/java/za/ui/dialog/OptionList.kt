/*
 * Sets up the views of a list dialog: it fills the title, shows the option list with the given
 * adapter and configures two buttons. Each button closes the dialog and then passes the current
 * selection to its handler. The selection is read through selectionGetter when the button is
 * clicked.
 */
package za.ui.dialog

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import za.ui.recycler.RadioItemAdapter

class OptionList(
    adapter: RadioItemAdapter ,
    upperButtonDivider: View? ,
    private val dialog: OptionListDialog ,
    layoutManagerMaker: () -> RecyclerView.LayoutManager ,
    upperButton: Button? ,
    upperButtonParameters: ButtonParameters? ,
    bodyList: RecyclerView? ,
    lowerButton: Button?,
    lowerButtonParameters: ButtonParameters?,
    private val selectionGetter: () -> Any? ,
    titleText: String? ,
    titleTextView: TextView?
) {
    init {
        // Back presses do not cancel the dialog, so the buttons are the way to dismiss it.
        dialog.setCancelable(false)
        titleTextView?.text = titleText
        // The layout manager is built once, before the adapter is attached.
        bodyList?.layoutManager = layoutManagerMaker()

        bodyList
                ?.apply { visibility = View.VISIBLE }
                ?.apply { this.adapter = adapter }

        setupButton(upperButton, upperButtonDivider, upperButtonParameters)
        setupButton(lowerButton,  null, lowerButtonParameters)
    }

    /**
     * Null parameters hide the button and any divider passed in. Otherwise the button takes the
     * id, the label and a click listener.
     */
    fun setupButton(button: Button? , buttonDivider:View? = null, parameters: ButtonParameters?) {
            when (parameters) {
                null -> {
                    button?.apply { visibility = View.GONE }
                    buttonDivider?.apply { visibility = View.GONE }

                }
                else -> {
                    button?.apply { id = parameters.id }
                            ?.apply { text = parameters.text }
                            ?.apply {
                                setOnClickListener {
                                    // The dialog is dismissed before the handler runs. onClick
                                    // must be a (Any?) -> Unit or null, or the cast fails at click
                                    // time.
                                    dialog.dismiss()
                                    (parameters.onClick as ((Any?) -> Unit)?)?.invoke(selectionGetter())
                                }
                            }

                }
            }
    }
}
