/*
 * Combines a MaterialButton and a CircularProgressIndicator, inflated from progress_button, into
 * one FrameLayout that swaps the label for a spinner while work runs. setLoading(true) blanks the
 * text, stops clicks and shows the spinner. setLoading(false) restores originalText and hides the
 * spinner.
 */
package za.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.privorix.agent.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.progressindicator.CircularProgressIndicator

class ProgressButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(
    context, attrs, defStyle
) {
    private val emptyText: String = ""
    /**
     * Captured from the inflated layout and updated by setText, so setLoading(false)
     * restores the latest label.
     */
    private var originalText: CharSequence
    private val button: MaterialButton
    private val progress: CircularProgressIndicator

    init {
        // Inflation has to come before the lookups below, because both child views are found
        // inside the inflated layout.
        View.inflate(context, R.layout.progress_button, this)
        button = findViewById(R.id.loading_button)
        progress = findViewById(R.id.loading_spinner)
        originalText = button.text
    }

    /**
     * text is a string resource id. Storing the resolved string means a later setLoading(false)
     * shows it instead of the layout's initial label.
     */
    fun setText(text: Int) {
        originalText = context.getString(text)
        button.setText(originalText)
    }

    fun setLoading(isLoading: Boolean) {
        // Clicks are blocked by clearing isClickable; the listener set through setClickListener
        // stays attached.
        button.isClickable = !isLoading
        button.setText(if (isLoading) emptyText else originalText)
        if (isLoading) progress.show() else progress.hide()
    }

    fun setClickListener(listener: OnClickListener) {
        button.setOnClickListener(listener)
    }
}
