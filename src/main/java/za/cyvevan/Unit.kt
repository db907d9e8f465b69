/*
 * Unit holds a unit record read from JSON by Gson field names, with nested product, variant,
 * keycode, reservation and stock data under "_embedded". Derived properties read through Embedded
 * to expose identifiers, metering, keycode-protocol membership, the newest manual keycode and
 * offline support. Unit and Embedded both implement Parcelable by hand. Each writeToParcel writes
 * fields in a fixed order, putting a 0/1 presence flag before every nullable non-string value.
 * Each CREATOR reads them back in exactly that order, so the writer and reader must always be
 * changed together. The methods that take a Context return localized fallback names when data is
 * missing.
 */
package za.cyvevan

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.privorix.agent.R
import com.google.gson.annotations.SerializedName
import za.cyvevan.activation.Keycode
import za.cyvevan.activation.KeycodeReservation
import kotlinx.parcelize.parcelableCreator

/**
 * Every constructor field is nullable and defaults to null, so callers must handle absent values;
 * the parcel write and read order below follows this constructor order.
 */
data class Unit(
        @SerializedName("condition_display_name")
        val conditionDisplayName: String? = null,

        @SerializedName("condition_option_qid")
        val conditionOptionQid: String? = null,

        @SerializedName("condition_value")
        val conditionValue: String? = null,

        @SerializedName("default_account_number")
        val defaultAccountNumber: String? = null,

        @SerializedName("disable_when")
        val disableWhen: Iso8601Value? = null,

        @SerializedName("_embedded")
        val embedded: Embedded? = null,

        @SerializedName("is_unlocked")
        val isUnlocked: Boolean? = null,

        @SerializedName("last_message_id")
        val lastMessageId: Int? = null,

        @SerializedName("max_message_id")
        val maxMessageId: Int? = null,

        @SerializedName("protocol")
        val protocol: String? = null,

        @SerializedName("qid")
        val qid: String? = null,

        @SerializedName("secret_key")
        val secretKey: String? = null,

        @SerializedName("serial_number")
        val serialNumber: String? = null,

        @SerializedName("signature")
        val signature: String? = null
) : Parcelable {

    /**
     * Null when embedded or productVariant is missing, which is why the checks below compare
     * contains(...) with true instead of using it directly.
     */
    val activationSyncProtocols: List<SyncProtocol>?
        get() = embedded?.productVariant?.syncProtocolList

    val imageUrl: String?
        get() = embedded?.product?.imageUrl

    val productQid: String?
        get() = embedded?.product?.qid

    val productVariantQid: String?
        get() = embedded?.productVariant?.qid

    /**
     * Treated as metered unless the variant explicitly says non-metered, so a missing embedded or
     * variant yields true.
     */
    val isMetered: Boolean
        get() = !(embedded?.productVariant?.isNonMetered ?: false)

    /**
     * Every protocol here is also in isRennezoKeycodeProtocol, so offline support implies an Rennezo
     * keycode protocol.
     */
    private val isKeycodeProtocolSupportedOffline: Boolean
        get() = (protocol == "SMALLPADV0" ||
                protocol == "SMALLPADV1" ||
                protocol == "LARGEPADV0" ||
                protocol == "LARGEPADV1")

    /**
     * Exact, case-sensitive match against a fixed set of names; a null protocol gives false.
     */
    val isRennezoKeycodeProtocol: Boolean
        get() = (protocol == "AMPED" ||
                protocol == "BIOLITE" ||
                protocol == "DLIGHT" ||
                protocol == "LARGEPADV0" ||
                protocol == "LARGEPADV1" ||
                protocol == "OVSOLAR" ||
                protocol == "SMALLPADV0" ||
                protocol == "SMALLPADV1")

    /**
     * Null unless the unit syncs by KEYCODE and has a non-empty newest keycode.
     */
    val latestManualKeycode: String?
        get() {
            var latestKeycode: String? = null
            // contains on a null list yields a nullable Boolean, so "== true" treats an absent
            // list as false.
            if (activationSyncProtocols?.contains(SyncProtocol.KEYCODE) == true) {
                // The keycode with the latest effective time wins; on ties the first one is kept
                latestKeycode = embedded?.keycodeList?.maxByOrNull { it.effectiveMillis }?.keycode
            }
            // An empty keycode becomes null. For example, with keycodes (effective 100, "A") and
            // (effective 200, ""), the newest is "", so the result is null even though "A" exists.
            return if (latestKeycode.isNullOrEmpty()) null else latestKeycode
        }

    /**
     * True only when KEYCODE is a sync protocol and either the protocol is one of the four pad
     * protocols or the variant is non-metered.
     */
    val isOfflineSupported: Boolean
        get() {
            var supported = false

            if (activationSyncProtocols?.contains(SyncProtocol.KEYCODE) == true) {
                // when(true) runs the first branch whose condition is true, and the comma makes
                // the two conditions an OR. For example, "AMPED" with isNonMetered true is
                // supported, while "AMPED" that is metered is not.
                when (true) {
                    isKeycodeProtocolSupportedOffline,
                    embedded?.productVariant?.isNonMetered ?: false -> supported = true
                    else -> {}
                }
            }

            return supported
        }


    /**
     * Holds the related resources from the "_embedded" object, keyed by their "za:"-prefixed
     * names.
     */
    data class Embedded(
            @SerializedName("za:latest_keycodes")
            val keycodeList: List<Keycode>? = null,

            @SerializedName("za:product")
            val product: Product? = null,

            @SerializedName("za:product_variant")
            val productVariant: ProductVariant? = null,

            @SerializedName("za:available_keycode_reservations")
            val keycodeReservationList: BasePage<KeycodeReservation>? = null,

            @SerializedName("za:stock_unit_status")
            val stockUnitStatus: StockUnitStatus? = null
    ) : Parcelable {

        override fun describeContents() = 0

        /**
         * Writes keycodes, product, variant, reservations and stock status in that order;
         * createFromParcel below must read them in the same sequence.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            val keycodeList = keycodeList
            if (keycodeList == null) {
                parcel.writeInt(0)
            } else {
                // After the presence flag come the count and then each keycode written inline,
                // with no per-item class information.
                parcel.writeInt(1)
                val size = keycodeList.size
                parcel.writeInt(size)
                for (keycode in keycodeList) {
                    keycode.writeToParcel(parcel, flags)
                }
            }
            val product = product
            if (product == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                product.writeToParcel(parcel, flags)
            }
            val productVariant = productVariant
            if (productVariant == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                productVariant.writeToParcel(parcel, flags)
            }
            // writeParcelable records the class name and encodes null itself, so no presence flag
            // is written here; the reader must use readParcelable.
            parcel.writeParcelable(keycodeReservationList, flags)
            val stockUnitStatus = stockUnitStatus
            if (stockUnitStatus == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                stockUnitStatus.writeToParcel(parcel, flags)
            }
        }

        companion object {
            /**
             * Each argument consumes its flag and payload in write order, so reading out of order
             * would misalign every later field.
             */
            @JvmField val CREATOR: Parcelable.Creator<Embedded> = object : Parcelable.Creator<Embedded> {
                override fun createFromParcel(parcel: Parcel): Embedded {
                    return Embedded(
                            (if (parcel.readInt() == 0) null else parcel.readInt().let { size -> ArrayList<Keycode>(size).apply{for (i in 0 until size) add(Keycode.CREATOR.createFromParcel(parcel))} }),
                            (if (parcel.readInt() == 0) null else Product.CREATOR.createFromParcel(parcel)),
                            (if (parcel.readInt() == 0) null else ProductVariant.CREATOR.createFromParcel(parcel)),
                            parcel.readParcelable<BasePage<KeycodeReservation>>(Embedded::class.java.classLoader),
                            (if (parcel.readInt() == 0) null else StockUnitStatus.CREATOR.createFromParcel(parcel))
                    )
                }

                override fun newArray(size: Int) = arrayOfNulls<Embedded>(size)
            }
        }
    }

    override fun describeContents() = 0

    /**
     * writeString accepts null directly, so only the non-string values need a presence flag.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(conditionDisplayName)
        parcel.writeString(conditionOptionQid)
        parcel.writeString(conditionValue)
        parcel.writeString(defaultAccountNumber)
        val disableWhen = disableWhen
        if (disableWhen == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            disableWhen.writeToParcel(parcel, flags)
        }
        val embedded = embedded
        if (embedded == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            embedded.writeToParcel(parcel, flags)
        }
        val isUnlocked = isUnlocked
        if (isUnlocked == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // With the flag, null, false and true encode as [0], [1, 0] and [1, 1].
            parcel.writeInt(if (isUnlocked) 1 else 0)
        }
        val lastMessageId = lastMessageId
        if (lastMessageId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // Nullable Ints use the same pattern: flag 0 alone for null, or flag 1 followed by the
            // value.
            parcel.writeInt(lastMessageId)
        }
        val maxMessageId = maxMessageId
        if (maxMessageId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(maxMessageId)
        }
        parcel.writeString(protocol)
        parcel.writeString(qid)
        parcel.writeString(secretKey)
        parcel.writeString(serialNumber)
        parcel.writeString(signature)
    }

    /**
     * Falls back to a localized placeholder when the product or its name is missing.
     */
    fun getProductName(context: Context): String {
        return embedded?.product?.name ?: context.getString(R.string.unknown_product_type)
    }

    fun getProductVariantName(context: Context): String {
        return embedded?.productVariant?.name ?: context.getString(R.string.unknown_product_variant)
    }

    /**
     * Builds a bracketed, comma-separated summary of three fields, where null values print as
     * "null", e.g. "[disable_when:null, is_unlocked:true, last_message_id:5]".
     */
    fun fieldsToString(): String {
        val fields = ArrayList<String>()
        fields.add("disable_when:" + disableWhen?.value?.toString())
        fields.add("is_unlocked:" + isUnlocked?.toString())
        fields.add("last_message_id:" + lastMessageId?.toString())
        return fields.toString()
    }

    /**
     * Passes both the raw condition value and the server-supplied display name, and returns
     * UnitConditionOption's result unchanged.
     */
    fun getConditionDisplayName(context: Context): String {
        return UnitConditionOption.getDisplayNameFromValue(context, conditionValue, conditionDisplayName)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<Unit> = object : Parcelable.Creator<Unit> {
            // Mirrors writeToParcel: four strings, five flagged values, then five strings, each
            // read in constructor order.
            override fun createFromParcel(parcel: Parcel): Unit {
                return Unit(
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        (if (parcel.readInt() == 0) null else parcelableCreator<Iso8601Value>().createFromParcel(parcel)),
                        (if (parcel.readInt() == 0) null else Embedded.CREATOR.createFromParcel(parcel)),
                        (if (parcel.readInt() == 0) null else parcel.readInt() != 0),
                        (if (parcel.readInt() == 0) null else parcel.readInt()),
                        (if (parcel.readInt() == 0) null else parcel.readInt()),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString()
                )
            }

            override fun newArray(size: Int) = arrayOfNulls<Unit>(size)
        }
    }
}
