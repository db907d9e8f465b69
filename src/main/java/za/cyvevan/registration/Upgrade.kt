/*
 * Maps an account upgrade record from JSON and lets it cross Android component boundaries as a
 * Parcelable. The record holds old and new account numbers and ids, the recording user, a
 * timestamp, an action and type, and an embedded balance rollover. writeToParcel and
 * CREATOR.createFromParcel form one fixed sequence: each nullable object or enum is preceded by an
 * int flag (0 absent, 1 present), while strings are written directly. Embedded uses the same flag
 * pattern for its one field, and its bytes sit nested inside Upgrade's stream, so reordering
 * anything requires changing writer and reader together.
 */
package za.cyvevan.registration

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import za.cyvevan.Iso8601Value
import za.cyvevan.registration.fields.UserStub
import kotlinx.parcelize.parcelableCreator

/**
 * Every field is nullable with no default, so a missing JSON key or a 0 parcel flag yields null
 * rather than an error, and callers must handle null for each field.
 */
class Upgrade(

        @field:SerializedName("created_when")
        val createdWhen: Iso8601Value?,

        @field:SerializedName("_embedded")
        val embedded: Embedded?,

        @field:SerializedName("new_account_last_number")
        val newAccountLastNumber: String?,

        @field:SerializedName("new_account_number")
        val newAccountNumber: String?,

        @field:SerializedName("new_account_qid")
        val newAccountQid: String?,

        @field:SerializedName("old_account_last_number")
        val oldAccountLastNumber: String?,

        @field:SerializedName("old_account_number")
        val oldAccountNumber: String?,

        @field:SerializedName("old_account_qid")
        val oldAccountQid: String?,

        @field:SerializedName("qid")
        val qid: String?,

        @field:SerializedName("recorder_user_stub")
        val recorderUserStub: UserStub?,

        @field:SerializedName("action")
        val action: Group.UpgradeAction?,

        @field:SerializedName("type")
        val type: Group.UpgradeType?

) : Parcelable {

    override fun describeContents(): Int = 0
    /**
     * The order is createdWhen, embedded, seven strings, recorderUserStub, action and type.
     * CREATOR reads in this exact sequence, and a single mismatch shifts every later read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (createdWhen == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // Written inline, so it is read back with parcelableCreator<Iso8601Value>() right after its flag.
            // The same holds for embedded and recorderUserStub.
            createdWhen.writeToParcel(dest, flags)
        }
        if (embedded == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            embedded.writeToParcel(dest, flags)
        }
        // These strings carry no flag because Parcel's writeString and readString already encode
        // null themselves.
        dest.writeString(newAccountLastNumber)
        dest.writeString(newAccountNumber)
        dest.writeString(newAccountQid)
        dest.writeString(oldAccountLastNumber)
        dest.writeString(oldAccountNumber)
        dest.writeString(oldAccountQid)
        dest.writeString(qid)
        if (recorderUserStub == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            recorderUserStub.writeToParcel(dest, flags)
        }
        // Enums travel by name behind a flag. CREATOR rebuilds them with valueOf, which throws if
        // the name is not a constant of Group.UpgradeAction or Group.UpgradeType.
        if (action == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeString(action.name)
        }
        if (type == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeString(type.name)
        }
    }

    /**
     * Wraps the JSON _embedded object, whose only mapped key is the namespaced
     * za:balance_rollover.
     */
    data class Embedded(

        @field:SerializedName("za:balance_rollover")
        val balanceRollover: BalanceRollover? = null

    ) : Parcelable {
        override fun describeContents(): Int = 0
        /**
         * A lone 0 means the rollover is absent. Otherwise the rollover's own bytes follow, and
         * createFromParcel reads them back through BalanceRollover.CREATOR.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            if (balanceRollover == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                balanceRollover.writeToParcel(dest, flags)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Embedded> = object : Parcelable.Creator<Embedded> {
                override fun createFromParcel(source: Parcel): Embedded {
                    return Embedded(
                        balanceRollover = if (source.readInt() == 0) null else BalanceRollover.CREATOR.createFromParcel(source)
                    )
                }

                override fun newArray(size: Int): Array<Embedded?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Upgrade> = object : Parcelable.Creator<Upgrade> {
            override fun createFromParcel(source: Parcel): Upgrade {
                // Each flag is read just before its value. For example, a stream starting 0 then 1
                // means createdWhen is null and an Embedded follows. Iso8601Value is rebuilt
                // through parcelableCreator, which finds that class's CREATOR.
                return Upgrade(
                    createdWhen = if (source.readInt() == 0) null else parcelableCreator<Iso8601Value>().createFromParcel(source),
                    embedded = if (source.readInt() == 0) null else Embedded.CREATOR.createFromParcel(source),
                    newAccountLastNumber = source.readString(),
                    newAccountNumber = source.readString(),
                    newAccountQid = source.readString(),
                    oldAccountLastNumber = source.readString(),
                    oldAccountNumber = source.readString(),
                    oldAccountQid = source.readString(),
                    qid = source.readString(),
                    recorderUserStub = if (source.readInt() == 0) null else UserStub.CREATOR.createFromParcel(source),
                    action = if (source.readInt() == 0) null else Group.UpgradeAction.valueOf(source.readString()!!),
                    type = if (source.readInt() == 0) null else Group.UpgradeType.valueOf(source.readString()!!)
                )
            }

            override fun newArray(size: Int): Array<Upgrade?> {
                return arrayOfNulls(size)
            }
        }
    }
}
