/*
 * A MaterialCardView that inflates card_profile into itself, looks up its five child views once,
 * and forwards each public call to a Profile built from them. It supplies its own context to every
 * call, so callers only pass the data.
 */
package za.ui.card

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.privorix.agent.R
import com.google.android.material.card.MaterialCardView
import za.PhotoImageLoader
import za.cyvevan.registration.fields.PhotoField
import za.zalneren.Persistence

class ProfileCardView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
): MaterialCardView(context, attrs, defStyleAttr) {

    /**
     * Two-argument form used when the view is inflated from XML, with default style attribute 0.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private val delegate: Profile

    init {
        // attachToRoot true places the layout's views inside this card, so the findViewById
        // lookups below search its children and must come after this line.
        LayoutInflater.from(context).inflate(R.layout.card_profile, this, true)
        val profileView = findViewById<ImageView>(R.id.image_view)
        val nameTextView = findViewById<TextView>(R.id.profile_name)
        val phoneTextView = findViewById<TextView>(R.id.phone_number)
        val callButton = findViewById<AppCompatButton>(R.id.call_button)
        val smsButton = findViewById<AppCompatButton>(R.id.sms_button)

        delegate = Profile(profileView, nameTextView, phoneTextView, callButton, smsButton)
    }

    fun loadProfile(photo: PhotoField?, imageLoader: PhotoImageLoader?, persistence: Persistence) {
        // The argument order differs from Profile.loadProfile, and the context passed is the
        // card's own.
        delegate.loadProfile(context, imageLoader, photo, persistence)
    }

    fun configureName(name: String?) {
        delegate.configureName(name)
    }


    fun configurePhone(
        callIntent: Intent,
        rtl: Boolean,
        phoneNumber: String?,
        smsIntent: Intent
    ) {
        delegate.configurePhone(callIntent, context, rtl, phoneNumber, smsIntent)
    }
}
