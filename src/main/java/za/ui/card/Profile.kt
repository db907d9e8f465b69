/*
 * Binds a profile card's photo, name and phone row onto views handed in at construction. The photo
 * goes to an optional image loader, which receives both a local file derived from the photo field
 * and the field's delegated value as a server URL. The phone row shows the number and enables the
 * call and SMS buttons only when some installed activity can handle each intent. The class holds
 * only the view references, so each method acts on its own views.
 */
package za.ui.card

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import za.PhotoImageLoader
import za.miratra.configureText
import za.cyvevan.registration.fields.PhotoField
import za.zalneren.FileType
import za.zalneren.Persistence

class Profile(
    private val profileView: ImageView,
    private val nameTextView: TextView,
    private val phoneTextView: TextView,
    private val callButton: AppCompatButton,
    private val smsButton: AppCompatButton
) {

    fun loadProfile(context: Context, imageLoader: PhotoImageLoader?, photo: PhotoField?, persistence: Persistence) {
        // With a null loader nothing is requested and the image view keeps its current content; a
        // null photo passes null for both the file and the URL.
        imageLoader?.loadInto(
            fileType = FileType.CLIENT_PHOTO,
            imageView = profileView,
            photoFile = photo?.imageFile(context, persistence),
            serverUrl = photo?.delegatedValue
        )
    }

    fun configureName(name: String?) {
        nameTextView.configureText(name)
    }

    fun configurePhone(callIntent: Intent, context: Context, rtl: Boolean, phoneNumber: String?, smsIntent: Intent) {
        // Null and an empty string both take the false branch.
        when (!phoneNumber.isNullOrEmpty()) {
            true -> {
                phoneTextView.text = phoneNumber
                phoneTextView.isVisible = true
                // In right-to-left layouts, forcing LTR keeps bidi reordering from moving
                // characters such as a leading plus sign in the number.
                if (rtl) {
                    phoneTextView.textDirection = View.TEXT_DIRECTION_LTR
                }
                // resolveActivity returns null when nothing handles the intent, for example a
                // device with no dialer, so the button is disabled instead of letting
                // startActivity throw ActivityNotFoundException.
                when (callIntent.resolveActivity(context.packageManager) != null) {
                    true -> {
                        callButton.isEnabled = true
                        callButton.setOnClickListener { context.startActivity(callIntent) }
                    }
                    false -> {
                        callButton.isEnabled = false
                    }
                }
                when (smsIntent.resolveActivity(context.packageManager) != null) {
                    true -> {
                        smsButton.isEnabled = true
                        smsButton.setOnClickListener { context.startActivity(smsIntent) }
                    }
                    false -> {
                        smsButton.isEnabled = false
                    }
                }
            }
            false -> {
                // isInvisible keeps the text view's space in the layout, so the row does not
                // collapse the way it would with gone.
                phoneTextView.isInvisible = true
                callButton.isEnabled = false
                smsButton.isEnabled = false
            }
        }
    }
}
