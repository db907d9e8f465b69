/*
 * Holds the group link list that Gson fills from the "za:groups" key and carries it across Android
 * parcels. The writer emits a presence flag, then the entry count, then for each entry a flag
 * followed by that GroupUrl's own href string. createFromParcel reads the same sequence in the
 * same order, so the two sides must change together. The input types in this package write these
 * links first in their own parcel layout.
 */
package za.cyvevan.registration.inputs

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class RegistrationInputLinks(
        @field:SerializedName("za:groups") val groupUrlList : List<GroupUrl?>? = null
): Parcelable {

    class GroupUrl(
            @field:SerializedName("href") val href : String? = null
    ) : Parcelable {

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(href)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<GroupUrl> {
            override fun createFromParcel(parcel: Parcel) = GroupUrl(parcel.readString())
            override fun newArray(size: Int) = arrayOfNulls<GroupUrl?>(size)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A null list writes a single 0, while an empty list writes 1 then 0, so an empty list
        // comes back as an empty list and not as null.
        groupUrlList.let {

            if (it == null) {
                dest.writeInt(0) // false
                return@let
            }

            dest.writeInt(1) // true
            dest.writeInt(it.size)

            it.forEach { item ->

                if (item == null) {
                    // A null entry takes one int and no href, which keeps the entries after it
                    // aligned with the reader.
                    dest.writeInt(0)
                    return@forEach
                }

                dest.writeInt(1)
                item.writeToParcel(dest, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RegistrationInputLinks> {

        override fun createFromParcel(parcel: Parcel): RegistrationInputLinks {

            val isPresent = parcel.readInt()

            if (isPresent == 0)
                return RegistrationInputLinks(null)

            val count = parcel.readInt()

            val linkList = arrayListOf<GroupUrl?>()

            (0 until count).forEach { index ->
                if (parcel.readInt() == 0) // null
                    linkList.add(null)
                else linkList.add(GroupUrl.CREATOR.createFromParcel(parcel))
            }

            return RegistrationInputLinks(linkList as List<GroupUrl?>)
        }

        override fun newArray(size: Int) = arrayOfNulls<RegistrationInputLinks?>(size)
    }
}
