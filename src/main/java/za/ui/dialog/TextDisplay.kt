/*
 * Fills the views of a text dialog: a selectable body, an optional support code with an error icon
 * beside the title, and up to two buttons. Each button dismisses the dialog and then calls its
 * handler with no argument. The lower button always has parameters, so only the upper button and
 * its divider can be hidden.
 */
package za.ui.dialog

import android.os.Build
import android.text.Spanned
import android.view.View
import android.widget.Button
import android.widget.ScrollView
import android.widget.TextView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.privorix.agent.R
import util.buildVersionIsGreaterThan

class TextDisplay(
    bodyScrollView: ScrollView?,
    bodyText: Spanned?,
    bodyTextView: TextView?,
    upperButtonDivider: View?,
    private val dialog: TextDisplayDialog ,
    upperButton: Button? ,
    upperButtonParameters: ButtonParameters? ,
    lowerButton: Button?,
    positiveButtonParameters: ButtonParameters,
    supportCode: String?,
    supportCodeTextView: TextView?,
    titleText: String? ,
    titleTextView: TextView?
    ) {
    init {
        // Back presses do not cancel this dialog, so a button has to close it.
        dialog.setCancelable(false)
        bodyScrollView?.visibility = View.VISIBLE
        bodyTextView?.apply { text = bodyText }?.setTextIsSelectable(true)
        // Without a support code, the icon and the support code view stay as the layout defines
        // them.
        if (supportCode != null) {
            // A dialog with a support code gets an error icon in front of its title
            if (buildVersionIsGreaterThan(Build.VERSION_CODES.JELLY_BEAN_MR1) && titleTextView != null) {
                titleTextView.apply {
                    // The icon goes in the start slot, which follows the layout direction. This
                    // only runs when the version check above passes.
                    setCompoundDrawablesRelativeWithIntrinsicBounds(VectorDrawableCompat.create(context.resources , R.drawable.ic_error_black_18dp , context.theme),null,null,null)
                }
            }
            supportCodeTextView?.apply {
                text = supportCode
                setTextIsSelectable(true)
                visibility = View.VISIBLE
            }
        }

        // Setting the title text keeps any icon added above.
        titleTextView?.text = titleText

        setupButton(upperButton, upperButtonDivider, upperButtonParameters)

        setupButton(lowerButton, null,  positiveButtonParameters)
    }


    fun setupButton(button: Button? , buttonDivider: View? = null, parameters: ButtonParameters?) {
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
                                    // The dialog is dismissed first. onClick must be a () -> Unit
                                    // or null, or the cast fails at click time.
                                    dialog.dismiss()
                                    (parameters.onClick as (() -> Unit)?)?.invoke()
                                }
                            }

                }
            }
    }
}
