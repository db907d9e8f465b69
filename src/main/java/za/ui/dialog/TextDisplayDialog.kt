/*
 * A non-cancellable dialog that shows a body text, an optional support code and one or two
 * buttons. It inflates the shared dialog layout in onCreate and hands the views it finds to
 * TextDisplay.
 */
package za.ui.dialog

import android.app.Activity
import android.os.Bundle
import android.text.Spanned
import androidx.appcompat.app.AppCompatDialog
import com.privorix.agent.R

/**
 * Only the positive button is required. supportCode stays null unless a caller passes one, as
 * DialogBuilder.showSupport does with a formatted code.
 */
class TextDisplayDialog( activity: Activity,
                              private val bodyText: Spanned?,
                              private val negativeButtonParameters : ButtonParameters? = null,
                              private val positiveButtonParameters: ButtonParameters,
                              private val supportCode: String? = null,
                              private val titleText: String?)
                                  : AppCompatDialog(activity,R.style.RennezoDialog) {


    /**
     * Runs when the dialog is first shown, not when it is constructed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog)
        // Any view missing from the layout comes back null, and TextDisplay skips it.
        TextDisplay (
                bodyScrollView = findViewById(R.id.body),
                bodyText = bodyText,
                bodyTextView = findViewById(R.id.body_text),
                upperButtonDivider = findViewById(R.id.button_divider),
                upperButton = findViewById(R.id.negative_button),
                upperButtonParameters = negativeButtonParameters,
                lowerButton = findViewById(R.id.positive_button),
                positiveButtonParameters = positiveButtonParameters,
                supportCode = supportCode,
                supportCodeTextView = findViewById(R.id.support_code_text_view),
                titleText = titleText,
                titleTextView = findViewById(R.id.dialog_title_text_view),
                dialog = this)
    }

}
