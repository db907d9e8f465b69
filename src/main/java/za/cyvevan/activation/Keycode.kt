/*
 * Turns keycode data read from JSON into short on-screen text, and passes it between Android
 * components as a Parcel. The three display methods turn the amount into day and hour counts and
 * pick a message by type. getDisplayKey gives the label, getDisplayValue the full sentence and
 * getShortDisplayValue a brief word. writeToParcel and the nested Creator must write and read the
 * fields in the same order. Each nullable object field goes behind an int flag so that null
 * survives the round trip.
 */
package za.cyvevan.activation

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.privorix.agent.R
import com.google.gson.annotations.SerializedName
import java.util.concurrent.TimeUnit
import za.miratra.orZero
import za.cyvevan.Iso8601Value
import za.cyvevan.KeycodeBase
import za.cyvevan.TimeDeltaValue
import kotlinx.parcelize.parcelableCreator

data class Keycode(
    @SerializedName("amount")
    private val amount: TimeDeltaValue? = null,
    @SerializedName("business_source")
    override val businessSource: String? = null,
    @SerializedName("disable_when")
    private val disableWhen: Iso8601Value? = null,
    @SerializedName("keycode_expires_at")
    val keycodeExpiresAt: Iso8601Value? = null,
    @SerializedName("effective_when")
    override val effectiveWhen: Iso8601Value? = null,
    @SerializedName("keycode")
    val keycode: String? = null,
    @SerializedName("type")
    val type: KeycodeBase.Type? = null
) : KeycodeBase, Parcelable  {
    /**
     * Gives the label shown next to the value, or an empty string for types that have no label.
     * For set or update types whose hours are 0 or 99999, getDisplayValue already says what
     * happened, so no label is given.
     */
    fun getDisplayKey(context: Context): String {
        val hours = (amount?.toUnit(TimeUnit.HOURS)?.toInt()).orZero()

        return when (type) {
            KeycodeBase.Type.ADD_CREDIT,
            KeycodeBase.Type.OV_ADD_CREDIT -> context.getString(R.string.credit_added)
            // 0 hours resets the credit and 99999 hours unlocks the product
            KeycodeBase.Type.SET_CREDIT,
            KeycodeBase.Type.UPDATE_CREDIT -> if (hours != 0 && hours != 99999) context.getString(R.string.credit_set) else ""
            KeycodeBase.Type.METERED_MOBILE_SET_CREDIT_UNTIL -> context.getString(R.string.credit)
            else -> ""
        }
    }

    /**
     * The left flag only picks wording for the unlock cases: true gives the unlocked_the_product
     * string and false gives unlocks_the_product. Any type not listed gives an empty string.
     */
    fun getDisplayValue(context: Context, left: Boolean = true): String {
        val hours = (amount?.toUnit(TimeUnit.HOURS)?.toInt()).orZero()
        val days = (amount?.toUnit(TimeUnit.DAYS)?.toInt()).orZero()
        // Hours past the last whole day. For 50 hours this is 50 % 24 = 2, so with days equal to 2
        // the text joins "2 days" and "2 hours".
        val hoursLeft = hours % 24
        val duration = when {
            // This case is tested before days == 0, so an amount of 0 or 48 hours gives the days
            // plural alone, for example "2 days", and never an hours text.
            hoursLeft == 0 -> {
                context.resources.getQuantityString(R.plurals.days, days, days)
            }
            days == 0 -> {
                context.resources.getQuantityString(R.plurals.hours, hoursLeft, hoursLeft)
            }
            else -> {
                context.getString(
                    R.string.days_and_hours,
                    context.resources.getQuantityString(R.plurals.days, days, days),
                    context.resources.getQuantityString(R.plurals.hours, hoursLeft, hoursLeft)
                )
            }
        }

        return when (type) {
            KeycodeBase.Type.ADD_CREDIT,
            KeycodeBase.Type.OV_ADD_CREDIT -> duration
            KeycodeBase.Type.SET_CREDIT,
            KeycodeBase.Type.UPDATE_CREDIT -> {
                // The 0 and 99999 checks use the total hours, not hoursLeft, so 24 hours
                // (hoursLeft 0) still shows as a duration.
                if (hours == 0)
                    context.getString(R.string.reset_the_credit)
                else if (hours == 99999)
                    if (left) context.getString(R.string.unlocked_the_product) else context.getString(R.string.unlocks_the_product)
                else duration
            }
            // Both types show the disableWhen date, formatted with the "yyyy-MM-dd HH:mm" pattern.
            // If disableWhen is null, null is passed as the format argument.
            KeycodeBase.Type.OV_SET_DISABLE_WHEN,
            KeycodeBase.Type.METERED_MOBILE_SET_CREDIT_UNTIL -> context.getString(
                R.string.enabled_product_until, disableWhen?.getLocalizedDateTime("yyyy-MM-dd HH:mm")
            )
            KeycodeBase.Type.OV_UNLOCK,
            KeycodeBase.Type.UNLOCK -> if (left) context.getString(R.string.unlocked_the_product) else context.getString(R.string.unlocks_the_product)
            KeycodeBase.Type.DLIGHT_REKEY,
            KeycodeBase.Type.RESET_CREDIT,
            KeycodeBase.Type.AMPED_RELOCK -> context.getString(R.string.reset_the_credit)
            else -> ""
        }
    }

    /**
     * Follows the same case logic as getDisplayValue but returns single words such as reset,
     * unlocked or enabled. A credit-adding type still returns the full day and hour duration.
     */
    fun getShortDisplayValue(context: Context): String {
        val hours = (amount?.toUnit(TimeUnit.HOURS)?.toInt()).orZero()
        val days = (amount?.toUnit(TimeUnit.DAYS)?.toInt()).orZero()
        val hoursLeft = hours % 24
        val duration = when {
            hoursLeft == 0 -> {
                context.resources.getQuantityString(R.plurals.days, days, days)
            }
            days == 0 -> {
                context.resources.getQuantityString(R.plurals.hours, hoursLeft, hoursLeft)
            }
            else -> {
                context.getString(
                    R.string.days_and_hours,
                    context.resources.getQuantityString(R.plurals.days, days, days),
                    context.resources.getQuantityString(R.plurals.hours, hoursLeft, hoursLeft)
                )
            }
        }

        return when (type) {
            KeycodeBase.Type.ADD_CREDIT,
            KeycodeBase.Type.OV_ADD_CREDIT -> duration
            KeycodeBase.Type.SET_CREDIT,
            KeycodeBase.Type.UPDATE_CREDIT -> {
                if (hours == 0)
                    context.getString(R.string.reset)
                else if (hours == 99999)
                    context.getString(R.string.unlocked)
                else duration
            }
            KeycodeBase.Type.OV_SET_DISABLE_WHEN,
            KeycodeBase.Type.METERED_MOBILE_SET_CREDIT_UNTIL -> context.getString(R.string.enabled)
            KeycodeBase.Type.OV_UNLOCK,
            KeycodeBase.Type.UNLOCK -> context.getString(R.string.unlocked)
            KeycodeBase.Type.DLIGHT_REKEY,
            KeycodeBase.Type.RESET_CREDIT,
            KeycodeBase.Type.AMPED_RELOCK -> context.getString(R.string.reset)
            else -> ""
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Compares the same seven properties that hashCode combines, so keycodes that are equal always
     * have equal hashes. The javaClass check makes an instance of another class unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (javaClass != other?.javaClass) return false

        other as Keycode

        if (amount != other.amount) return false
        if (businessSource != other.businessSource) return false
        if (disableWhen != other.disableWhen) return false
        if (keycodeExpiresAt != other.keycodeExpiresAt) return false
        if (effectiveWhen != other.effectiveWhen) return false
        if (keycode != other.keycode) return false
        if (type != other.type) return false

        return true
    }

    override fun hashCode(): Int {
        // Each step multiplies by 31 and adds the next field's hash, with 0 used for a null field.
        // The fields are taken in constructor order.
        var result = amount?.hashCode() ?: 0
        result = 31 * result + (businessSource?.hashCode() ?: 0)
        result = 31 * result + (disableWhen?.hashCode() ?: 0)
        result = 31 * result + (keycodeExpiresAt?.hashCode() ?: 0)
        result = 31 * result + (effectiveWhen?.hashCode() ?: 0)
        result = 31 * result + (keycode?.hashCode() ?: 0)
        result = 31 * result + (type?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Keycode(amount=$amount, businessSource=$businessSource, disableWhen=$disableWhen, keycodeExpiresAt=$keycodeExpiresAt, effectiveWhen=$effectiveWhen, keycode=$keycode, type=$type)"
    }

    /**
     * Each nullable object field is preceded by 1 when present and 0 when null. Strings are
     * written directly because Parcel.writeString accepts null. The type is stored by its enum
     * name.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        amount?.let {
            dest.writeInt(1)
            it.writeToParcel(dest, flags)
        } ?: dest.writeInt(0)
        dest.writeString(businessSource)
        disableWhen?.let {
            dest.writeInt(1)
            it.writeToParcel(dest, flags)
        } ?: dest.writeInt(0)
        keycodeExpiresAt?.let {
            dest.writeInt(1)
            it.writeToParcel(dest, flags)
        } ?: dest.writeInt(0)
        effectiveWhen?.let {
            dest.writeInt(1)
            it.writeToParcel(dest, flags)
        } ?: dest.writeInt(0)
        dest.writeString(keycode)
        type?.let {
            dest.writeInt(1)
            dest.writeString(it.name)
        } ?: dest.writeInt(0)
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them. Changing the order on
     * one side only would shift every later read.
     */
    class Creator : Parcelable.Creator<Keycode> {
        override fun createFromParcel(parcel: Parcel): Keycode {
            val amount = if (parcel.readInt() != 0) TimeDeltaValue.CREATOR.createFromParcel(parcel) else null
            val businessSource = parcel.readString()
            val disableWhen = if (parcel.readInt() != 0) parcelableCreator<Iso8601Value>().createFromParcel(parcel) else null
            val keycodeExpiresAt = if (parcel.readInt() != 0) parcelableCreator<Iso8601Value>().createFromParcel(parcel) else null
            val effectiveWhen = if (parcel.readInt() != 0) parcelableCreator<Iso8601Value>().createFromParcel(parcel) else null
            val keycode = parcel.readString()
            // The name is non-null whenever the flag is 1. valueOf throws IllegalArgumentException
            // if the name no longer matches any constant.
            val type = if (parcel.readInt() != 0) KeycodeBase.Type.valueOf(parcel.readString()!!) else null

            return Keycode(
                amount,
                businessSource,
                disableWhen,
                keycodeExpiresAt,
                effectiveWhen,
                keycode,
                type
            )
        }

        override fun newArray(size: Int): Array<Keycode?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where Android's Parcelable lookup
         * finds it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Keycode> =
            Creator()
    }
}
