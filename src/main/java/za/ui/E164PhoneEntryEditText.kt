package za.ui

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * EditText for editing phone numbers in E.164 format
 */
class E164PhoneEntryEditText : AppCompatEditText {

    /**
     * Creates an E164PhoneEntryEditText.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr)

    /**
     * Creates an E164PhoneEntryEditText.
     */
    constructor(context: Context, attrs: AttributeSet?) :
            this(context, attrs, 0)


    /**
     * -1 means the padding has not been widened yet. onMeasure runs many times, and this keeps the
     * prefix width from being added more than once.
     */
    private var oldLeftPadding: Int = -1

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        if (oldLeftPadding == -1) {
            val charWidths = FloatArray(3)
            // One width per character of " + ". Their sum is the extra left space reserved for the
            // prefix.
            paint.getTextWidths(" + ", charWidths)

            // Add the 'plus' width to the left padding, saving the current padding
            oldLeftPadding = compoundPaddingLeft
            setPadding(
                (oldLeftPadding + charWidths.sum()).toInt(),
                paddingTop,
                paddingRight,
                paddingBottom
            )
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Draw the 'plus' symbol in the additional space added in onMeasure
        canvas.drawText(" + ", oldLeftPadding.toFloat(),
                getLineBounds(0, null).toFloat(), paint)
    }

    companion object
}
