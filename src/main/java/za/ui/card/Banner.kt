/*
 * Wraps a banner's container, icon and text views with helpers that restyle them and show a sync
 * prompt dialog built from the text view's context.
 */
package za.ui.card

import android.app.Activity
import android.graphics.PorterDuff
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.privorix.agent.R
import za.ui.FragmentMaker
import za.ui.Navigator
import za.ui.dialog.ButtonParameters
import za.ui.dialog.DialogBuilder

class Banner(
    val container: RelativeLayout,
    private val getColor: (Int) -> Int,
    private val imageView: ImageView,
    private val textView: TextView
) {

    /**
     * color is an already resolved colour value applied with SRC_IN, which tints the drawable's
     * visible pixels; size is written to both width and height, making the icon square.
     */
    fun setIcon(icon: Int, color: Int, size: Int) {
        imageView.setImageResource(icon)
        imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        imageView.layoutParams.height = size
        imageView.layoutParams.width = size
    }

    fun setText(stringRes: Int, vararg formatArgs: Any) {
        textView.text = textView.context.getString(stringRes, *formatArgs)
    }

    fun setText(text: String?) {
        textView.text = text
    }

    /**
     * Unlike setIcon, color here is a colour resource id, which is resolved against the text
     * view's context.
     */
    fun setTextColor(color: Int) {

        textView.setTextColor(ContextCompat.getColor(textView.context, color))
    }

    /**
     * The Not now button runs an empty action; OK opens the session info screen only when a
     * navigator is given. The result is whatever dialogBuilder.show returns.
     */
    fun showSyncDialog(activity: Activity?, navigator: Navigator?, dialogBuilder: DialogBuilder) = dialogBuilder.show(
        activity,
        textView.context.getString(R.string.refresh_user_data_and_settings_to_sync_all_of_your_data_with_the_hub),
        ButtonParameters(R.id.connect_to_network_not_now_button, textView.context.getString(R.string.not_now)) { },
        ButtonParameters(R.id.connect_to_network_ok_button, textView.context.getString(R.string.button_ok)) {
            navigator?.showScreen(FragmentMaker().sessionInfo())
        },
        textView.context.getString(R.string.connect_to_network)
    )
}
