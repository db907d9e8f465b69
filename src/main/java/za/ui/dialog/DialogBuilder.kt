/*
 * Creates and shows a TextDisplayDialog on an activity, and does nothing when the activity is null
 * or finishing. showSupport also reports its support code to the event processor.
 */
package za.ui.dialog

import android.app.Activity
import android.text.SpannableString
import android.text.SpannedString
import com.privorix.agent.R
import za.veldaro.EventProcessor

/**
 *
 * DialogBuilder shows text dialogs on an activity that is still running.
 *
 * Support dialogs also report their support code to the Event Processor.
 *
 */
class DialogBuilder(val eventProcessor: EventProcessor) {
    /**
     * Null text becomes an empty string, and the call then goes to the SpannableString overload.
     */
    fun show(
            activity: Activity?,
            text: String?,
            upperButton: ButtonParameters? = null,
            positiveButtonParameters: ButtonParameters,
            title: String?
    ): Unit? = show(activity, SpannableString(text ?: ""), upperButton, positiveButtonParameters, title)

    /**
     * Returns null without showing anything when the activity is null or finishing; otherwise
     * returns the Unit from show().
     */
    fun show(
            activity: Activity?,
            text: SpannableString?,
            upperButton: ButtonParameters? = null,
            positiveButtonParameters: ButtonParameters,
            title: String?
    ): Unit? =
        activity?.takeUnless { it.isFinishing }
                ?.let { TextDisplayDialog(it, SpannedString(text ?: ""), upperButton, positiveButtonParameters, titleText = title) }
                ?.show()


    /**
     * The support code is reported for any non-null activity, even a finishing one, because also
     * runs before takeUnless.
     */
    fun showSupport(activity: Activity?, body : String , category: String = "", upperButton : ButtonParameters? = null
, positiveButtonParameters: ButtonParameters, supportCode: String = "1000"): Unit? =
            activity?.also { eventProcessor.dialogShown(supportCode) }
                    ?.takeUnless { it.isFinishing }
                    ?.let {
                        // The category becomes the title, and the code is formatted through the
                        // support_code string resource before TextDisplayDialog receives it.
                        TextDisplayDialog(activity = it,bodyText = SpannedString(body), negativeButtonParameters = upperButton,
                                positiveButtonParameters = positiveButtonParameters,  supportCode = it.getString(R.string.support_code, supportCode), titleText = category)
                    }
                    ?.show()
}
