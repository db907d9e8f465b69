/*
 * Holds an optional image URL and product name together with a list of Unit records, and moves
 * both through Android Parcels by hand. SalesElement writes its two strings, then the unit count,
 * then each Unit in turn; each Unit writes its own fields, with a 0/1 presence marker before each
 * of its two dates. Each createFromParcel reads fields in exactly the order its writeToParcel
 * wrote them, so the two methods must always change together.
 */
package za.cyvevan

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.privorix.agent.R
import kotlinx.parcelize.parcelableCreator

class SalesElement(
        val imageUrl: String?,
        private val productName: String?,
        val unitList: List<Unit>
):Parcelable {

    /**
     * Falls back to the localized unknown_product_type string when productName is null.
     */
    fun getDisplayProductName(context : Context) = if (productName != null) productName else context.getString(R.string.unknown_product_type)

    /**
     * Inside SalesElement this nested class shadows Kotlin's Unit type. It forwards payment and
     * state members to AccountDynamicStateBase.Impl and account identity members to
     * AccountBase.Impl, both built from the same constructor values.
     */
    class Unit(
            override val accountQid: String?,
            override val paymentDue: Iso8601Value?,
            override val registrationDate: Iso8601Value?,
            override val registrationUuid: String?,
            override val state: AccountState
    ) : AccountDynamicStateBase by AccountDynamicStateBase.Impl(paymentDue, state = state),
        AccountBase by AccountBase.Impl(accountQid = accountQid, registrationDate = registrationDate, registrationUuid = registrationUuid),
        Parcelable {

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(accountQid)
            // A 0/1 marker precedes each optional date
            if (paymentDue == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                paymentDue.writeToParcel(dest, flags)
            }
            if (registrationDate == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                registrationDate.writeToParcel(dest, flags)
            }
            dest.writeString(registrationUuid)
            // The enum is stored by name; createFromParcel restores it with valueOf, which throws
            // if the name matches no AccountState constant.
            dest.writeString(state.name)
        }

        companion object CREATOR : Parcelable.Creator<Unit> {
            /**
             * Reads back in write order: account id, marker and date, marker and date,
             * registration uuid, then state name.
             */
            override fun createFromParcel(parcel: Parcel): Unit = Unit(
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcelableCreator<Iso8601Value>().createFromParcel(parcel),
                    if (parcel.readInt() != 0) parcelableCreator<Iso8601Value>().createFromParcel(parcel) else null,
                    parcel.readString(),
                    AccountState.valueOf(parcel.readString()!!)
            )

            override fun newArray(size: Int): Array<Unit?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(imageUrl)
        dest.writeString(productName)
        dest.writeInt(unitList.size)
        unitList.forEach { it.writeToParcel(dest, flags) }
    }

    companion object CREATOR : Parcelable.Creator<SalesElement> {
        override fun createFromParcel(parcel: Parcel): SalesElement  = run {
            val imageUrl: String? = parcel.readString()
            val productName: String? = parcel.readString()
            val unitListSize = parcel.readInt()
            val unitList = mutableListOf<Unit>()
            // Reads exactly unitListSize units; a count of 0 or below gives an empty range and an
            // empty list.
            for (x in 1..unitListSize) {
                unitList += Unit.createFromParcel(parcel)
            }
            SalesElement(imageUrl, productName, unitList)
        }

        override fun newArray(size: Int): Array<SalesElement?> = arrayOfNulls(size)
    }
}
