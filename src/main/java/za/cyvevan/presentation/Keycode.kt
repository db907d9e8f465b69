/*
 * Turns the keycodes inside units into one flat, newest-first list of display records, then
 * renders a record as a card of key/value rows or wires a button that resends it by SMS.
 * fromUnitList resolves the credit strings with a Context when it builds each record, so the card
 * shows stored text. The card and the message share dateText, and only the set-credit-until type
 * adds an expiration row.
 */
package za.cyvevan.presentation

import android.content.Context
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.privorix.agent.R
import za.miratra.reverseForRightToLeft
import za.cyvevan.Iso8601Value
import za.cyvevan.KeycodeBase
import za.cyvevan.Unit

/**
 * The parcelize plugin generates the Parcelable code from the constructor properties, so any new
 * constructor parameter must itself be parcelable.
 */
@kotlinx.parcelize.Parcelize
data class Keycode(
    override val effectiveWhen: Iso8601Value?,
    val unitNumber: String?,
    val keycode: String?,
    private val creditHeader: String?,
    private val creditValue: String?,
    val creditShortValue: String?,
    val keycodeExpiresAt: Iso8601Value?,
    val type: KeycodeBase.Type?,
    override val businessSource: String?
) : KeycodeBase, Parcelable {

    val dateText: String?
        get() {
            // Null when effectiveWhen is null; the pattern has month, day and time but no year.
            return effectiveWhen?.getLocalizedDateTime("MM-dd HH:mm:ss")
        }

    fun configureResend(button: Button?, intent: Intent?, isRightToLeft: Boolean) {
        // The intent is kept only if the button's package manager finds an activity for it; a null
        // button, context or intent leaves this null.
        val canBeginActivity =
            intent?.takeIf { button?.context?.packageManager?.let { intent.resolveActivity(it) } != null }
        // The button is hidden, with no listener, unless an activity can handle the intent and the
        // keycode is a payment or registration, bonus, replacement or billing-change code.
        if (canBeginActivity == null || !(isPaymentOrRegistration || isBonus || isReplacement || isBillingChange)) {
            button?.visibility = View.GONE
            return
        }
        button?.setOnClickListener {
            button.context?.let { context ->
                val template: Int? =
                    button.context?.let {

                        // Checks run in this order, so a keycode that is both bonus and
                        // replacement gets the bonus template; the payment template covers payment
                        // or registration codes.
                        if (isBonus) {
                            R.string.payment_bonus_template
                        } else if (isReplacement) {
                            R.string.replacement_keycode_template
                        } else if (isBillingChange) {
                            R.string.billing_change_keycode_template
                        } else {
                            R.string.payment_keycode_template
                        }
                    }

                var formatted: String = ""
                val dateText = dateText

                var keycodeReverse: String? = null

                // In right-to-left mode the keycode is reversed before it goes into the message,
                // unlike the card, which keeps the text and forces left-to-right direction; a null
                // keycode stays null.
                if (isRightToLeft)
                    keycode?.let {
                        keycodeReverse = it.reverseForRightToLeft()
                    }
                else
                    keycodeReverse = keycode
                button.context?.let {
                    formatted = it.getString(
                        template!!,
                        dateText,
                        keycodeReverse
                    )
                }
                formatted = String.format(formatted ?: "")
                // The message goes in the sms_body extra of the caller's own Intent, replacing any
                // value set by an earlier click.
                canBeginActivity.putExtra("sms_body", formatted)
                context.startActivity(canBeginActivity)
            }
        }

        button?.visibility = View.VISIBLE
    }

    /**
     * Inflates without attaching, so the caller must add the returned view to container. Rows go
     * in at indices 0 to 3 (date, unit, keycode, credit) and at 4 for expiry, ahead of any
     * children the layout already gives the details list.
     */
    fun makeKeycodeCard(inflater: LayoutInflater, container: ViewGroup, isRightToLeft: Boolean): View {
        val innerCard = inflater.inflate(R.layout.card_recent_keycode_inner, container, false)
        val detailsList = innerCard.findViewById<LinearLayout>(R.id.inner_information_card)
        val _date = inflater.inflate(R.layout.row_key_value, detailsList, false)

        _date.findViewById<TextView>(R.id.key_text_view)?.setText(R.string.date)

        _date.findViewById<TextView>(R.id.value_text_view)?.setText(dateText)

        detailsList.addView(_date, 0)

        val unit = inflater.inflate(R.layout.row_key_value, detailsList, false)

        unit.findViewById<TextView>(R.id.key_text_view)?.setText(R.string.unit_number)

        unit.findViewById<TextView>(R.id.value_text_view)?.setText(unitNumber)

        detailsList.addView(unit, 1)

        val keycodeView = inflater.inflate(R.layout.row_key_value, detailsList, false)

        keycodeView.findViewById<TextView>(R.id.key_text_view)?.setText(R.string.card_payment_keycode)

        val keycodeText: TextView? = keycodeView.findViewById(R.id.value_text_view)
        keycodeText?.setText(keycode)

        if (isRightToLeft) {
            keycodeText?.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
            keycodeText?.textDirection = View.TEXT_DIRECTION_LTR
        }

        detailsList.addView(keycodeView, 2)

        val creditView = inflater.inflate(R.layout.row_key_value, detailsList, false)
        // Unlike the other rows, these lookups have no null check, so the row layout must contain
        // both ids; the texts are the strings resolved in fromUnitList.
        creditView.findViewById<TextView>(R.id.key_text_view).setText(creditHeader)
        creditView.findViewById<TextView>(R.id.value_text_view).setText(creditValue)

        detailsList.addView(creditView, 3)

        if (type == KeycodeBase.Type.METERED_MOBILE_SET_CREDIT_UNTIL && keycodeExpiresAt != null) {
            val expirationText: String?= keycodeExpiresAt.getLocalizedDateTime("MM-dd HH:mm:ss")
            val expirationView = inflater.inflate(R.layout.row_key_value, detailsList, false)
            expirationView.findViewById<TextView>(R.id.key_text_view)?.setText(R.string.expiration_date)
            expirationView.findViewById<TextView>(R.id.value_text_view)?.setText(expirationText)

            detailsList.addView(expirationView, 4)
        }
        return innerCard
    }

    companion object {
        fun fromUnitList(context: Context, source: List<Unit>): List<Keycode> {

            // Units without embedded keycodes add nothing, and each keycode takes its unit's
            // defaultAccountNumber as unitNumber. The stable descending sort on effectiveMillis
            // mixes units: keycodes at 300 and 100 in one unit and 200 in another come out as 300,
            // 200, 100.
            return source
                .flatMap { s ->
                    return@flatMap s.embedded?.keycodeList?.map { keycode ->

                        return@map Keycode(
                            keycode.effectiveWhen,
                            s.defaultAccountNumber,
                            keycode.keycode,
                            keycode.getDisplayKey(context),
                            keycode.getDisplayValue(context),
                            keycode.getShortDisplayValue(context),
                            keycode.keycodeExpiresAt,
                            keycode.type,
                            keycode.businessSource
                        )
                    } ?: listOf()
                }
                .sortedByDescending { keycode -> keycode.effectiveMillis }
        }
    }
}
