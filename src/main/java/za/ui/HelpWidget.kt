/*
 * Builds a help button with a panel that the button toggles between visible and gone. A touch-down
 * outside both the panel and the button hides an open panel. Callers set the panel's header and
 * body text.
 */
package za.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.privorix.agent.R
import za.miratra.hide

class HelpWidget @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    private val helpButton: ImageButton
    private val helpPanel: View

    init {
        // attachToRoot is true, so the inflated views become children of this widget and the
        // lookups below find them.
        LayoutInflater.from(context)
                .inflate(R.layout.help_widget, this, true);
        this.helpButton = findViewById(R.id.helpButton)
        this.helpPanel = findViewById(R.id.helpPanel)

        this.setupClickListener()
    }

    private fun setupClickListener() {
        helpButton.setOnClickListener { view ->
            helpPanel.visibility = if (helpPanel.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
    }

    fun hideHelpPanel() {
        this.helpPanel.hide()
    }

    fun setPanelText(text: String) {
        // Looked up on each call; if the layout lacks that view, the safe call does nothing.
        this.findViewById<TextView>(R.id.panelDescription)?.text = text
    }

    fun setPanelHeaderText(text: String) {
        this.findViewById<TextView>(R.id.panelHeaderText)?.text = text
    }

    private fun isTouchInsideView(event: MotionEvent, view: View): Boolean {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val left = location[0]
        val top = location[1]
        val right: Int = left + view.width
        val bottom: Int = top + view.height
        // Edges count as inside: a view at screen x 100 with width 50 takes raw x from 100 to 150.
        return !(event.rawX < left || event.rawX > right || event.rawY < top || event.rawY > bottom)
    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        if (event != null && event.action == MotionEvent.ACTION_DOWN && this.helpPanel.visibility == View.VISIBLE) {
            if (!this.isTouchInsideView(event, this.helpPanel) && !this.isTouchInsideView(event, this.helpButton)) {
                hideHelpPanel()
            }
        }

        // Always passed on, so the tap that hides the panel still reaches whatever was touched.
        return super.dispatchTouchEvent(event)
    }
}
