/*
 * Holds the mobile app settings read from JSON, with each Gson field key given by its
 * SerializedName, and carries them between Android components as a Parcel. Nearly every value is a
 * nullable Boolean, so null stays distinct from false. writeToParcel and the private Parcel
 * constructor form a matched pair: they must write and read the same fields in the same order.
 * Most nullable fields go in as a presence int (0 for null, 1 for present) followed by the value.
 * Adding, removing or reordering a field means changing both methods together.
 */
package za.cyvevan

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import za.Currency

/**
 * Every parameter defaults to null, so an instance built with no arguments has every setting
 * unset. isGpsRequired and isOrderFulfillAllowed are private, so callers outside the class cannot
 * read them, but they are still written to and read from the Parcel like the rest.
 */
class MobileSettings(
        @SerializedName("default_currency") val currency: Currency? = null,
        @SerializedName("interface_locale") val interfaceLocale: InterfaceLocale? = null,
        @SerializedName("client_can_edit") val isClientEditAllowed: Boolean? = null,
        @SerializedName("has_debug_access") val isDebug: Boolean? = null,
        @SerializedName("require_gps") private val isGpsRequired: Boolean? = null,
        @SerializedName("remeter_keycode_can_create") val isKeycodeRemeterAllowed: Boolean? = null,
        @SerializedName("payment_category_can_choose") val isPaymentCategoryUsed: Boolean? = null,
        @SerializedName("note_can_create") val isNoteCreateAllowed: Boolean? = null,
        @SerializedName("offline_action_can_create") val isOfflineAllowed: Boolean? = null,
        @SerializedName("order_fulfill") private val isOrderFulfillAllowed: Boolean? = null,
        @SerializedName("payment_can_create") val isPaymentAllowed: Boolean? = null,
        @SerializedName("prospect_can_create") val isProspectCreateAllowed: Boolean? = null,
        @SerializedName("prospect_can_edit") val isProspectEditAllowed: Boolean? = null,
        @SerializedName("prospect_can_read") val isProspectReadAllowed: Boolean? = null,
        @SerializedName("registration_can_create") val isRegistrationAllowed: Boolean? = null,
        @SerializedName("replacement_can_create") val isReplacementAllowed: Boolean? = null,
        @SerializedName("stock_transfer_accept_can_create") val isStockAcceptAllowed: Boolean? = null,
        @SerializedName("stock_transfer_add_can_create") val isStockAddAllowed: Boolean? = null,
        @SerializedName("stock_transfer_send_can_create") val isStockSendAllowed: Boolean? = null,
        @SerializedName("task_can_close") val isTaskCloseAllowed: Boolean? = null,
        @SerializedName("task_can_create") val isTaskCreateAllowed: Boolean? = null,
        @SerializedName("task_can_edit") val isTaskEditAllowed: Boolean? = null,
        @SerializedName("tasks_can_view") val isTaskViewAllowed: Boolean? = null,
        @SerializedName("unit_condition_can_edit") val isUnitConditionEditAllowed: Boolean? = null,
        @SerializedName("default_phone_region") val phoneRegion: String? = null,
        @SerializedName("activation_sync_options") val syncProtocolList: List<SyncProtocol>? = null,
        @SerializedName("users_can_edit") val userCanEdit: Boolean? = null
) : Parcelable {
    // Reads each argument in the exact order writeToParcel wrote it, and the argument positions
    // match the primary constructor's parameters. For example, isDebug = true was written as 1
    // then 1, so the flag read is 1 and the next int gives 1 != 0, which is true. A null field was
    // written as a single 0, so only one int is read for it. Enum values are rebuilt from their
    // names with valueOf, which throws IllegalArgumentException if the name matches no constant.
    // phoneRegion has no flag because readString can itself return null.
    private constructor(parcel: Parcel) : this(
            if (parcel.readInt() == 0) null else Currency.valueOf(parcel.readString()!!),
            if (parcel.readInt() == 0) null else InterfaceLocale.valueOf(parcel.readString()!!),
            if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readInt().let {
                // The capacity is the element count written before the names, so a count of 3
                // reads exactly three strings next.
                val syncProtocolList = ArrayList<SyncProtocol>(it)
                for (i in 0 until it) {
                    // The !! throws if the stored name is null, and valueOf throws if the name
                    // matches no SyncProtocol constant.
                    syncProtocolList.add(SyncProtocol.valueOf(parcel.readString()!!))
                }
                syncProtocolList
            },
            if (parcel.readInt() == 0) null else parcel.readInt() != 0
    )


    // Writes fields in the order the private constructor reads them. A mismatch would not fail
    // here but would shift every later read, so later values would be misread or valueOf would
    // throw. The flags argument is not used.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (currency == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The constant's name is written, not its ordinal, so reading depends on names.
            // Renaming a Currency constant breaks parcels written before the rename.
            parcel.writeString(currency.name)
        }
        if (interfaceLocale == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeString(interfaceLocale.name)
        }
        if (isClientEditAllowed == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // A present Boolean takes two ints, the flag 1 and then 1 or 0, so false is written as
            // 1,0 and null as a single 0.
            parcel.writeInt(if (isClientEditAllowed) 1 else 0)
        }
        if (isDebug == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isDebug) 1 else 0)
        }
        // This private field is still written here so that the positions of the fields after it
        // stay aligned with the reading constructor.
        if (isGpsRequired == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isGpsRequired) 1 else 0)
        }
        if (isKeycodeRemeterAllowed == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isKeycodeRemeterAllowed) 1 else 0)
        }
        if (isPaymentCategoryUsed == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isPaymentCategoryUsed) 1 else 0)
        }
        if (isNoteCreateAllowed == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isNoteCreateAllowed) 1 else 0)
        }
        if (isOfflineAllowed == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isOfflineAllowed) 1 else 0)
        }
        if (isOrderFulfillAllowed == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isOrderFulfillAllowed) 1 else 0)
        }
        if (isPaymentAllowed == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isPaymentAllowed) 1 else 0)
        }
        if (isProspectCreateAllowed == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isProspectCreateAllowed) 1 else 0)
        }
        if (isProspectEditAllowed == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isProspectEditAllowed) 1 else 0)
        }
        if (isProspectReadAllowed == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isProspectReadAllowed) 1 else 0)
        }
        if (isRegistrationAllowed == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isRegistrationAllowed) 1 else 0)
        }
        if (isReplacementAllowed == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isReplacementAllowed) 1 else 0)
        }
        if (isStockAcceptAllowed == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isStockAcceptAllowed) 1 else 0)
        }
        if (isStockAddAllowed == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isStockAddAllowed) 1 else 0)
        }
        if (isStockSendAllowed == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isStockSendAllowed) 1 else 0)
        }
        if (isTaskCloseAllowed == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isTaskCloseAllowed) 1 else 0)
        }
        if (isTaskCreateAllowed == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isTaskCreateAllowed) 1 else 0)
        }
        if (isTaskEditAllowed == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isTaskEditAllowed) 1 else 0)
        }
        if (isTaskViewAllowed == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isTaskViewAllowed) 1 else 0)
        }
        if (isUnitConditionEditAllowed == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isUnitConditionEditAllowed) 1 else 0)
        }
        // No presence flag is written here; writeString stores null itself, and the constructor
        // reads it back with a plain readString.
        parcel.writeString(phoneRegion)
        if (syncProtocolList == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The size goes before the names so the reader knows how many strings to read. An
            // empty list is written as 1,0 and comes back as an empty list, not null.
            parcel.writeInt(syncProtocolList.size)
            syncProtocolList.forEach { parcel.writeString(it.name) }
        }
        // This is the last field written, matching the constructor's final argument.
        if (userCanEdit == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (userCanEdit) 1 else 0)
        }
    }

    // Returns 0 because no file descriptors are written into the Parcel.
    override fun describeContents(): Int {
        return 0
    }

    // Android looks up a static field named CREATOR to rebuild Parcelable objects, and naming the
    // companion object CREATOR supplies that field.
    companion object CREATOR : Parcelable.Creator<MobileSettings> {
        /**
         * Delegates to the private constructor, which reads the fields in writeToParcel order.
         */
        override fun createFromParcel(parcel: Parcel): MobileSettings {
            return MobileSettings(parcel)
        }

        /**
         * Gives an array of the requested size with every slot null, for callers that unparcel
         * arrays of settings.
         */
        override fun newArray(size: Int): Array<MobileSettings?> {
            return arrayOfNulls(size)
        }
    }
}
