/*
 * Models a product line item whose count may range between a minimum and a maximum, filled from
 * JSON through Gson field names and passed between Android components as a Parcelable. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, with a 1/0 int flag
 * ahead of each nullable non-string value; the nested Embedded follows the same scheme. Derived
 * properties combine count, minimum, maximum and the in-memory isSelected flag into the scenario
 * checks at the end.
 */
package za.cyvevan.registration

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import za.cyvevan.BasePage
import za.cyvevan.BaseProduct
import za.cyvevan.DecimalValue
import za.cyvevan.Product
import za.cyvevan.ProductVariant
import kotlinx.parcelize.parcelableCreator

/**
 * As a data class, equality and copy cover only the constructor fields; isSelected, declared in
 * the body, is left out of both.
 */
data class FlexibleProduct(

    @SerializedName("count")
    var count: Int?,
    @SerializedName("down_payment_amount")
    val downPaymentAmount: DecimalValue?,
    @SerializedName("maximum")
    val maximum: Int,
    @SerializedName("minimum")
    val minimum: Int,
    @SerializedName("price")
    val price: DecimalValue?,
    @SerializedName("product_name")
    val productName: String?,
    @SerializedName("product_qid")
    val productQid: String?,
    @SerializedName("product_image_url")
    override val imageUrl: String?,
    @SerializedName("_embedded")
    val embedded: Embedded?

) : BaseProduct, Parcelable {

    data class Embedded(
        @SerializedName("za:product")
        val productReference: Product? = null,
        @SerializedName("za.product:product_variants")
        val productVariants: BasePage<ProductVariant>? = null
    ) : Parcelable {

        /**
         * Reads in writeToParcel's order: a flag int, then the Product contents only when the flag
         * is non-zero, then the variants page through readParcelable, which pairs with the class
         * name that writeParcelable stores.
         */
        constructor(parcel: Parcel) : this(
            parcel.readInt().takeIf { it != 0 }?.run { Product.CREATOR.createFromParcel(parcel) },
            @Suppress("DEPRECATION")
            parcel.readParcelable(Embedded::class.java.classLoader)
        )

        override fun writeToParcel(dest: Parcel, flags: Int) {
            productReference
                ?.also { dest.writeInt(1); it.writeToParcel(dest, flags) }
                ?: run { dest.writeInt(0) }
            dest.writeParcelable(productVariants, flags)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Embedded> = object : Parcelable.Creator<Embedded> {
                override fun createFromParcel(parcel: Parcel): Embedded {
                    return Embedded(parcel)
                }

                override fun newArray(size: Int): Array<Embedded?> {
                    return arrayOfNulls(size)
                }
            }
        }

    }

    /**
     * Mirrors writeToParcel: count, downPaymentAmount, price and embedded each follow a 1/0
     * presence flag, maximum and minimum are plain ints, and the three strings rely on readString
     * returning null for a null write.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt().takeIf { it != 0 }?.run { parcel.readInt() },
        parcel.readInt().takeIf { it != 0 }?.run { parcelableCreator<DecimalValue>().createFromParcel(parcel) },
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt().takeIf { it != 0 }?.run { parcelableCreator<DecimalValue>().createFromParcel(parcel) },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.run { Embedded(parcel) }
    )

    override val qid: String?
        get() = productQid

    override val name: String?
        get() = productName

    override fun writeToParcel(dest: Parcel, flags: Int) {
        count
            ?.also { dest.writeInt(1); dest.writeInt(it) }
            ?: run { dest.writeInt(0) }
        downPaymentAmount
            ?.also { dest.writeInt(1); it.writeToParcel(dest, flags) }
            ?: run { dest.writeInt(0) }
        dest.writeInt(maximum)
        dest.writeInt(minimum)
        price
            ?.also { dest.writeInt(1); it.writeToParcel(dest, flags) }
            ?: run { dest.writeInt(0) }
        dest.writeString(productName)
        dest.writeString(productQid)
        dest.writeString(imageUrl)
        embedded
            ?.also { dest.writeInt(1); it.writeToParcel(dest, flags) }
            ?: run { dest.writeInt(0) }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FlexibleProduct> =
            object : Parcelable.Creator<FlexibleProduct> {
                override fun createFromParcel(parcel: Parcel): FlexibleProduct {
                    return FlexibleProduct(parcel)
                }

                override fun newArray(size: Int): Array<FlexibleProduct?> {
                    return arrayOfNulls(size)
                }
            }
    }

    /**
     * Falls back to minimum when count is null, e.g. count null, minimum 2 and name Bread give
     * "(2) Bread".
     */
    val formattedString get() = "(${count ?: minimum}) $productName"
    /**
     * Uses count as it is, so a null count renders as "null" in the text.
     */
    val nameWithCountInParenthesis get() = "${productName} ($count)"
    /**
     * Not written to the parcel, so an instance rebuilt from a Parcel starts unselected.
     */
    var isSelected = false
    val unEditableCountSituation get() = (minimum == maximum)
    val countIsNullOrZero get() = (count == null || count == 0)
    val countIsZero get() = (count == 0)
    val countIsMax get() = (count == maximum)
    val countIsMin get() = (count == minimum)
    val isRequired get() = (minimum > 0)

    /* define scenarios */
    val minusToTrashScenario get() = ((count == 1 && minimum == 0) && isSelected)
    /**
     * True only for an optional, adjustable, unselected item that has no count yet or sits at its
     * minimum, e.g. minimum 0, maximum 5, count null, unselected.
     */
    val deselectedBasicGenericPlusScenario
        get() =
            (!isRequired && !unEditableCountSituation &&
                    !isSelected && (countIsNullOrZero || countIsMin))
    /**
     * Needs an adjustable range plus either selection or a required item still at zero; e.g.
     * minimum 1, maximum 3, count 0, unselected gives true through the required branch, while
     * minimum equal to maximum always gives false.
     */
    val countPickerScenario
        get() = (!unEditableCountSituation &&
                (isSelected || (count == 0 && isRequired)))

}
