/*
 * Holds a form answer whose delegatedValue is a JSON list of UnitSelection entries and edits the
 * account details of single entries in that list. Each edit parses the list with parseValue,
 * changes one entry and returns a copy whose transientValue holds the re-serialized list, so value
 * and the receiver stay unchanged. rebuild prepares the field for output by moving delegatedValue
 * into value and clearing display flags. Parceling writes and reads every property in one fixed
 * order that both sides must share.
 */
package za.cyvevan.registration.fields

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import za.cyvevan.registration.UnitSelection
import za.dalvetec.cable.UnitIdentificationResult

data class UnitNumbersField(
        @SerializedName("is_skipped")
        override val isSkipped: Boolean? = null,
        @SerializedName("is_optional")
        override val isOptional: Boolean? = null,
        @SerializedName("is_searchable")
        override val isSearchable: Boolean? = null,
        @SerializedName("attribute_qid")
        override val attributeQid: String? = null,
        @SerializedName("type")
        override val type: FormType? = null,
        @SerializedName("name")
        override val name: String? = null,
        @SerializedName("display_name")
        override val displayName: String? = null,
        @SerializedName("value")
        override val value: String? = null,
        @SerializedName("client_value")
        override val clientValue: String? = null,
        @Transient
        override val prospectValue: String? = null,
        @Transient
        override val transientValue: String? = null,
        @Transient
        override val valueId: Int? = null,
) : FormField, Parcelable {

    override fun shortTitle(context: Context?): String {
        return ""
    }

    /**
     * An absent or empty list makes all return true, so the field counts as fulfilled when no
     * units are listed.
     */
    override fun isFulfilled(gson: Gson): Boolean {
        return parseValue(gson).all {
            it.isAnswered
        }
    }

    override fun delegatedCopy(clientValue: String?, isSkipped: Boolean?, prospectValue: String?, transientValue: String?, value: String?): UnitNumbersField {
        return copy(
                clientValue = clientValue,
                isSkipped = isSkipped,
                prospectValue = prospectValue,
                transientValue = transientValue,
                value = value,
        )
    }

    /**
     * A false isSkipped becomes null, so only a true skip survives; optional, searchable,
     * displayName and clientValue are dropped.
     */
    override fun rebuild(gson: Gson): FormField {
        return copy(
                isSkipped = if (isSkipped == true) true else null,
                isOptional = null,
                isSearchable = null,
                displayName = null,
                value = this.delegatedValue,
                clientValue = null
                )
    }

    /**
     * A null delegatedValue or a JSON null gives a new empty list; the list is mutable so the
     * withUpdated methods can replace entries by index.
     */
    fun parseValue(gson: Gson): MutableList<UnitSelection> = this.delegatedValue
            ?.let{
                gson.fromJson<List<UnitSelection>>(
                        it, object : TypeToken<List<UnitSelection>?>() {}.type
                )?.toMutableList()
            }
            ?: mutableListOf()

    fun withUpdatedInfo(identificationResult: UnitIdentificationResult,
                        modifiedIndex: Int,
                        gson: Gson): UnitNumbersField {
        val unitSelections = this.parseValue(gson)

        // An index below zero or past the end returns this unchanged, with no copy.
        if (modifiedIndex >= 0 && modifiedIndex < unitSelections.size) {
            // Set the account details of the identified unit
            val unit = identificationResult.unit
            unitSelections[modifiedIndex] = unitSelections[modifiedIndex].copy(
                    accountNumber = unit.defaultAccountNumber,
                    unitQid = unit.qid,
                    syncProtocol = identificationResult.unitData.syncProtocol,
            )

            // Only transientValue receives the edited list.
            return copy(transientValue = gson.toJson(unitSelections))
        }

        return this
    }

    fun withUpdatedInfo(modifiedIndex: Int,
                        gson: Gson): UnitNumbersField {
        val unitSelections = this.parseValue(gson)
        // Pairs each entry with its index and keeps the first with an account number; for entries
        // [A no account, B account 7, C account 9] the target is (1, B).
        val target = unitSelections.mapIndexed { idx, unitSelection ->
            idx to unitSelection
        }.filter {
            // has an account number
            it.second.run { accountNumber != null }
        }.getOrNull(0)
        target?.let{ (targetIndex, targetSelection) ->
            val clearSocialAccountDetails = {
                targetSelection.copy(
                        accountNumber = null,
                        unitQid = null,
                        syncProtocol = null,
                )
            }

            // With -1 nothing moves, yet a copy with the re-serialized list is still returned. Any
            // other modifiedIndex is not range-checked and must be a valid index.
            if (modifiedIndex != -1) {
                // move the account details from the target index to the modified index
                unitSelections[targetIndex] = clearSocialAccountDetails()
                unitSelections[modifiedIndex] = unitSelections[modifiedIndex].copy(
                        accountNumber = targetSelection.accountNumber,
                        unitQid = targetSelection.unitQid,
                        syncProtocol = targetSelection.syncProtocol,
                )
            }

            return@withUpdatedInfo copy(transientValue = gson.toJson(unitSelections))
        }

        return this
    }

    fun withTargetUndone(modifiedIndex: Int,
                         gson: Gson): UnitNumbersField {
        val unitSelections = this.parseValue(gson)
        // Same bounds rule as the first withUpdatedInfo: an out-of-range index leaves the field as
        // it is.
        if (modifiedIndex >= 0 && modifiedIndex < unitSelections.size) {
            unitSelections[modifiedIndex] = unitSelections[modifiedIndex].copy(
                    accountNumber = null,
                    unitQid = null,
                    syncProtocol = null,
            )

            return copy(transientValue = gson.toJson(unitSelections))
        }

        return this
    }

    override fun describeContents(): Int  = 0

    /**
     * Each nullable Boolean, enum or Int is written as a flag int, 1 followed by the value or 0
     * alone; strings go straight through writeString. createFromParcel must read in exactly this
     * order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            isSkipped?.let {
                writeInt(1)
                writeInt(if (it) 1 else 0)
            } ?: writeInt(0)
            isOptional?.let {
                writeInt(1)
                writeInt(if (it) 1 else 0)
            } ?: writeInt(0)
            isSearchable?.let {
                writeInt(1)
                writeInt(if (it) 1 else 0)
            } ?: writeInt(0)
            writeString(attributeQid)
            // The enum is stored by its name and rebuilt with valueOf, so renaming a FormType
            // constant breaks reading parcels written before.
            type?.let {
                writeInt(1)
                writeString(it.name)
            } ?: writeInt(0)
            writeString(name)
            writeString(displayName)
            writeString(value)
            writeString(clientValue)
            writeString(prospectValue)
            writeString(transientValue)
            valueId?.let {
                writeInt(1)
                writeInt(it)
            } ?: writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<UnitNumbersField> {
        override fun createFromParcel(parcel: Parcel): UnitNumbersField {
            // Each takeIf reads the flag and reads the value only when the flag is nonzero, which
            // mirrors the conditional writes and keeps the read position aligned.
            return UnitNumbersField(
                    isSkipped = parcel.readInt().takeIf { it != 0 }?.run { parcel.readInt() != 0 },
                    isOptional = parcel.readInt().takeIf { it != 0 }?.run { parcel.readInt() != 0 },
                    isSearchable = parcel.readInt().takeIf { it != 0 }?.run { parcel.readInt() != 0 },
                    attributeQid = parcel.readString(),
                    type = parcel.readInt().takeIf { it != 0 }?.run { FormType.valueOf(parcel.readString()!!) },
                    name = parcel.readString(),
                    displayName = parcel.readString(),
                    value = parcel.readString(),
                    clientValue = parcel.readString(),
                    prospectValue = parcel.readString(),
                    transientValue = parcel.readString(),
                    valueId = parcel.readInt().takeIf { it != 0 }?.run { parcel.readInt() },
            )
        }

        override fun newArray(size: Int): Array<UnitNumbersField?> {
            return (arrayOfNulls(size))
        }
    }
}
