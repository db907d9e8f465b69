/*
 * Bundles a UnitSelection with an optional product and two counters, its position and a total, so
 * they can travel as one Parcelable. The unit's bytes are written inline at the front and read
 * back through UnitSelection.CREATOR, with the product, order and total following in that
 * sequence.
 */
package za.cyvevan.registration

import android.os.Parcel
import android.os.Parcelable
import za.cyvevan.BaseProduct

data class UnitSelectionWrapper(
    val unit: UnitSelection,
    val product: BaseProduct?,
    val order: Int,
    val total: Int
) : Parcelable  {

    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // No presence flag is needed because unit is non-null. This write must stay first to match
        // createFromParcel.
        unit.writeToParcel(dest, flags)
        // writeParcelable stores the concrete class name, so readParcelable needs this class's
        // loader to resolve the product's type. A null product round-trips as null.
        dest.writeParcelable(product, flags)
        dest.writeInt(order)
        dest.writeInt(total)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UnitSelectionWrapper> = object : Parcelable.Creator<UnitSelectionWrapper> {
            override fun createFromParcel(source: Parcel): UnitSelectionWrapper {
                return UnitSelectionWrapper(
                    unit = UnitSelection.CREATOR.createFromParcel(source),
                    product = source.readParcelable(UnitSelectionWrapper::class.java.classLoader),
                    order = source.readInt(),
                    total = source.readInt()
                )
            }

            override fun newArray(size: Int): Array<UnitSelectionWrapper?> {
                return arrayOfNulls(size)
            }
        }
    }
}
